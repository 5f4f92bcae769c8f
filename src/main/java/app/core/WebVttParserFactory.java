/*
 * Turns WebVTT bytes into a WebVttSubtitle. It validates the header, skips the remaining header
 * lines, then reads cues one at a time with a shared builder. One buffer and one builder are
 * reused across calls, so a single instance should not run two parses at once. canParse accepts
 * exactly "text/vtt".
 */
package app.core;

import android.text.TextUtils;

import java.util.ArrayList;

import tv.melsadex.exoplayer.ParserException;

public final class WebVttParserFactory implements SubtitleParserFactory {

    private final CueParser cueParser;
    private final ParsableByteArray byteBuffer;

    private final WebVttCue.CueBuilder cueHolder;

    public WebVttParserFactory() {
        cueParser = new CueParser();
        byteBuffer = new ParsableByteArray();
        cueHolder = new WebVttCue.CueBuilder();
    }

    @Override
    public Subtitle parseSubtitle(byte[] bytes, int offset, int length) throws ParserException {
        return parse(bytes, offset, length);
    }

    @Override
    public final boolean canParse(String mimeType) {
        return "text/vtt".equals(mimeType);
    }

    /**
     * @noinspection StatementWithEmptyBody
     */
    public final WebVttSubtitle parse(byte[] bytes, int offset, int length) throws ParserException {
        // The limit is set before the position, so reading covers only bytes from offset up to
        // offset plus length.
        byteBuffer.reset(bytes, offset + length);
        byteBuffer.setPosition(offset);

        // Clears anything left by an earlier parse that threw partway.
        cueHolder.reset();
        WebVttParserUtil.validateHeader(byteBuffer);
        // skip the remaining header lines up to the first empty line
        while (!TextUtils.isEmpty(byteBuffer.readLine())) {
        }
        ArrayList<WebVttCue> cues = new ArrayList<>();
        // Each successful parseNextCue fills the builder; the reset after build keeps one cue's
        // settings out of the next.
        while (cueParser.parseNextCue(byteBuffer, cueHolder)) {
            cues.add(cueHolder.build());
            cueHolder.reset();
        }
        return new WebVttSubtitle(cues);
    }
}

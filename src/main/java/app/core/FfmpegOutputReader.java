/*
 * Runs as a background thread that reads an ffmpeg process's stderr. It first finds the total
 * input duration, then turns each timestamp ffmpeg prints into a whole percentage and sends it to
 * the listener. Progress is reported only when it rises, so the listener sees strictly increasing
 * values. A parse or end-of-stream failure is logged, and the rest of stderr is then read and
 * discarded.
 */
package app.core;

import android.text.TextUtils;

import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.Scanner;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class FfmpegOutputReader extends Thread {
    final Process process;
    final ConversionProgressListener listener;

    FfmpegOutputReader(Process process, ConversionProgressListener listener) {
        this.process = process;
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            Scanner scnr = new Scanner(process.getErrorStream());
            // The lookbehind captures the text after "Duration: " up to the next comma, e.g.
            // "00:03:00.00", which parseDuration turns into 180 seconds; a horizon of 0 lets the
            // scan search the whole stream, blocking until it appears or the stream ends.
            Pattern p = Pattern.compile("(?<=Duration: )[^,]*");
            String parsed = scnr.findWithinHorizon(p,0);
            if (parsed == null) {
                AppLogger.getInstance().info("FFMPEG OUTPUT Could not parse duration.");
                Assertions.check(BuildConfig.DEBUG, "Cannot read FFMPEG console");
                return;
            }
            int duration = TimeFormatter.parseDuration(parsed.split(":"));
            AppLogger.getInstance().info("FFMPEG OUTPUT Total duration: " + duration + " seconds.");
            // Each dot matches any character, so this finds a stamp such as 00:01:30.50; splitting
            // it on colons gives the three parts parseDuration needs.
            Pattern tcPattern = Pattern.compile("[0-9][0-9].[0-9][0-9].[0-9][0-9].[0-9][0-9]");
            int currentProgress = 0;
            // The loop ends when nextLine throws NoSuchElementException once stderr runs out; the
            // catch below handles that exit.
            while (process.getErrorStream() != null) {
                String line = scnr.nextLine();
                AppLogger.getInstance().info("FFMPEG OUTPUT RAW :" + line);
                if (TextUtils.isEmpty(line)) continue;
                Matcher tcMatcher = tcPattern.matcher(line);
                if (tcMatcher.find()) {
                    String tcStamp = tcMatcher.group();
                    if (!TextUtils.isEmpty(tcStamp)) {
                        String[] rawtime = tcStamp.split(":");
                        if (rawtime.length > 2) {
                            int progressTime = TimeFormatter.parseDuration(rawtime);
                            // Example: 90 seconds into a 180-second input gives 90 * 100.0 / 180 =
                            // 50, truncated to an int.
                            int newProgress = (int) (progressTime * 100.0 / duration);
                            if (currentProgress < newProgress)  {
                                listener.onProgress(newProgress);
                                currentProgress = newProgress;
                                AppLogger.getInstance().info("FFMPEG OUTPUT current progress:" + newProgress + "%");
                            }
                        }
                    }
                }
            }
         } catch (NumberFormatException|NoSuchElementException|IllegalStateException nfe) {
             AppLogger.getInstance().logStackTrace(Level.SEVERE, nfe);
             // Reading the remaining stderr to its end keeps the process from stalling on a full
             // pipe while the main thread waits for it.
             drainErrorStream();
         }
         AppLogger.getInstance().info("FFMPEG OUTPUT THREAD FINISHED");
    }

    private void drainErrorStream() {
        try {
            byte[] buf = new byte[4096];
            while (process.getErrorStream().read(buf) != -1) { }
        } catch (IOException ignored) {
        }
    }
}

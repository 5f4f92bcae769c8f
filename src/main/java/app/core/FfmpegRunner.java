/*
 * Extracts a bundled ffmpeg executable from the app's assets into the cache directory once, then
 * runs it with arguments built by an FfmpegCommand subclass. runFfmpeg picks the asset by SDK
 * level and starts the process. It copies the process's stdout to System.out and, when the command
 * supplies a progress listener, hands stderr to an FfmpegOutputReader thread. Two command types
 * build libx264 re-encode arguments, one for a small video and one for an HD video. The convert
 * methods wrap runFfmpeg and map any failure onto their own exception subtype, keeping the exit
 * code when there is one.
 */
package app.core;

import android.content.Context;
import android.os.Build;

import com.galvidex.textfree.call.app.TFApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;

/**
 * Runs FFMPEG on built-in binaries according to constructor options
 */
public class FfmpegRunner {

    /**
     * Blocks until the ffmpeg process exits. If the asset for this SDK level cannot be opened,
     * IOException is thrown. An interrupt during the wait surfaces as InterruptedException after
     * the process has been destroyed.
     */
    public static void runFfmpeg(Context context, FfmpegCommand cmd) throws IOException, InterruptedException, FfmpegExitException {
        // ensure binary
        String destination = context.getCacheDir() + "/" + "ffmpeg";
        String filename;
        // SDK level 20 and above gets one asset and older levels get the other, but both are
        // installed under the same cache name, so whichever copy exists first stays in use.
        if (Build.VERSION.SDK_INT >= 20) {
            filename = "ffmpeg/ffmpeg_pie";
        } else {
            filename = "ffmpeg/ffmpeg_nopie";
        }
        long startTime = System.currentTimeMillis();
        File executable = new File(destination);
        if (!executable.exists()) {
            // Copying to a .part file and renaming it afterwards means the final path only ever
            // holds a fully copied file marked executable; if a copy fails midway, the next call
            // overwrites the .part file and tries again.
            File partial = new File(destination + ".part");
            InputStream rawCopy = context.getAssets().open(filename);
            try {
                FileOutputStream destStream = new FileOutputStream(partial);
                try {
                    copyAll(rawCopy, destStream);
                    partial.setExecutable(true);
                }  finally {
                    destStream.close();
                }
            } finally {
                rawCopy.close();
            }
            // On a failed rename the partial copy is deleted and the final path stays empty, so
            // the next call extracts again.
            if (!partial.renameTo(executable)) {
                partial.delete();
                throw new IOException("could not install ffmpeg binary at " + destination);
            }
        }

        AppLogger.getInstance().info("## FFMPEG ##" + "executable extracted: " + (System.currentTimeMillis() - startTime));
        // run ffmpeg
        long runStartTime = System.currentTimeMillis();
        // The list starts with the executable path, added by FfmpegCommand.buildArgs, followed by
        // the subclass's options.
        List<String> args = cmd.buildArgs(destination);
        StringBuilder cmdInusual = new StringBuilder();
        for(String arg : args) {
            cmdInusual.append(arg).append(" ");
        }
        AppLogger.getInstance().info("## FFMPEG ##" + "ffmpeg command: " + cmdInusual.toString());
        ProcessBuilder manager = new ProcessBuilder(args);
        ConversionProgressListener listener = cmd.getListener();
        // With a listener, stderr stays separate so FfmpegOutputReader can parse progress from it;
        // without one, it still has to be read somewhere.
        if (listener == null) {
            // merge stderr into stdout, which is drained below
            manager.redirectErrorStream(true);
        }
        Process process = manager.start();

        Thread outputReader = null;
        if(listener != null)  {
            // start listener
            outputReader = new FfmpegOutputReader(process, listener);
            outputReader.start();
        }
        // forward ffmpeg output to stdout
        int result;
        try {
            // Reading stdout to end-of-stream before waitFor keeps ffmpeg from blocking on a full
            // output pipe; this returns only once the process closes stdout.
            copyAll(process.getInputStream(), System.out);
            result = process.waitFor();
        } finally {
            // Runs on every path out of the try, so the process is destroyed even when copying
            // fails or the wait is interrupted.
            if (outputReader != null && !outputReader.isInterrupted()) {
                outputReader.interrupt();
            }
            process.destroy();
        }
        AppLogger.getInstance().info("## FFMPEG ##" + "VIDEO INFO - processed: " + (System.currentTimeMillis() - runStartTime));
        // Any nonzero exit code is passed to the caller as FfmpegExitException carrying that code.
        if (result != 0) {
            throw new FfmpegExitException(result);
        }
    }

    /**
     * A nonzero exit reaches the caller as NonzeroExitException. Any other failure is logged and
     * reported the same way, with exit code -1; an interrupt is kept on the thread.
     */
    public static void convertHdVideo(String inputPath, String outputPath, boolean portrait, ConversionProgressListener listener) throws NonzeroExitException {
        try {
            runFfmpeg(TFApplication.getInstance(), new HdVideoCommand(inputPath, outputPath, portrait, listener));
        } catch (FfmpegExitException e) {
            throw new NonzeroExitException(e.getExitCode());
        } catch (Throwable e) {
            AppLogger.getInstance().logStackTrace(Level.SEVERE, e);
            // Throwing InterruptedException cleared the thread's interrupt flag; setting it again
            // lets callers further up see the interrupt.
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            throw new NonzeroExitException(-1);
        }
    }

    /**
     * Same contract as convertHdVideo, but failures are reported as ProcessAbortException.
     */
    public static void convertThumbnail(String inputPath, String outputPath, boolean portrait, ConversionProgressListener listener) throws ProcessAbortException {
        try {
            runFfmpeg(TFApplication.getInstance(), new ThumbnailCommand(inputPath, outputPath, portrait, listener));
        } catch (FfmpegExitException e) {
            throw new ProcessAbortException(e.getExitCode());
        } catch (Throwable e) {
            AppLogger.getInstance().logStackTrace(Level.SEVERE, e);
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            throw new ProcessAbortException(-1);
        }
    }

    /**
     * Copies in 128 KiB (131072-byte) chunks until end of stream; neither stream is closed here.
     */
    private static void copyAll(InputStream instream, OutputStream outstream) throws IOException {
        final int BUFFER_SIZE = 128 * 1024;
        copyBuffered(instream, outstream, BUFFER_SIZE);
    }

    private static void copyBuffered(InputStream instream, OutputStream outstream, int bufsize) throws IOException {
        byte[] transfer = new byte[bufsize];
        int count;
        // read returns -1 only at end of stream; a count of 0 writes nothing and the loop reads
        // again.
        while ((count = instream.read(transfer)) != -1) {
            outstream.write(transfer, 0, count);
        }
    }

    /**
     * Extends Throwable directly, so it is checked but outside the Exception hierarchy, and catch
     * (Exception) blocks do not catch it.
     */
    public static class FfmpegExitException extends Throwable    {
        private int exitCode;

        public FfmpegExitException(int exitCode) {
            super("abnormal FFMPEG process exit: " + exitCode);
            this.exitCode = exitCode;
        }

        public int getExitCode() {
            return exitCode;
        }
    }

    /**
     * Adds no data; the type alone tells callers that the convertThumbnail path failed.
     */
    public static class ProcessAbortException extends FfmpegExitException {
        public ProcessAbortException(int exitCode) {
            super(exitCode);
        }
    }

    /**
     * Adds no data; the type alone tells callers that the convertHdVideo path failed.
     */
    public static class NonzeroExitException extends FfmpegExitException {
        public NonzeroExitException(int exitCode) {
            super(exitCode);
        }
    }

    /**
     * Builds a small libx264 re-encode: 160x240 in portrait or 240x160 otherwise, 100k video
     * bitrate, ultrafast preset, audio streams copied unchanged.
     */
    public static class ThumbnailCommand extends FfmpegCommand    {
        /**
         * Read only by decode; its last entry also supplies decode's arguments in buildArgs.
         */
        private static final byte[] ENCODED = {41, -55, -87, -1, 0};
        private String inputPath;
        private String outputPath;
        private boolean portrait;
        private ConversionProgressListener listener;

        public ThumbnailCommand(String inputPath, String outputPath, boolean portrait, ConversionProgressListener listener) {
            this.inputPath = inputPath;
            this.outputPath = outputPath;
            this.portrait = portrait;
            this.listener = listener;
        }

        @Override
        public List<String> buildArgs(String fileLocation) {
            // Appends to the base list, which already holds the executable path: input, frame
            // rate, scale filter, codec, preset, bitrate, audio copy, then -y so an existing
            // output file is overwritten without a prompt.
            List<String> ss = super.buildArgs(fileLocation);
            ss.add("-i");
            ss.add(inputPath);
            ss.add("-r");
            byte seed = ENCODED[4];
            // The frame-rate value is produced at run time by decode from ENCODED; all three
            // parameters come from that table's last entry, widened to int and short.
            ss.add(decode(seed, seed, seed).intern());
            ss.add("-vf"); ss.add(portrait ? "scale=160:240" : "scale=240:160");
            ss.add("-codec:v"); ss.add("libx264");
            ss.add("-preset");
            ss.add("ultrafast");
            ss.add("-b:v");
            ss.add("100k");
            ss.add("-c:a");
            ss.add("copy");
            ss.add("-y");
            ss.add(outputPath);
            return ss;

        }

        @Override
        protected ConversionProgressListener getListener() {
            return listener;
        }

        // rebuilds an encoded string from ENCODED
        private static String decode(int seed, short length, short offset) {
            // Builds the string one byte at a time. The first byte is derived from seed, and each
            // later byte is the previous value minus the next ENCODED entry plus 2. The index
            // starts from a value derived from offset, and the byte count is length * 3 + 2.
            int value = seed * 4 + 50;
            int index = 3 - offset * 2;
            byte[] data = ENCODED;
            int count = 0;
            int size = length * 3 + 2;
            byte[] out = new byte[size];
            if (data == null) {
                value = index - value + 2;
            }
            while (true) {
                // Each byte is cast back into byte range; new String(out, 0) then maps every byte
                // to a char with a zero high byte.
                out[count] = (byte) value;
                count++;
                index++;
                // Returning right after the last byte is written means ENCODED is read only
                // between bytes, so the table is read at most size - 1 times.
                if (count == size) {
                    return new String(out, 0);
                }
                value = value - data[index] + 2;
            }
        }
    }

    /**
     * Same argument layout as ThumbnailCommand, but scaled to 720x1280 in portrait or 1280x720
     * otherwise, with a 3072k video bitrate.
     */
    public static class HdVideoCommand extends FfmpegCommand    {
        private static final byte[] ENCODED = {24, 29, -64, 53, 0};
        private String inputPath;
        private String outputPath;
        private boolean portrait;
        private ConversionProgressListener listener;

        public HdVideoCommand(String inputPath, String outputPath, boolean portrait, ConversionProgressListener listener) {
            this.inputPath = inputPath;
            this.outputPath = outputPath;
            this.portrait = portrait;
            this.listener = listener;
        }

        @Override
        public List<String> buildArgs(String fileLocation) {
            List<String> ss = super.buildArgs(fileLocation);
            ss.add("-i");
            ss.add(inputPath);
            ss.add("-r");
            // decode gets a start one below ENCODED's last entry, and that entry itself for both
            // length and seed.
            byte start = (byte) (ENCODED[4] - 1);
            byte seed = ENCODED[4];
            ss.add(decode(start, seed, seed).intern());
            ss.add("-vf"); ss.add(portrait ? "scale=720:1280" : "scale=1280:720");
            ss.add("-codec:v"); ss.add("libx264");
            ss.add("-preset");
            ss.add("ultrafast");
            ss.add("-b:v");
            ss.add("3072k");
            ss.add("-c:a");
            ss.add("copy");
            ss.add("-y");
            ss.add(outputPath);
            return ss;
        }

        @Override
        protected ConversionProgressListener getListener() {
            return listener;
        }

        // rebuilds an encoded string from ENCODED
        private static String decode(byte start, int length, short seed) {
            // Works like the thumbnail decode, but the first byte is written before the loop.
            // Value starts at 50 - seed * 3, index at start + 4, and size is 2 - length * 4. Each
            // following byte subtracts the next ENCODED entry and adds 2, and the method returns
            // as soon as position size - 1 is filled.
            int count = 0;
            int value = 50 - seed * 3;
            int index = start + 4;
            byte[] data = ENCODED;
            int size = 2 - length * 4;
            byte[] out = new byte[size];
            int last = size - 1;
            int delta;
            if (data == null) {
                delta = index;
            } else {
                out[count] = (byte) value;
                if (count == last) {
                    return new String(out, 0);
                }
                index++;
                count++;
                delta = data[index];
            }
            while (true) {
                value = value - delta + 2;
                out[count] = (byte) value;
                if (count == last) {
                    return new String(out, 0);
                }
                index++;
                count++;
                delta = data[index];
            }
        }
    }

    /**
     * Base for command builders. buildArgs returns a fresh mutable list beginning with the
     * executable path, so subclasses can append to it. The null default of getListener makes
     * runFfmpeg merge stderr into stdout and start no reader thread.
     */
    public static abstract class FfmpegCommand {
        public List<String> buildArgs(String fileLocation) {
            List<String> ss = new LinkedList<String>();
            ss.add(fileLocation);
            return ss;
        }

        protected ConversionProgressListener getListener() {
            return null;
        }
    }
}

/*
 * Records mono 16-bit PCM at 8000 Hz from the microphone into a raw file and turns it into a WAV
 * file when stopped. start opens the recorder, starts a RecordingThreadTask thread, posts
 * timeoutTask after maxDurationMs and begins progress reports on the Handler. writeAudioData
 * copies recorder reads to the raw file while the recording flag is set. stop clears that flag,
 * joins the thread, releases the recorder, writes the WAV with a 44-byte header, deletes the raw
 * file and reports the elapsed time. stop does nothing while no recorder is open.
 */
package app.core;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class AudioRecorder {
    private AudioRecord audioRecord;
    private long maxDurationMs;
    private long startTime;
    /**
     * Volatile because writeAudioData polls it in a loop while stop clears it from another thread.
     */
    private volatile boolean recording;
    private boolean stopped;
    private String outputPath;
    private Thread recordingThread;
    /**
     * Minimum buffer for the recording format; also the read size in writeAudioData and the copy
     * chunk in convertToWav.
     */
    private int bufferSize = 0;
    private RecordingListener listener;

    // Use Handler to schedule periodic tasks for progress update
    private final Handler handler = new Handler();

    /**
     * The 8000 Hz, mono, 16-bit format here must match the values in start and in the WAV header.
     */
    public AudioRecorder(long maxDurationMs) {
        this.maxDurationMs = maxDurationMs;
        bufferSize = AudioRecord.getMinBufferSize(8000,
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
    }

    public void start() {
        startTime = System.currentTimeMillis();
        outputPath = AppConfig.recordingFiles.getRecordingPath();
        recording = true;
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);

        // When the recorder fails to initialize, recording is not started, but the thread, timeout
        // and progress reports still are.
        if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
            audioRecord.startRecording();
        }

        recordingThread = new Thread(new RecordingThreadTask(this), "AudioRecorder Thread");

        // Schedule the recording timeout
        handler.postDelayed(timeoutTask, maxDurationMs);
        recordingThread.start();
        reportProgress();
    }


    public boolean isRecording() {
        return recording;
    }

    public boolean isStopped() {
        return stopped;
    }

    public void setListener(RecordingListener listener) {
        this.listener = listener;
    }

    public void stop() {
        if (audioRecord != null) {
            // Clearing the flag ends the loop in writeAudioData.
            recording = false;
            stopped = true;
            int state = audioRecord.getState();
            handler.removeCallbacks(progressTask);
            if (state == AudioRecord.STATE_INITIALIZED) {
                audioRecord.stop();
            }
            try {
                // Joining first means the thread has finished before the recorder is released and
                // the raw file is read for conversion.
                recordingThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }

            audioRecord.release();
            audioRecord = null;
            recordingThread = null;
            // Taken before conversion, so WAV writing time is excluded; a start at 1000 and a stop
            // at 4500 give 3500.
            int duration = (int) (System.currentTimeMillis() - startTime);
            convertToWav(outputPath, AppConfig.recordingFiles.getWavPath());
            AppConfig.recordingFiles.deleteFile(outputPath);
            // Removing the timeout keeps it from firing after a manual stop.
            handler.removeCallbacks(timeoutTask);
            if (listener != null) {
                listener.onStopped(duration);
            }
        }
    }

    // Create a Runnable for periodic progress updates
    Runnable progressTask = new RecordingProgressTask(this);

    // Runnable for checking timeout
    Runnable timeoutTask = new RecordingTimeoutTask(this);

    /**
     * Reports milliseconds since start, then posts progressTask again 16 ms later; stop removes
     * that pending post.
     */
    final void reportProgress() {
        int duration = (int) (System.currentTimeMillis() - startTime);
        if (listener != null) {
            listener.onProgress(duration);
        }
        // Schedule the next update
        handler.postDelayed(progressTask, 16);
    }

    final void writeAudioData() {
        byte data[] = new byte[bufferSize];
        String filename = outputPath;
        FileOutputStream os = null;

        try {
            // If the raw file can't be opened, nothing is read and the method returns.
            os = new FileOutputStream(filename);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        int read;

        if (null != os) {
            while (recording) {
                // Non-positive reads are skipped; the loop only ends when recording is cleared.
                read = audioRecord.read(data, 0, bufferSize);
                if (read > 0) {
                    try {
                        os.write(data, 0, read);
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            try {
                os.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes a 44-byte header, then copies the raw bytes in bufferSize chunks. On a failure no WAV
     * file is left, so the listener's check for the file sees the recording missing.
     */
    private void convertToWav(String inputFile, String outputFile) {
        FileInputStream in = null;
        FileOutputStream out = null;
        // 128000 / 8 = 16000 bytes per second, which equals 8000 samples × 2 bytes × 1 channel.
        int AudioBitRate = 128000;
        int channels = 1;
        long SampleRate = 8000;
        int byteRate = AudioBitRate / 8;
        byte[] data = new byte[bufferSize];

        try {
            in = new FileInputStream(inputFile);
            out = new FileOutputStream(outputFile);
            long rawFileSize = in.getChannel().size(); // Get the size of the raw file
            // 36 is the 44-byte header minus the 8 bytes of the RIFF tag and this size field; one
            // second of raw audio, 16000 bytes, gives 16036.
            long wavFileSize = 36 + rawFileSize; // Calculate the size of the WAV file

            AppLogger.getInstance().info("File size: " + wavFileSize);
            writeWavHeader(out, rawFileSize, wavFileSize, SampleRate, channels, byteRate);

            int read;
            while ((read = in.read(data)) != -1) {
                out.write(data, 0, read);
            }

            in.close();
            out.close();
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
            AppConfig.recordingFiles.deleteFile(outputFile);
        }
        catch (IOException e) {
            e.printStackTrace();
            AppConfig.recordingFiles.deleteFile(outputFile);
        }
        finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
        }
    }

    private void writeWavHeader(FileOutputStream pcmAudioByteArrayOutputStream, long rawFileSize, long wavFileSize, long SampleRate, int channels, long byteRate) throws IOException {
        byte header[] = new byte[44];

        header[0] = 'R'; // RIFF/WAVE header
        header[1] = 'I';
        header[2] = 'F';
        header[3] = 'F';
        // Sizes are written little-endian, low byte first: 16036 is 0x3EA4, stored as A4, 3E, 00,
        // 00.
        header[4] = (byte) (wavFileSize & 0xff);
        header[5] = (byte) ((wavFileSize >> 8) & 0xff);
        header[6] = (byte) ((wavFileSize >> 16) & 0xff);
        header[7] = (byte) ((wavFileSize >> 24) & 0xff);
        header[8] = 'W';
        header[9] = 'A';
        header[10] = 'V';
        header[11] = 'E';
        header[12] = 'f'; // 'fmt ' chunk
        header[13] = 'm';
        header[14] = 't';
        header[15] = ' ';
        header[16] = 16; // 4 bytes: size of 'fmt ' chunk
        header[17] = 0;
        header[18] = 0;
        header[19] = 0;
        header[20] = 1; // format = 1 for PCM
        header[21] = 0;
        header[22] = (byte) channels;
        header[23] = 0;
        header[24] = (byte) (SampleRate & 0xff);
        header[25] = (byte) ((SampleRate >> 8) & 0xff);
        header[26] = (byte) ((SampleRate >> 16) & 0xff);
        header[27] = (byte) ((SampleRate >> 24) & 0xff);
        header[28] = (byte) (byteRate & 0xff);
        header[29] = (byte) ((byteRate >> 8) & 0xff);
        header[30] = (byte) ((byteRate >> 16) & 0xff);
        header[31] = (byte) ((byteRate >> 24) & 0xff);
        // Two bytes per frame for one 16-bit channel.
        header[32] = (byte) (channels * 16 / 8); // block align
        header[33] = 0;
        header[34] = 16; // bits per sample
        header[35] = 0;
        header[36] = 'd'; //"data" chunk
        header[37] = 'a';
        header[38] = 't';
        header[39] = 'a';
        // The data chunk size is the raw byte count, which is copied unchanged after the header.
        header[40] = (byte) (rawFileSize & 0xff);
        header[41] = (byte) ((rawFileSize >> 8) & 0xff);
        header[42] = (byte) ((rawFileSize >> 16) & 0xff);
        header[43] = (byte) ((rawFileSize >> 24) & 0xff);

        pcmAudioByteArrayOutputStream.write(header, 0, 44);
    }

    /**
     * onProgress gets elapsed milliseconds on each progress report; onStopped gets the total after
     * the WAV is written.
     */
    public interface RecordingListener {
        void onProgress(long milis);
        void onStopped(long milis);
    }
}

/*
 * Three strands share one AudioManager, and init must run first so that it exists.
 * delayedInitializeAudio sets the audio mode, and the speakerphone pair reads or flips routing.
 * playWAV keeps at most one MediaPlayer, while recordWAV runs each recording on its own thread and
 * stops it by replacing the mRecorderThread reference that the recording loop checks.
 */
package com.galvidex.voice.system;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import com.galvidex.voice.client.PTAPILoggerDecorator;
import com.galvidex.voice.client.PTAPIServiceLogger;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.logging.Level;

/**
 * Android side of call audio: audio mode and speakerphone routing as the device settings ask, and
 * playing or recording WAV files in the app's files directory.
 */
public class AudioController {

    /**
     * Samples per second for recording. At 16-bit mono this gives 16000 bytes a second, which
     * becomes the WAV byte rate.
     */
    private static final int RECORD_SAMPLE_RATE_HZ = 8000;

    private final PTAPILoggerDecorator mLogger = new PTAPILoggerDecorator(PTAPIServiceLogger.get(), AudioController.class.getSimpleName() + " : ");
    private final Context mContext;
    private final DeviceSettings mDeviceSettings;
    /**
     * Null until init; the speakerphone methods treat null as off and then do nothing.
     */
    private AudioManager mAudioManager;
    private MediaPlayer mPlayer;
    /**
     * The one thread allowed to keep recording. It is volatile so that a change made under the
     * lock is seen by the recording loop, which runs without the lock.
     */
    private volatile Thread mRecorderThread;

    public AudioController(Context context, DeviceSettings deviceSettings) {
        mContext = context;
        mDeviceSettings = deviceSettings;
    }

    public void init() {
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Puts the audio system in the in-call mode the settings name, once a call is established.
     */
    public void delayedInitializeAudio() {
        // Before init mAudioManager is null, so the call throws here and the failure is only
        // logged as a warning.
        try {
            if (mDeviceSettings.useModeApi()) {
                mAudioManager.setMode(mDeviceSettings.getTargetMode());
            } else {
                mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            }
        } catch (Exception e) {
            mLogger.log(Level.WARNING, "delayedInitializeAudio failed", e);
        }
    }

    public boolean isSpeakerphoneOn() {
        return mAudioManager != null && mAudioManager.isSpeakerphoneOn();
    }

    public void setSpeakerphoneOn(boolean on) {
        if (mAudioManager != null) {
            mAudioManager.setSpeakerphoneOn(on);
        }
    }

    /**
     * Plays a WAV file from the app's files directory, looping when asked. A new call stops the
     * one playing.
     */
    public synchronized void playWAV(String wavFileName, boolean shouldLoop) {
        if (mPlayer != null) {
            // Releasing first means a second call stops the sound already playing rather than
            // mixing with it.
            mPlayer.release();
            mPlayer = null;
        }
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(mContext.getFileStreamPath(wavFileName).getAbsolutePath());
            player.setLooping(shouldLoop);
            player.prepare();
            player.start();
            mPlayer = player;
        } catch (IOException e) {
            // On failure the new player is released and mPlayer stays null, because the old one
            // was already let go.
            player.release();
            mLogger.log(Level.WARNING, "playWAV failed: " + wavFileName, e);
        }
    }

    /**
     * Records the microphone into a 16-bit mono WAV file in the app's files directory. A null
     * name stops the recording in progress; a new name stops it and starts another.
     */
    public synchronized void recordWAV(final String wavFileName) {
        // Clearing the reference is the stop signal: the running loop sees it is no longer the
        // current recorder, leaves, writes its header and releases the microphone. This method
        // does not wait for that to finish.
        mRecorderThread = null;
        if (wavFileName == null) {
            return;
        }
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                record(wavFileName);
            }
        }, "AudioController.recordWAV");
        mRecorderThread = thread;
        thread.start();
    }

    private void record(String wavFileName) {
        final int bufferSize = AudioRecord.getMinBufferSize(RECORD_SAMPLE_RATE_HZ, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        final AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, RECORD_SAMPLE_RATE_HZ,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        RandomAccessFile out = null;
        try {
            out = new RandomAccessFile(mContext.getFileStreamPath(wavFileName), "rw");
            // Truncates an older, longer file so that none of its bytes remain after the new data.
            out.setLength(0);
            // Reserves room for the 44-byte header, whose sizes are known only once recording
            // stops.
            out.write(new byte[44]);
            final byte[] buffer = new byte[bufferSize];
            int dataLength = 0;
            recorder.startRecording();
            while (mRecorderThread == Thread.currentThread()) {
                int read = recorder.read(buffer, 0, buffer.length);
                // A negative count is an AudioRecord error code, and it ends the recording.
                if (read < 0) {
                    break;
                }
                out.write(buffer, 0, read);
                dataLength += read;
            }
            // Back-fills the real header over the reserved zeros.
            out.seek(0);
            out.write(wavHeader(dataLength));
        } catch (IOException e) {
            mLogger.log(Level.WARNING, "recordWAV failed: " + wavFileName, e);
        } finally {
            recorder.release();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignore) {
                }
            }
        }
    }

    private static byte[] wavHeader(int dataLength) {
        final int byteRate = RECORD_SAMPLE_RATE_HZ * 2;
        final byte[] h = new byte[44];
        putAscii(h, 0, "RIFF");
        // RIFF size is the file length minus 8, which is the 36 header bytes after this field plus
        // the data. For example, one second (16000 bytes) gives 16036.
        putInt(h, 4, 36 + dataLength);
        putAscii(h, 8, "WAVE");
        putAscii(h, 12, "fmt ");
        // A 16-byte fmt chunk follows: PCM format 1, one channel, 8000 Hz, 16000 bytes a second,
        // 2-byte frames and 16 bits per sample.
        putInt(h, 16, 16);
        putShort(h, 20, 1);
        putShort(h, 22, 1);
        putInt(h, 24, RECORD_SAMPLE_RATE_HZ);
        putInt(h, 28, byteRate);
        putShort(h, 32, 2);
        putShort(h, 34, 16);
        putAscii(h, 36, "data");
        putInt(h, 40, dataLength);
        return h;
    }

    private static void putAscii(byte[] b, int at, String s) {
        for (int i = 0; i < s.length(); i++) {
            // Each char is cut to its low byte, which holds for the ASCII tags used here.
            b[at + i] = (byte) s.charAt(i);
        }
    }

    /**
     * Little-endian, as WAV requires: 16036 (0x3EA4) becomes A4 3E 00 00.
     */
    private static void putInt(byte[] b, int at, int v) {
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >> 8);
        b[at + 2] = (byte) (v >> 16);
        b[at + 3] = (byte) (v >> 24);
    }

    private static void putShort(byte[] b, int at, int v) {
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >> 8);
    }
}

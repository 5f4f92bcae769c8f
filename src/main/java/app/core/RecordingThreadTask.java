package app.core;

/**
 * Runs the recorder's read-and-write loop on the recording thread.
 */
class RecordingThreadTask implements Runnable {
    final AudioRecorder recorder;

    RecordingThreadTask(AudioRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public void run() {
        recorder.writeAudioData();
    }
}

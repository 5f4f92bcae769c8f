package app.core;

/**
 * Stops the recording once the longest allowed duration has passed.
 */
class RecordingTimeoutTask implements Runnable {
    final AudioRecorder recorder;

    RecordingTimeoutTask(AudioRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public void run() {
        if (recorder.isRecording()) {
            recorder.stop();
        }
    }
}

package app.core;

/**
 * Reports the recording's progress; reportProgress posts this task again.
 */
class RecordingProgressTask implements Runnable {
    final AudioRecorder recorder;

    RecordingProgressTask(AudioRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public void run() {
        recorder.reportProgress();
    }
}

/*
 * Runnable that calls reportProgress on the AudioRecorder it was built with.
 */
package app.core;

class RecorderProgressTask implements Runnable
{
    final AudioRecorder host;

    RecorderProgressTask(AudioRecorder host)
    {
        this.host = host;
    }

    @Override
    public void run()
    {
        host.reportProgress();
    }
}

/*
 * Runnable that calls stop on the AudioRecorder it was built with.
 */
package app.core;

class RecorderStopTask implements Runnable
{
    final AudioRecorder host;

    RecorderStopTask(AudioRecorder host)
    {
        this.host = host;
    }

    @Override
    public void run()
    {
        host.stop();
    }
}

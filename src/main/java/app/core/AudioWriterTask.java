/*
 * Runnable that makes the AudioPlayer report its position, doing nothing whenever the player's
 * playing flag is false.
 */
package app.core;

class AudioWriterTask implements Runnable
{
    final AudioPlayer session;

    AudioWriterTask(AudioPlayer audioPlayer)
    {
        session = audioPlayer;
    }

    public void run()
    {
        if (session.playing)
            session.reportPosition();
    }
}

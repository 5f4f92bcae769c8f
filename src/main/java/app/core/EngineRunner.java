package app.core;

/**
 * Work done against an ad's JavaScript channel.
 */
public class EngineRunner {

    public abstract static class Job {
        public abstract void run(JsMessenger messenger);
    }
}

/*
 * When run, checks whether the session was marked logged. If it was not, it reports the missing
 * .log() call through Analytics and passes an Error to any registered error listener.
 */
package app.core;

class LogCallChecker implements Runnable {
    final Analytics.LogSession session;

    LogCallChecker(Analytics.LogSession session) {
        this.session = session;
    }

    @Override
    public void run() {
        if(!session.logged) {
            Analytics.report(".log() method not called: " + String.valueOf(session.event.getName()), true);

            if(Analytics.errorListener != null)
                Analytics.errorListener.onEventLogError(new Error(".log() method not called: " + String.valueOf(session.event.getName())));
        }
    }
}

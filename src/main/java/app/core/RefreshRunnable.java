/*
 * When run, calls sendReportsIfAllowed on the held ErrorReportManager.
 */
package app.core;

class RefreshRunnable implements Runnable
{
    final ErrorReportManager task;
    
    RefreshRunnable(ErrorReportManager f)
    {
      task = f;
    }

    @Override
    public void run()
    {
      task.sendReportsIfAllowed();
    }
}

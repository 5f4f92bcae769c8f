/*
 * Runs a started service's intents one at a time on a dedicated HandlerThread, much like
 * IntentService, but leaves stopping to the subclass. onStartCommand posts each intent with its
 * start id as a Message, and ServiceHandler passes it to handleIntent on the worker thread.
 */
package tv.melsadex.teadsevent.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

public abstract class LooperService extends Service {

  private volatile Looper looper;
  private volatile ServiceHandler handler;
  private String threadName;
  /**
   * Never assigned, so onStartCommand always returns START_NOT_STICKY and the system does not
   * restart the service after killing it.
   */
  private boolean redeliver;

  /**
   * @param name used to name the worker thread.
   */
  public LooperService(String name) {
    super();
    threadName = name;
  }

  protected abstract void handleIntent(Message msg);

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    HandlerThread thread = new HandlerThread("IntentService[" + threadName + "]");
    thread.start();

    looper = thread.getLooper();
    handler = new ServiceHandler(looper);
  }

  @Override
  public void onDestroy() {
    // Quitting the looper ends the worker thread and discards messages still queued.
    looper.quit();
  }

  /**
   * Posts the intent and its start id to the worker thread, where
   * {@link #handleIntent} receives them.
   *
   * @see android.app.Service#onStart
   */
  @Override
  public void onStart(Intent intent, int startId) {
    Message msg = handler.obtainMessage();
    msg.arg1 = startId;
    msg.obj = intent;
    handler.sendMessage(msg);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    onStart(intent, startId);
    return redeliver ? START_REDELIVER_INTENT : START_NOT_STICKY;
  }

  private final class ServiceHandler extends Handler {
    public ServiceHandler(Looper looper) {
      super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
      handleIntent(msg);
    }
  }
}

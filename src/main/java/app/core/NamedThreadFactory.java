/*
 * Creates threads that all carry the single name given at construction, with no numbering to tell
 * them apart.
 */
package app.core;

import java.util.concurrent.ThreadFactory;

final class NamedThreadFactory implements ThreadFactory {

  final String threadName;

  NamedThreadFactory(String threadName) {
    this.threadName = threadName;
  }

  @Override public Thread newThread(Runnable runnable) {
    return new Thread(runnable, threadName);
  }
}

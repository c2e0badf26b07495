/*
 * A lazily created singleton. On the first getInstance call it saves the previous default
 * uncaught-exception handler and installs its own ExceptionHandler in its place. Listeners are
 * held weakly as keys of a WeakHashMap.
 */
package app.metrics;

import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public final class CrashHandler
{
  final Thread.UncaughtExceptionHandler defaultHandler;

  private CrashHandler()
  {
    this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this, (byte)0));
  }

  public static synchronized CrashHandler getInstance()
  {
    if (instance == null)
      instance = new CrashHandler();
    return instance;
  }

  final Set getListeners()
  {
    synchronized (this.listeners) {
      return this.listeners.keySet(); 
    }
  }

  final Map listeners = new WeakHashMap();
  private static CrashHandler instance;
}

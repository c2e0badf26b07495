/*
 * Watches one directory through Android's FileObserver. Each file that is closed after writing is
 * logged with its full path and then reported to the listener by name. Other event kinds, and
 * events without a file name, are ignored.
 */
package app.metrics;

import android.os.FileObserver;
import android.util.Log;

import java.io.File;

public final class FileWatcher extends FileObserver {
  private String path;
  private FileEventListener listener;

  public FileWatcher(File sdcardDir, FileEventListener listener) {
    super(sdcardDir);
    this.path = sdcardDir.getAbsolutePath();
    this.listener = listener;
  }

  public FileWatcher(String path, FileEventListener listener) {
    super(path);
    this.path = path;
    this.listener = listener;
  }

  @Override
  public void onEvent(int event, String file) {
    if (file == null)
      return;

    StringBuilder sb = new StringBuilder();

    // The event is a bit mask, so CLOSE_WRITE is tested with AND and can arrive combined with
    // other bits.
    if ((FileObserver.CLOSE_WRITE & event) != 0) {
      sb.append(path + "/" + file + " is written and closed\n");
      AgentLog.logForced(Log.DEBUG, "VNodeObserver", "Observer triggered "
          + sb.toString());
      listener.onFileClosed(file);
    }
  }
}

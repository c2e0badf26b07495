package app.crashreport;

import android.os.Handler;

import java.io.File;
import java.util.Collection;

public abstract class FileOperations {
	// Global file operations
	public final static int EVT_CHANGED = 1; // File was renamed
	public final static int EVT_DELETED = 2; // File deleted, close it

	// Tells the other presenters of the file, on their handler when they have one.
	private static void notifyOthers(
			File orig, File dest, int reason) {
		// Get coordinator so we can filter out ourselves.
		FileCoordinator my = FileCoordinator.currentCoordinator();
		for (RelinquishTarget presenter: (Collection<RelinquishTarget>)
				FileCoordinator.presentersFor(orig)) {
			if (!presenter.equals(my.presenter)) {
				Handler handler = presenter.getHandler();
				// Without a handler, the event runs now on the calling thread. Otherwise it runs
				// later on the presenter's handler.
				if (handler == null) {
					dispatchEvent(reason, presenter, dest);
				} else {
					Runnable runnable = () -> {
						dispatchEvent(reason, presenter, dest);
					};
					handler.post(runnable);
				}
			}
		}
	}
	private static void dispatchEvent(int reason, RelinquishTarget target, File dest) {
		switch (reason) {
		case EVT_CHANGED:
			target.discard(dest);
			break;
		case EVT_DELETED:
			target.closeQuietly();
			break;
		}
	}

	/**
	 * Presenters are told only after the rename succeeds, and dest is passed on to discard.
	 */
	public static boolean rename(File orig, File dest) {
		boolean success = orig.renameTo(dest);
		if (success) {
			notifyOthers(orig, dest, EVT_CHANGED);
		}
		return success;
	}

	/**
	 * Only a successful delete notifies. closeQuietly needs no destination, so null is passed.
	 */
	public static boolean delete(File file) {
		boolean success = file.delete();
		if (success) {
			notifyOthers(file, null, EVT_DELETED);
		}
		return success;
	}
}

/*
 * Applies a flags value to shared singletons when run. Any value other than BufferFlags.flagsValue
 * refreshes the lifecycle manager, the BUFFERED bit marks a session start pending, and the
 * CONFLATED bit sets the tracker's flag.
 */
package app.metrics;

import android.content.Context;

import app.flags.BufferFlags;

public final class ApplicationStateTask extends ExecutableTask {

	final int flags;
	final Context context;

	final ApplicationState state;

	public ApplicationStateTask(ApplicationState state, int flags,
			Context context) {
		this.state = state;
		this.flags = flags;
		this.context = context;
	}

	@Override
	public final void run() {
		if (flags != BufferFlags.flagsValue) {
			LifecycleManager.getInstance().update(this.context, null);
		}

		if ((flags & BufferFlags.BUFFERED) == BufferFlags.BUFFERED) {
			SessionController ctl = SessionController.getInstance();
			// This is set before the running check, so it is recorded whether or not startSession
			// runs now.
			ctl.pendingStart = true;
			if (ctl.running) {
				ctl.startSession();
			}
		}

		if ((flags & BufferFlags.CONFLATED) == BufferFlags.CONFLATED) {
			SessionTracker.getInstance().conflatedFlag = true;
		}
	}
}

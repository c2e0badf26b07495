/*
 * Dispatches a frame through PolicyGuard under the guard's lock, then calls the callback if one
 * was given, still locked. The lock is released in finally even if either step throws.
 */
package app.metrics;

final class PolicyCallbackTask extends ExecutableTask {
	final PolicyGuard owner;
	final Frame frame;
	final PolicyCallback callback;

	PolicyCallbackTask(PolicyGuard policyGuard, Frame evt,
			PolicyCallback callback) {
		this.owner = policyGuard;
		this.frame = evt;
		this.callback = callback;
	}

	@Override
	public final void run() {
		this.owner.lock.lock();

		try {
			PolicyGuard.dispatchFrame(this.owner, this.frame);

			if (this.callback != null) {
				this.callback.onComplete();
			}
		} finally {
			this.owner.lock.unlock();
		}
	}
}

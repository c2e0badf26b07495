/*
 * Dispatches one frame through PolicyGuard while holding the guard's lock. The lock is released in
 * finally, so an exception cannot leave it held.
 */
package app.metrics;

final class PolicyLockedTask extends ExecutableTask {
	final Frame frame;
	final PolicyGuard owner;

	PolicyLockedTask(PolicyGuard policyGuard, Frame frame) {
		this.owner = policyGuard;
		this.frame = frame;
	}

	@Override
	public final void run() {
		this.owner.lock.lock();

		try {
			PolicyGuard.dispatchFrame(this.owner, this.frame);
		} finally {
			this.owner.lock.unlock();
		}
	}
}

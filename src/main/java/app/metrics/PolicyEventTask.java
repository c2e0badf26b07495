/*
 * A queued task that passes one frame to every handler of a PolicyModule through its static
 * dispatchFrame.
 */
package app.metrics;

final class PolicyEventTask extends ExecutableTask {
	final Frame frame;
	final PolicyModule owner;

	PolicyEventTask(PolicyModule module, Frame frame) {
		this.owner = module;
		this.frame = frame;
	}

	@Override
	public final void run() {
		PolicyModule.dispatchFrame(this.owner, this.frame);
	}
}

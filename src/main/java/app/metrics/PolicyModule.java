/*
 * Queues frames and later hands each one to its handler list, which starts with one PolicyRecorder
 * wired to a DefaultPolicyListener. A message is queued and also passed to base handling, whose
 * result is returned. An update is only queued as a PolicyUpdateTask.
 */
package app.metrics;

import java.util.ArrayList;
import java.util.List;

final class PolicyModule extends Module {

	PolicyModule(FrameDispatcher host) {
		super("PolicyModule", host);

		this.listener = new DefaultPolicyListener(this);
		this.handlers = new ArrayList<PolicyHandler>();
		this.handlers.add(new PolicyRecorder(this.listener));
	}

	static void dispatchFrame(PolicyModule module, Frame frame) {
		for (PolicyHandler handler : (List<PolicyHandler>) module.handlers) {
			handler.handle(frame);
		}
	}

	@Override
	public final void handleUpdate(Frame frame) {
		this.enqueue(new PolicyUpdateTask(this, frame));
	}

	@Override
	public final PolicyResult handleMessage(Frame frame) {
		this.enqueue(new PolicyEventTask(this, frame));

		return super.handleMessage(frame);
	}

	protected FrameDispatcher listener;
	protected List handlers;
}

package app.crashreport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

// Coordination state of one file for one access type; holds presenters and counter
// Count tracks how many coordinations share this state
class CoordinationState {
	List presenters;
	ListElementIterator queue;
	List deferredTasks;
	Lock lock;
	Condition condition;
	int count;
	boolean finished;

	/**
	 * Copies the presenters, so later changes to the caller's collection do not reach this state.
	 * Count starts at 1 for the coordination that creates it.
	 */
	CoordinationState(Collection p) {
		presenters = new ArrayList(p);
		queue = new ListElementIterator(presenters);
		deferredTasks = new ArrayList();
		lock = new ReentrantLock(true);
		condition = lock.newCondition();
		count = 1;
	}

	/**
	 * FileCoordinator calls this when the last sharing coordination takes the deferred tasks.
	 */
	public void finish() {
		presenters.clear();
		queue.rewind();
		finished = true;
	}
}

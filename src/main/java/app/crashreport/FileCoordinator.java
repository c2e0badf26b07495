/*
 * Coordinates reads and writes of a file between threads and the targets registered for it.
 * performOperation calls startCoordination, the task, then finishCoordination. Start joins or
 * creates the file's CoordinationState, holds its lock while a RelinquishChain runs with that
 * state, then takes the file's ReadWriteTracker lock. Finish drops that lock, runs the deferred
 * tasks if it is the state's last sharer, and unlocks the state. The trackers, the states and each
 * thread's coordinator live in static maps shared by all instances.
 */
package app.crashreport;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class FileCoordinator {

	/**
	 * This instance's own target, left out of the presenters it relinquishes and skipped when
	 * FileOperations notifies the others.
	 */
	final RelinquishTarget presenter;
	private static final ArrayList coordinators;
	private static final WeakHashMap threadCoordinators;
	/**
	 * Each file gets one tracker, plus one state for reads and one for writes; all are reached
	 * under the class monitor.
	 */
	private static final Map fileLocks;
	private static final Map readStates;
	private static final Map writeStates;

	public final static int READ = 0;
	public final static int WRITE = 1;

	static {
		coordinators = new ArrayList();
		threadCoordinators = new WeakHashMap();
		fileLocks = new HashMap();
		readStates = new HashMap();
		writeStates = new HashMap();
	}

	public FileCoordinator(RelinquishTarget p) {
		presenter = p;
	}

	public static synchronized void register(RelinquishTarget p) {
		coordinators.add(p);
	}
	public static synchronized void unregister(RelinquishTarget p) {
		coordinators.remove(p);
	}

	private static synchronized void addDeferred(File file,
			int type, Collection runnables) {
		CoordinationState state = (CoordinationState) statesFor(type).get(file);
		if (state == null) return;
		state.deferredTasks.addAll(runnables);
	}
	private static synchronized boolean hasActiveLock(File file,
			int type, Object o) {
		ReadWriteTracker tracker = (ReadWriteTracker) fileLocks.get(file);
		if (tracker == null) return false;
		if (type == READ)
			return tracker.hasReader(o);
		else
			return tracker.hasWriter(o);
	}
	/**
	 * Lookup, creation and the non-blocking attempt share one class-monitor block, so one file
	 * never gets two trackers.
	 */
	private static ReadWriteTracker acquireLock(File file,
			int type, Object o) {
		boolean lockAcquired;
		ReadWriteTracker tracker;

		synchronized (FileCoordinator.class) {
			tracker = (ReadWriteTracker) fileLocks.get(file);
			if (tracker == null) {
				tracker = new ReadWriteTracker();
				fileLocks.put(file, tracker);
			}
			lockAcquired = tracker.tryLock(type, o);
		}

		// Null when the lock was taken, otherwise the tracker to wait on.
		return lockAcquired? null: tracker;
	}

	private static Map statesFor(int type) {
		return type == READ? readStates: writeStates;
	}

	private static synchronized CoordinationState getOrCreateState(File file,
			int type, Collection p) {
		CoordinationState state = (CoordinationState) statesFor(type).get(file);
		if (state != null) {
			// Only inform new presenters
			p.removeAll(state.presenters);
			state.presenters.addAll(p);
			state.count++;
		} else {
			state = new CoordinationState(p);
			statesFor(type).put(file, state);
		}
		return state;
	}

	// Returns the state for the file with its lock held.
	private static CoordinationState beginCoordination(File file, int type,
			Collection p) {
		CoordinationState state = getOrCreateState(file, type, p);
		// Locked outside the class monitor because it may block; releaseCoordination balances both
		// this lock and the count raised just before.
		state.lock.lock();
		// With no presenter left to visit, finished is set so startCoordination does not wait.
		state.finished = !state.queue.hasNext();
		return state;
	}

	// Presenters registered for the given file.
	public static synchronized Collection presentersFor(File file) {
		List p = new ArrayList();
		for (RelinquishTarget target: (ArrayList<RelinquishTarget>) coordinators) {
			if (file.equals(target.getFile())) {
				p.add(target);
			}
		}
		return p;
	}

	// Blocks until the file's lock of the given type is held for o.
	private static void processLocks(File file, int type, Object o) {
		ReadWriteTracker tracker = acquireLock(file, type, o);

		while( null != tracker ){
			// Wait on the blocking lock, then try again before releasing it.
			tracker.lock(type, o);
			ReadWriteTracker tracker2 = acquireLock(file, type, o);
			tracker.unlock(type, o);
			tracker = tracker2;
		}
	}

	private static synchronized void releaseLock(File file, int type, Object o) {
		ReadWriteTracker tracker = (ReadWriteTracker) fileLocks.get(file);
		if (tracker == null) { return; }
		tracker.unlock(type, o);
		tracker.isIdle();
	}
	private static synchronized void releaseCoordination(File file, int type) {
		CoordinationState state = (CoordinationState) statesFor(type).get(file);
		if (state == null) return;
		state.count--;
		// signal 'done', all
		state.condition.signalAll();
		state.lock.unlock();
	}
	private static synchronized Collection takeDeferred(File file, int type) {
		CoordinationState state = (CoordinationState) statesFor(type).get(file);
		if (state == null) return null;
		// make sure only the last one gets the tasks
		if (state.count == 1) {
			List runnables = state.deferredTasks;
			state.deferredTasks = new ArrayList();
			state.finish();
			return runnables;
		}
		return null;
	}

	protected static synchronized FileCoordinator currentCoordinator() {
		return (FileCoordinator) threadCoordinators.get(Thread.currentThread());
	}

	private static synchronized void setCurrent(FileCoordinator p) {
		if (p == null)
			threadCoordinators.remove(Thread.currentThread());
		else
			threadCoordinators.put(Thread.currentThread(), p);
	}

	private void startCoordination(File file, int type, Thread t) {
		// A read inside this thread's own write needs no coordination.
		int hasWrite = type != WRITE &&
				hasActiveLock(file, WRITE, t)? 1: 0;
		if (!hasActiveLock(file, type, t) && hasWrite == 0) {
			final Collection p = presentersFor(file);
			if (presenter != null) {
				p.remove(presenter);
			}
			final ArrayList runnables = new ArrayList();
			final CoordinationState state =
					beginCoordination(file, type, p);
			TaskRunner chain = new RelinquishChain(this, runnables, state, type);
			try {
				chain.execute(null);
				if (!state.finished) {
					// await gives up state.lock while waiting and takes it back before returning.
					state.condition.await();
				}
			} catch(Exception e){
 			}
			addDeferred(file, type, runnables);
			if (type == WRITE && state.count > 1 &&
				state.presenters.size() > 1) {
Log.w("FileCoordinator", "Two writting threads have relinquished each other file " + file + "might get corrupted");
			}

			processLocks(file, type, t);
			setCurrent(this);
		} else if (Thread.currentThread() == t && hasWrite == 0) {
			// This is a nested call of the same type on this thread: the state lock and the file
			// lock are each taken again reentrantly, and finishCoordination releases one of each.
			beginCoordination(file, type, new ArrayList());
			processLocks(file, type, t);
		}
	}
	private void finishCoordination(File file, int type, Thread t) {
		if( Thread.currentThread() != t ){
			return;
		}
		int hasWrite = type != WRITE &&
				hasActiveLock(file, WRITE, t)? 1: 0;
		if (!hasActiveLock(file, type, t) && hasWrite == 0) {
Log.w("FileCoordinator", "informRelinquishersAndFinishCoordination called " +
	"without first calling informPresentersAndStartCoordination");
			hasActiveLock(file, type, t);
			return;
		}
		// This matches startCoordination, which took nothing for a read inside the thread's own
		// write.
		if (hasWrite != 0) return;

		releaseLock(file, type, t);

		setCurrent(null);

		final Collection runnables = takeDeferred(file, type);
		// Deferred tasks run after the file lock is released but while state.lock is still held.
		if (runnables != null) {
			// only the last coordination of the file gets the deferred tasks
			for (Runnable r: (Collection<Runnable>) runnables) {
				r.run();
			}
		}

		// This must stay last, since it unlocks the state lock taken on this thread in
		// beginCoordination.
		releaseCoordination(file, type);
	}

	public Object read(File file, FileTask op) throws IOException {
		return performOperation(file, op, READ, Thread.currentThread());
	}
	public Object write(File file, FileTask op) throws IOException {
		return performOperation(file, op, WRITE, Thread.currentThread());
	}

	private Object performOperation(File file,
		FileTask op, int type, Thread current) {
		try {
			startCoordination(file, type, current);
			Object result = null;
			Throwable exception = null;
			try {
				// An exception is held until coordination finishes, then rethrown unchecked.
				result = op.perform(file);
			} catch (Throwable e) {
				exception = e;
			}

			// Runs whether or not the task threw, so the locks are released before the held
			// exception surfaces.
			finishCoordination(file, type, current);

			if (exception != null) {
				throw exception;
			}
			return result;
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	public Object update(File file, FileTask op) throws IOException {
		return write(file, op);
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// At the call site T is inferred as RuntimeException, so checked exceptions pass
		// undeclared; the return type lets callers write throw rethrow(...).
		throw (T) thrown;
	}

}

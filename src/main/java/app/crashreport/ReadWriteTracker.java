/*
 * Pairs a fair ReentrantReadWriteLock with lists of the owner objects holding its read or write
 * side, so FileCoordinator can ask whether a given thread already holds the file before locking
 * again.
 */
package app.crashreport;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

class ReadWriteTracker {
	private final ReentrantReadWriteLock rwLock =
			new ReentrantReadWriteLock(true);
	/**
	 * The lists keep duplicates, so each reentrant hold by one owner adds an entry and each unlock
	 * removes one.
	 */
	private final List readers = new ArrayList();
	private final List writers = new ArrayList();

	private synchronized void addReader(Object o) { readers.add(o); }
	private synchronized void addWriter(Object o) { writers.add(o); }
	private synchronized void removeReader(Object o) { readers.remove(o); }
	private synchronized void removeWriter(Object o) { writers.remove(o); }
	public synchronized boolean hasReader(Object o) {
		return readers.contains(o);
	}
	public synchronized boolean hasWriter(Object o) { return writers.contains(o); }

	/**
	 * True only when nothing holds either side and no thread is queued.
	 */
	public synchronized boolean isIdle() {
		return rwLock.getReadLockCount() == 0 &&
				!rwLock.isWriteLocked() && !rwLock.hasQueuedThreads();
	}

	public void lock(int type, Object o) {
		if (type == FileCoordinator.READ) {
			rwLock.readLock().lock();
			addReader(o);
		} else {
			rwLock.writeLock().lock();
			addWriter(o);
		}
	}

	public boolean tryLock(int type, Object o) {
		boolean result;
		if (type == FileCoordinator.READ) {
			result = rwLock.readLock().tryLock();
			if (result)
				addReader(o);
		} else {
			result = rwLock.writeLock().tryLock();
			if (result)
				addWriter(o);
		}
		return result;
	}

	public void unlock(int type, Object o) {
		if (type == FileCoordinator.READ) {
			rwLock.readLock().unlock();
			removeReader(o);
		} else {
			rwLock.writeLock().unlock();
			removeWriter(o);
		}
	}
}

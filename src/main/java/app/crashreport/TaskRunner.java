/*
 * One-method runner; FileCoordinator starts its relinquish chain through execute with a null task.
 */
package app.crashreport;

public interface TaskRunner {
	public void execute(Runnable task);
}

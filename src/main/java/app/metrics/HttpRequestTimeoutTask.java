/*
 * When the timer fires, forces the owning handler's current request into a timed-out state. It
 * logs the elapsed milliseconds, sets response code 629 and timedOut, lets the request handle the
 * timeout, then marks it cancelled under cancelLock.
 */
package app.metrics;

import android.util.Log;

import java.util.TimerTask;

final class HttpRequestTimeoutTask extends TimerTask {

	@Override
	public final void run() {
		// Request timed out.
		AgentLog.logForced(Log.DEBUG, "HttpRequestTimeoutTimer",
				"HttpRequest timed out. Cancelling.");
		HttpStreamRequest request = this.owner.request;
		AgentLog.logForced(Log.DEBUG, "HttpStreamRequest", "Timeout ("
				+ (System.currentTimeMillis() - request.startTime)
				+ "MS) for url: " + request.url);
		request.responseCode = 629;
		request.timedOut = true;
		request.handleTimeout();
		AgentLog.logForced(Log.DEBUG, "HttpStreamRequest",
				"Cancelling http request: " + request.url);
		synchronized (request.cancelLock) {
			request.cancelled = true;
		}
		// The aborted check means a second firing skips the abort. The abort thread starts only
		// when a connection exists.
		if (!request.aborted) {
			request.aborted = true;
			if (request.connection != null) {
				// Finish aborting on a separate thread.
				new AbortThread(request).start();
			}
		}
	}

	final HttpStreamHandler owner;

	private HttpRequestTimeoutTask(HttpStreamHandler handler) {
		this.owner = handler;
	}

	HttpRequestTimeoutTask(HttpStreamHandler handler, byte unused) {
		this(handler);
	}
}

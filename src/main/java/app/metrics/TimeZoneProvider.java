/*
 * Registers a receiver for time-zone change broadcasts when constructed. It queues a
 * TimeZoneUpdateTask for each sink attached, after the base class has recorded that sink.
 */
package app.metrics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

public final class TimeZoneProvider extends DataProvider {

	protected BroadcastReceiver receiver;

	public TimeZoneProvider() {
		super("TimeZoneProvider");

		this.receiver = new TimeZoneReceiver(this);

		final Context context = AppContext.getContext();
		final IntentFilter intentFilter = new IntentFilter(
				Intent.ACTION_TIMEZONE_CHANGED);

		// With no context the receiver stays unregistered, so zone changes are missed and only an
		// error is logged.
		if (context != null) {
			context.registerReceiver(this.receiver, intentFilter);
		} else {
			AgentLog.logForced(Log.ERROR, "TimeZoneProvider",
					"Context is null when initializing.");
		}
	}

	@Override
	public final void attachSink(DataSink newSink) {
		super.attachSink(newSink);
		this.enqueue(new TimeZoneUpdateTask(this, newSink));
	}
}

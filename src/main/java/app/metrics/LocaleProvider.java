/*
 * Registers a broadcast receiver for locale changes at construction and queues a LocaleUpdateTask
 * for every sink attached. getCurrentLocale reads the default Locale's language and country codes
 * into a LocaleInfo.
 */
package app.metrics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.util.Locale;

public final class LocaleProvider extends DataProvider {

	protected BroadcastReceiver receiver;

	public LocaleProvider() {
		super("LocaleProvider");

		this.receiver = new LocaleReceiver(this);

		final Context context = AppContext.getContext();
		final IntentFilter intentFilter = new IntentFilter(
				Intent.ACTION_LOCALE_CHANGED);

		// Without an application context the receiver is never registered, so later locale changes
		// go unobserved and only an error is logged.
		if (context != null) {
			context.registerReceiver(this.receiver, intentFilter);
		} else {
			AgentLog.logForced(Log.ERROR, "LocaleProvider",
					"Context is null when initializing.");
		}
	}

	@Override
	public final void attachSink(DataSink newSink) {
		super.attachSink(newSink);

		this.enqueue(new LocaleUpdateTask(this, newSink));
	}

	public static LocaleInfo getCurrentLocale() {
		final String language = Locale.getDefault().getLanguage();
		final String country = Locale.getDefault().getCountry();
		return new LocaleInfo(language, country);
	}
}

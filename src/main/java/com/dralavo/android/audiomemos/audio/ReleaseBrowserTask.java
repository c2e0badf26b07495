/*
 * One-shot timer task that releases the helper's browser after a delay, unless listeners have come
 * back, and then stops its own timer.
 */
package com.dralavo.android.audiomemos.audio;

import java.util.Timer;
import java.util.TimerTask;

class ReleaseBrowserTask extends TimerTask {

	final AudioServiceHelper controller;
	/**
	 * The timer this task is scheduled on; it is cancelled after the single run.
	 */
	final Timer timer;

	ReleaseBrowserTask(final AudioServiceHelper controller, final Timer timer) {
		super();
		this.controller = controller;
		this.timer = timer;
	}

	@Override
	public void run() {
		// Skips the release if a listener was added during the delay; the timer runs once.
		if (!this.controller.hasListeners()) {
			this.controller.releaseBrowser();
		}

		this.timer.cancel();
	}

}

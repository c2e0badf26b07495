/*
 * Timer task whose every run triggers one rewind on its fragment.
 */
package com.dralavo.android.audiomemos.ui;

import java.util.TimerTask;

class BottomBarRewindTask extends TimerTask {

	final BottomBarFragment fragment;
	
	BottomBarRewindTask(BottomBarFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		// Calls rewind directly on the timer thread, without uiHandler.
		fragment.rewind();
	}
}

/*
 * Timer task that, when its delay ends, cancels the fragment's pending description entry by
 * posting cancelAddDescription to the fragment's uiHandler.
 */
package com.dralavo.android.audiomemos.ui;

import java.util.TimerTask;

class BottomBarHideDescriptionTask extends TimerTask
{
	final BottomBarFragment fragment;

	BottomBarHideDescriptionTask(BottomBarFragment fragment) {
		this.fragment = fragment;
	}

	private void hideDescription() {
		fragment.cancelAddDescription();
	}

	@Override
	public void run() {
		// Posted so that cancelAddDescription runs on the UI thread.
		fragment.uiHandler.post(
			BottomBarHideDescriptionTask.this::hideDescription
		);
	}
}

package com.dralavo.android.audiomemos.ui;

import android.widget.SeekBar;

class BottomBarSeekListener implements SeekBar.OnSeekBarChangeListener
{
	final BottomBarFragment fragment;
	
	BottomBarSeekListener(BottomBarFragment fragment) {
		this.fragment = fragment;
	}

	@Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// here can come both user and program changes
		if (fromUser) {
			// Only user drags seek. Programmatic progress updates are ignored, so they do not feed
			// back into the player.
			fragment.audioController.seekTo(fragment.seekBar.getScaledProgress());
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// stop following the playback position while the user drags
		fragment.followPosition = false;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Position following resumes once the drag ends.
		fragment.followPosition = true;
	}
}

package com.dralavo.android.audiomemos.ui;

import android.widget.SeekBar;
import android.widget.TextView;

import app.crashreport.FormatUtils;

class BookmarkDetailsSeekListener implements SeekBar.OnSeekBarChangeListener {
	
	final BookmarkDetailsFragment fragment;

	final TextView view;

	BookmarkDetailsSeekListener(BookmarkDetailsFragment fragment, TextView view) {
		this.fragment = fragment;
		this.view = view;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // here can come both user and program changes
		float position = ((SeekBarWithMarkers)seekBar).getScaledProgress();
		fragment.setPosition(position);
        // Shows the fragment's stored position after setPosition, not the scaled value itself.
        view.setText(FormatUtils.formatDuration(fragment.position));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}

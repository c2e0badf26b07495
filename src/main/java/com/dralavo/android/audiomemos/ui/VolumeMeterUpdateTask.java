/*
 * Timer task that periodically reads peak and RMS levels, preferring the meter's levelSource and
 * falling back to its monitor. It pushes the levels to the meter on the UI thread.
 */
package com.dralavo.android.audiomemos.ui;

import java.util.TimerTask;

class VolumeMeterUpdateTask extends TimerTask {
	
	final VolumeMeter meter;

	/**
	 * Reads from levelSource first and from monitor only when levelSource is null. When neither
	 * source gives data, it uses zero-filled arrays sized to the channel count.
	 */
	private void updateMeters() {
		float[] peaks = meter.levelSource != null? meter
				.levelSource.getPeakLevels() : (meter.monitor != null ? meter.monitor
				.getPeakLevels() : null);
		// A zero array makes the meter show silence instead of receiving null.
		peaks = peaks != null ? peaks : new float[meter.getChannelCount()];
		meter.setPeaks(peaks);
		float[] levels = meter.levelSource != null ? meter.levelSource
				.getRmsLevels() : (meter.monitor != null ? meter.monitor.getRmsLevels()
				: null);

		levels = levels != null ? levels : new float[meter.getChannelCount()];
		meter.setLevels(levels);
	}
	
	VolumeMeterUpdateTask(VolumeMeter meter) {
		this.meter = meter;
	}
	

	/**
	 * Timer runs this on a background thread, so the update is posted to uiHandler in order to
	 * touch the view only on its own thread.
	 */
	@Override
	public void run() {
		meter.uiHandler.post(
					VolumeMeterUpdateTask.this::updateMeters
		);
	}
}

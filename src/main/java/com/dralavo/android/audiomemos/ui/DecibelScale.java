/*
 * Maps decibel values or linear amplitudes to a display level between 0 and 1 using a precomputed
 * table. The table is indexed by how far the value lies below 0 dB.
 */
package com.dralavo.android.audiomemos.ui;

class DecibelScale {

	private double minDecibel;

	private double stepsPerDecibel;
	
	private double stepDecibel;
	
	private float[] lookup;
	
	public DecibelScale() {
		this(-60.0, 400, 2.0);
	}
	
	/**
	 * Entry i holds the level for i times stepDecibel dB. Amplitude is normalized so that
	 * minDecibel maps to 0 and 0 dB maps to 1, then raised to the power 1/exp.
	 */
	private void initTable(double minDecibel, int steps, double exp) {
		if (minDecibel > 0.0)
			throw new IllegalArgumentException("minDecibel must be negative");
		this.minDecibel = minDecibel;
		// Negative, so walking up from index 0 moves from 0 dB down toward minDecibel. With -60
		// and 400 steps, each step is about -0.150 dB.
		this.stepDecibel = minDecibel / (double)(steps - 1);
		this.stepsPerDecibel = 1.0 / stepDecibel;
		lookup = new float[steps];
		double ampMin = fromDecibel(minDecibel);
		// Rescales amplitude so that the table ends are exactly 0 and 1. For -60 dB, ampMin is
		// 0.001.
		double expNorm = 1.0 / (1.0 - ampMin);
		double expDy = 1.0 / exp;
		for (int i = 0; i < steps; i++) {
			double db = i * stepDecibel;
			double amp = fromDecibel(db);
			double ampN = (amp - ampMin) * expNorm;
			// With the default exponent of 2, this is a square root. At -30 dB the amplitude is
			// about 0.0316, normalized to about 0.0306, which gives a level of about 0.175.
			lookup[i] = (float)Math.pow(ampN, expDy);
		}
	}

	public DecibelScale(double minDecibel, int steps, double exp) {
		initTable(minDecibel, steps, exp);
	}

	public double toDecibel(double amplitude) {
		return 20.0 * Math.log10(amplitude);
	}

	public double fromDecibel(double db) {
		return Math.pow(10.0, db * 0.05);
	}

	public float getLevel(float norm) {
		return getLevelForDecibel((float) toDecibel(norm));
	}
	
	/**
	 * Values below the floor give 0 and values above 0 dB give 1.
	 */
	public float getLevelForDecibel(float db) {
		if (db < minDecibel) {
			return 0;
		}
		if (db > 0) {
			return 1;
		}
		// Both factors are negative, so the index is positive. For -30 dB with the defaults, -30 ×
		// -6.65 ≈ 199.5, which truncates to index 199.
		int i = (int) ((double)db * stepsPerDecibel);
		return lookup[i];
	}
}

/*
 * Base runnable carrying the player and engine state that subclasses read in run.
 */
package com.dralavo.android.audiomemos.ui;

import com.dralavo.android.audiomemos.audio.PlayerInterface;

/**
 * The caller sets player and state before running this. run reads them and does not reset them.
 */
abstract class EngineStateRunnable implements Runnable {

	public PlayerInterface player;

	/**
	 * Engine state code that subclasses switch on.
	 */
	public int state;
}

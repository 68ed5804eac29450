/*
 * Debounces requests: each sendTask cancels the waiting TimerTask and schedules a new one DELAY
 * later, so only the last call of a burst runs. Calls at 0, 400 and 900 ms give one run near 1900
 * ms. The single daemon timer thread runs tasks one after another.
 */
package com.zalrofen.moninter.utils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs run() on a background thread a short while after the last sendTask call, so a burst of
 * requests gives a single run.
 */
public abstract class SynChroTimer implements Runnable {

	/** Delay in ms between the last request and the run. */
	private static final long DELAY = 1000;

	private final Timer timer = new Timer("SynChroTimer", true);
	private TimerTask pendingTask;

	/**
	 * Schedules run(), replacing a run that is still waiting.
	 */
	public synchronized void sendTask() {
		if (pendingTask != null) {
			pendingTask.cancel();
		}
		pendingTask = new TimerTask() {
			@Override
			public void run() {
				synchronized (SynChroTimer.this) {
					// Cleared before the work starts, so isPending is false during the run and a
					// sendTask made then schedules a fresh run.
					pendingTask = null;
				}
				// An exception must not end the timer thread, or later requests would not run.
				try {
					SynChroTimer.this.run();
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		};
		timer.schedule(pendingTask, DELAY);
	}

	/**
	 * True from a sendTask call until its run starts.
	 */
	public synchronized boolean isPending() {
		return pendingTask != null;
	}
}

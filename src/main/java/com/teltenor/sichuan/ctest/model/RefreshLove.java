/*
 * Runnable that sleeps in 500 ms steps until setRun clears isRun.
 */
package com.teltenor.sichuan.ctest.model;

import android.os.Handler;

public class RefreshLove implements Runnable {

	/**
	 * volatile, so the loop sees a false set from another thread.
	 */
	private volatile boolean isRun = true;
	private Handler hd;

	public RefreshLove() {
	}

	public void setRun(boolean isRun, Handler hd) {
		this.isRun = isRun;
		this.hd = hd;
	}

	@Override
	public void run() {
		while (isRun) {
			try {
				Thread.sleep(500);
			} catch (Exception e) {
			}
		}
	}
}

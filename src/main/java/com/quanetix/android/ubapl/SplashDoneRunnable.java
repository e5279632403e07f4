package com.quanetix.android.ubapl;

class SplashDoneRunnable implements Runnable {
	final MainActivity activity;

	SplashDoneRunnable(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (!this.activity.isFinishing())
			this.activity.start();
	}
}

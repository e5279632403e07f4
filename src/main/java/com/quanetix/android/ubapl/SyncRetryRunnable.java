/*
 * Calls SyncActivity.retrySync when run, on whatever thread runs it.
 */
package com.quanetix.android.ubapl;

class SyncRetryRunnable implements Runnable {
	final SyncActivity context;

	SyncRetryRunnable(SyncActivity context) {
		this.context = context;
	}

	@Override
	public void run() {
		this.context.retrySync();
	}
}

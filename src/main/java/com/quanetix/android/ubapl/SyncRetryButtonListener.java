/*
 * Retries the sync when the view is clicked, delegating all work to SyncActivity.retrySync.
 */
package com.quanetix.android.ubapl;

import android.view.View;

class SyncRetryButtonListener implements View.OnClickListener {
	final SyncActivity context;

	SyncRetryButtonListener(SyncActivity context) {
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		this.context.retrySync();
	}
}

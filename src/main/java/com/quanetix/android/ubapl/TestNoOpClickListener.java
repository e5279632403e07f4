/*
 * Ignores clicks; onClick does nothing with the view or the activity.
 */
package com.quanetix.android.ubapl;

import android.view.View;

class TestNoOpClickListener implements View.OnClickListener {
	final TestActivity activity;

	TestNoOpClickListener(TestActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {

	}
}

/*
 * Sends forward-button clicks to MedlineNavigationView.goForward, which advances only when a later
 * page exists in the flipper.
 */
package com.quanetix.android.ubapl.medline;

import android.view.View;

class ForwardButtonListener implements View.OnClickListener {
	final MedlineNavigationView medlineNavigationView;

	ForwardButtonListener(MedlineNavigationView medlineNavigationView) {
		this.medlineNavigationView = medlineNavigationView;
	}

	@Override
	public void onClick(View v) {
		this.medlineNavigationView.goForward();
	}
}

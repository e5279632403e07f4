/*
 * Sends back-button clicks to MedlineNavigationView.goBack, which steps one page back only when an
 * earlier page exists.
 */
package com.quanetix.android.ubapl.medline;

import android.view.View;

class BackButtonListener implements View.OnClickListener {
	final MedlineNavigationView medlineNavigationView;

	BackButtonListener(MedlineNavigationView medlineNavigationView) {
		this.medlineNavigationView = medlineNavigationView;
	}

	@Override
	public void onClick(View v) {
		this.medlineNavigationView.goBack();
	}
}

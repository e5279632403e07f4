package com.quanetix.android.ubapl.view;

import android.view.View;

//--------------------------------------------------------------
//--------------------------------------------------------------
class FavsTabClickListener implements View.OnClickListener {

	FavsTabClickListener(final FavsHistoryHeader panel) {
		this.panel = panel;
	}

	final FavsHistoryHeader panel;

	//--------------------------------------------------------------
	//--------------------------------------------------------------
	public void onClick(final View v) {
		// A click on the already selected tab does nothing: no new slide and no selection message.
		if ( ! this.panel.favsSelected ) {
			this.panel.selectFavs();
		}
	}

}

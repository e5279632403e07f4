/*
 * Opens a citation by sending a viewcit URL through the page's message handler, in the id and
 * title form that Citation's URL constructor parses.
 */
package com.quanetix.android.ubapl.medline;

import android.os.Message;
import android.view.View;

class ViewCitationClickListener implements View.OnClickListener {
	
	final MedlineWebHost parent;
	final String pmid;
	final String title;
	
	ViewCitationClickListener(MedlineWebHost parent, String pmid, String title) {
		this.parent = parent;
		this.pmid = pmid;
		this.title = title;
	}

	@Override
	public void onClick(View v) {
		
		Message msg = new Message();
		
		String id_and_title = "viewcit://?id=" + pmid + "&title=" + title;
		
		msg.obj = id_and_title;
		parent.page.handler.sendMessage(msg);
	}
}

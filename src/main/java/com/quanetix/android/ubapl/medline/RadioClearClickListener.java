/*
 * Clears the radio selection and loads the last URL in the array, which must not be empty.
 */
package com.quanetix.android.ubapl.medline;

import android.view.View;
import android.widget.RadioGroup;

class RadioClearClickListener implements View.OnClickListener {
	
	final MedlineWebHost parent;
	final RadioGroup group;
	final String[] urls;
	
	RadioClearClickListener(MedlineWebHost parent, RadioGroup group, String[] urls) {
		this.parent = parent;
		this.group = group;
		this.urls = urls;
	}
	
	@Override
	public void onClick(View v) {
		
		// The resulting -1 change is ignored by RadioCheckedListener, so only the load below takes
		// place.
		group.clearCheck();
		parent.page.webView.loadUrl(urls[urls.length-1]);
		
	}
}

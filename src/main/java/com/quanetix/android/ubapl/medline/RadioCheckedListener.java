/*
 * Loads the URL whose array index equals the checked radio button's id.
 */
package com.quanetix.android.ubapl.medline;

import android.widget.RadioGroup;

class RadioCheckedListener implements RadioGroup.OnCheckedChangeListener {

	final MedlineWebHost parent;
	final String[] urls;
	
	RadioCheckedListener(MedlineWebHost parent, String[] urls) {
		this.parent = parent;
		this.urls = urls;
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// RadioGroup reports -1 when the check is cleared, as RadioClearClickListener does, so
		// that change loads nothing here; ids at or beyond the array length are also ignored.
		if (checkedId != -1) {
			if (checkedId < urls.length) {
				parent.page.webView.loadUrl(urls[checkedId]);
				group.setSelected(true);
			}
		}
	}
}

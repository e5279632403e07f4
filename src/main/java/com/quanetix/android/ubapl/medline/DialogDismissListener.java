/*
 * The Done button in the tablet dialog closes the dialog and shows the app action bar again.
 */
package com.quanetix.android.ubapl.medline;

import android.view.View;

class DialogDismissListener implements View.OnClickListener {
	
	final CreateAccountClickListener parent;
	
	DialogDismissListener(CreateAccountClickListener parent) {
		this.parent = parent;
	}
	
	@Override
	public void onClick(View v) {
		
		// Dismissing also fires the dismiss listener that showInDialog installs on the dialog.
		parent.parent.dialog.dismiss();
		parent.activity.getAppActionBar().show();
	}
}

/*
 * Cancel click handler: puts the note's opening color back, then closes the editor dialog.
 */
package com.quanetix.android.ubapl.notes;

import android.view.View;

class CancelButtonListener implements View.OnClickListener {

	final NoteEditView editor;
	
	CancelButtonListener(final NoteEditView editor) {
		this.editor = editor;
	}
	
	@Override
	public void onClick(View v) {
		editor.restoreColor();
		editor.dismissDialog();
	}

}

/*
 * Delete click handler: it hands the note to the editor's Handler in the shared Message, with what
 * set to 2, then closes the dialog.
 */
package com.quanetix.android.ubapl.notes;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class DeleteButtonListener implements View.OnClickListener {

	final NoteEditView editor;
	final Note note;
	final Message message;
	final Handler handler;
	
	DeleteButtonListener(final NoteEditView editor, final Message message, final Note note, final Handler handler) {
		this.editor = editor;
		this.message = message;
		this.note = note;
		this.handler = handler;
	}
	
	@Override
	public void onClick(View v) {
		message.what = 2;
		message.obj = note;
		// The target has to be set before sendToTarget, which delivers the message to it.
		message.setTarget(handler);
		message.sendToTarget();
		editor.dismissDialog();
	}
	
	
}

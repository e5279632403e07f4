package com.quanetix.android.ubapl.notes;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class SaveButtonListener implements View.OnClickListener {

	final NoteEditView editor;
	final Note note;
	final Message message;
	final Handler handler;
	
	SaveButtonListener(final NoteEditView editor, final Note note, final Message message, final Handler handler) {
		this.editor = editor;
		this.note = note;
		this.message = message;
		this.handler = handler;
	}
	
	@Override
	public void onClick(View v) {
		String text = editor.editText.getText().toString();
		if (text.length() >= editor.minChars && text.length() <= editor.maxChars) {
			note.setText(text);
			message.what = 1;
			message.obj = note;
			message.setTarget(handler);
			message.sendToTarget();
			editor.dismissDialog();
		}
	}

}

/*
 * Pink swatch click handler: it repaints the editor's text field pink at once and records pink on
 * the note, which cancel can undo.
 */
package com.quanetix.android.ubapl.notes;

import android.view.View;

import com.quanetix.android.ubapl.R;

class PinkButtonListener implements View.OnClickListener {

	final NoteEditView editor;
	final Note note;
	
	PinkButtonListener(final NoteEditView editor, final Note note) {
		this.editor = editor;
		this.note = note;
	}
	
	@Override
	public void onClick(View v) {
		editor.editText.setBackgroundColor(editor.getResources().getColor(R.color.notes_pink));
		note.setColor(NoteColor.pink);
	}

}

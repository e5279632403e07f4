/*
 * Green swatch click handler: it repaints the editor's text field green at once and records green
 * on the note, which cancel can undo.
 */
package com.quanetix.android.ubapl.notes;

import android.view.View;

import com.quanetix.android.ubapl.R;

class GreenButtonListener implements View.OnClickListener {

	final NoteEditView editor;
	final Note note;
	
	GreenButtonListener(final NoteEditView editor, final Note note) {
		this.editor = editor;
		this.note = note;
	}
	
	@Override
	public void onClick(View v) {
		editor.editText.setBackgroundColor(editor.getResources().getColor(R.color.notes_green));
		note.setColor(NoteColor.green);
	}

}

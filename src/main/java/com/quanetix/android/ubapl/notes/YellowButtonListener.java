/*
 * Yellow swatch click handler: it repaints the editor's text field yellow at once and records
 * yellow on the note, which cancel can undo.
 */
package com.quanetix.android.ubapl.notes;

import android.view.View;

import com.quanetix.android.ubapl.R;

class YellowButtonListener implements View.OnClickListener {

	final NoteEditView editor;
	final Note note;
	
	YellowButtonListener(final NoteEditView editor, final Note note) {
		this.editor = editor;
		this.note = note;
	}
	
	@Override
	public void onClick(View v) {
		editor.editText.setBackgroundColor(editor.getResources().getColor(R.color.notes_yellow));
		note.setColor(NoteColor.yellow);
	}

}

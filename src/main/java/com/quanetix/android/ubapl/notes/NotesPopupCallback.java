package com.quanetix.android.ubapl.notes;

import android.os.Handler;
import android.os.Message;

import com.quanetix.android.ubapl.UBActivity;
import com.quanetix.android.ubapl.sync.NotesSyncer;
import com.quanetix.android.ubapl.view.OverlayHost;

class NotesPopupCallback implements Handler.Callback {
	final UBActivity activity;
	final OverlayHost overlay;
	final Handler handler;

	NotesPopupCallback(UBActivity activity, OverlayHost overlay, Handler handler) {
		this.activity = activity;
		this.overlay = overlay;
		this.handler = handler;
	}

	@Override
	public boolean handleMessage(Message msg) {
		Note note = (Note) msg.obj;
		if (msg.what == 0) {
			// the editor answers to this same handler
			NoteEditView editor = new NoteEditView(activity, msg.getTarget(), note);
			editor.showDialog(editor);
			return false;
		}
		NotesDatabase db = new NotesDatabase(activity);
		if (msg.what == 2) {
			db.removeNote(note);
			UnsyncedNoteStore.getInstance(activity).addNote(note);
		} else if (db.noteExists(note)) {
			note.setTime(System.currentTimeMillis());
			db.updateNote(note);
		} else {
			db.addNote(note, false);
		}
		NotesSyncer.getInstance(activity).syncNotesAsync(null);
		if (overlay != null) overlay.showList(activity, null, true);
		if (handler != null) handler.sendEmptyMessage(0);
		return false;
	}
}

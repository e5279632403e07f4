package com.quanetix.android.ubapl.notes;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.quanetix.android.ubapl.sync.SyncStore;

/**
 * Remembers deleted notes until their removal is synced.
 */
public class UnsyncedNoteStore extends SyncStore {

	private static UnsyncedNoteStore instance = null;

	private UnsyncedNoteStore(Context c) {
		super(c);
	}

	public static UnsyncedNoteStore getInstance(Context context) {
		if (instance == null) {
			instance = new UnsyncedNoteStore(context);
		}
		return instance;
	}

	public void addNote(Note note) {
		SQLiteDatabase wdb = this.openDatabase();
		if (wdb != null) {
			ContentValues cv = new ContentValues();
			cv.put("id", note.getID());
			cv.put("time", System.currentTimeMillis());
			wdb.insert(this.getTableName(), null, cv);
			wdb.close();
		}
	}

	@Override
	public String getDatabaseName() {
		return "notes.db";
	}

	@Override
	public String getTableName() {
		return "UNNOTED_TABLE";
	}
}

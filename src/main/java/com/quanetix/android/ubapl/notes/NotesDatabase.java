package com.quanetix.android.ubapl.notes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.Vector;

/**
 * NotesDatabase keeps the user's notes (one per topic) in notes.db.
 */
public class NotesDatabase {
	private Context context;

	public NotesDatabase(Context context) {
		this.context = context;
	}

	private SQLiteDatabase openDatabase() {
		SQLiteDatabase db = context.openOrCreateDatabase("notes.db", Context.MODE_PRIVATE, null);
		try {
			db.execSQL("CREATE TABLE IF NOT EXISTS NOTES_TABLE"
					+ "(time LONG, code INTEGER, catName TEXT NOT NULL, title TEXT, text TEXT, color TEXT);");
		} catch (Exception e) {
			Log.i("ub", e.toString());
		}
		return db;
	}

	private static String where(Note note) {
		return "code=" + note.getCode() + " AND catName=?";
	}

	private static ContentValues values(Note note) {
		ContentValues cv = new ContentValues();
		cv.put("time", note.getTime());
		cv.put("code", note.getCode());
		cv.put("catName", note.getCatName());
		cv.put("title", note.getTitle());
		cv.put("text", note.getText());
		cv.put("color", note.getColor().name());
		return cv;
	}

	/**
	 * @param fromServer true when the note comes from a sync and keeps its own time
	 */
	public void addNote(Note note, boolean fromServer) {
		if (!fromServer) note.setTime(System.currentTimeMillis());
		SQLiteDatabase db = openDatabase();
		db.insert("NOTES_TABLE", null, values(note));
		db.close();
	}

	public void updateNote(Note note) {
		SQLiteDatabase db = openDatabase();
		db.update("NOTES_TABLE", values(note), where(note), new String[]{note.getCatName()});
		db.close();
	}

	public void removeNote(Note note) {
		SQLiteDatabase db = openDatabase();
		db.delete("NOTES_TABLE", where(note), new String[]{note.getCatName()});
		db.close();
	}

	public boolean noteExists(Note note) {
		SQLiteDatabase db = openDatabase();
		Cursor c = db.query("NOTES_TABLE", new String[]{"code"}, where(note), new String[]{note.getCatName()}, null, null, null);
		boolean found = c.getCount() > 0;
		c.close();
		db.close();
		return found;
	}

	public Vector<Note> getNotesSince(Context context, long sinceTime) {
		Vector<Note> res = new Vector<Note>();
		SQLiteDatabase db = openDatabase();
		Cursor c = db.query("NOTES_TABLE", null, "time >= ?", new String[]{sinceTime + ""}, null, null, "time DESC");
		while (c.moveToNext()) {
			Note note = new Note(c.getInt(c.getColumnIndex("code")), c.getString(c.getColumnIndex("catName")),
					c.getString(c.getColumnIndex("title")));
			note.setText(c.getString(c.getColumnIndex("text")));
			note.setColor(NoteColor.valueOf(c.getString(c.getColumnIndex("color"))));
			note.setTime(c.getLong(c.getColumnIndex("time")));
			res.add(note);
		}
		c.close();
		db.close();
		return res;
	}
}

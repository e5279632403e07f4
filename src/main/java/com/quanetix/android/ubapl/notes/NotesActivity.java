package com.quanetix.android.ubapl.notes;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quanetix.android.ubapl.ExtraKey;
import com.quanetix.android.ubapl.R;
import com.quanetix.android.ubapl.RecordActivity;
import com.quanetix.android.ubapl.UBActivity;
import com.quanetix.android.ubapl.adapters.RecordListAdapter;
import com.quanetix.android.ubapl.category.CategoryManager;
import com.quanetix.android.ubapl.record.Record;
import com.quanetix.android.ubapl.view.OverlayHost;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Lists the topics that have a note. A tap opens the topic, a long tap edits the note.
 */
public class NotesActivity extends UBActivity implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, Handler.Callback {
	private ListView listView;
	private Vector<Note> notes;
	private Handler popupHandler;

	/**
	 * Handler for the notes lists: a message with a Note opens the note editor; the editor's
	 * answers (what 1 save, 2 delete) are stored and synced, then the overlay and handler are told.
	 */
	public static Handler getNotesPopupHandler(UBActivity activity, OverlayHost overlay, Handler handler) {
		return new Handler(new NotesPopupCallback(activity, overlay, handler));
	}

	/**
	 * The note kept on the topic, or a new empty one for it.
	 */
	public static Note getNote(UBActivity activity, Record record) {
		Note note = new Note(record.id, record.getCategory(activity).getName(), record.getTitle(activity));
		for (Note saved : new NotesDatabase(activity).getNotesSince(activity, 0)) {
			if (saved.getCode() == note.getCode() && saved.getCatName().equals(note.getCatName()))
				note = saved;
		}
		return note;
	}

	/**
	 * A list adapter with one topic record per note, in the order of the notes.
	 */
	public static RecordListAdapter buildNotesAdapter(UBActivity activity, Vector<Note> notes) {
		ArrayList records = new ArrayList();
		for (Note note : notes) {
			Record record = Record.createRecord(activity, note.getCode() + "",
					CategoryManager.getInstance(activity).getByName(note.getCatName()), note.getTitle());
			record.setNote(note.getText());
			records.add(record);
		}
		RecordListAdapter adapter = new RecordListAdapter(activity);
		adapter.restoreRecords(records);
		return adapter;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listView = (ListView) getLayoutInflater().inflate(R.layout.lv, null);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		setContentView(listView);
		popupHandler = getNotesPopupHandler(this, null, new Handler(this));
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	private void refresh() {
		notes = new NotesDatabase(this).getNotesSince(this, 0);
		listView.setAdapter(buildNotesAdapter(this, notes));
	}

	@Override
	public boolean handleMessage(Message msg) {
		refresh();
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		intent.setClass(this, RecordActivity.class);
		intent.putExtra(ExtraKey.record.name(), (Record) parent.getAdapter().getItem(position));
		startActivityForResult(intent, 0);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		Message msg = new Message();
		msg.obj = notes.get(position);
		popupHandler.sendMessage(msg);
		return true;
	}
}

package com.quanetix.android.ubapl.glimpse;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanetix.android.ubapl.adapters.CategoryAdapter;
import com.quanetix.android.ubapl.catalog.CategoryItem;
import com.quanetix.android.ubapl.catalog.CategorySource;
import com.quanetix.android.ubapl.category.Category;
import com.quanetix.android.ubapl.category.CategoryManager;
import com.quanetix.android.ubapl.category.CategorySearch;
import com.quanetix.android.ubapl.category.ContentCategory;
import com.quanetix.android.ubapl.record.Record;
import com.quanetix.android.ubapl.utility.AppSettings;

import java.util.ArrayList;

/**
 * Glimpses: watches the clipboard, and for each copied text sends the text (message obj)
 * with the number of books whose index has an entry for it (arg1) to the glimpse handler.
 * loadGlimpse lists those entries; a tapped entry is sent (obj: its Record) to the record handler.
 */
public class ConnectionWatcher implements ClipboardManager.OnPrimaryClipChangedListener {

	private Activity activity;
	private Handler glimpseHandler;
	private Handler recordHandler;
	private ClipboardManager clipboard;
	private boolean registered = false;

	public ConnectionWatcher(Activity activity, Handler glimpseHandler, Handler recordHandler) {
		this.activity = activity;
		this.glimpseHandler = glimpseHandler;
		this.recordHandler = recordHandler;
		// clipboard listeners came with Honeycomb
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.addPrimaryClipChangedListener(this);
			registered = true;
		}
	}

	public boolean isEnabled() {
		return registered;
	}

	public void unregister() {
		clipboard.removePrimaryClipChangedListener(this);
		registered = false;
	}

	@Override
	public void onPrimaryClipChanged() {
		ClipData clip = clipboard.getPrimaryClip();
		// a cleared clipboard has nothing to glimpse
		if (clip == null)
			return;
		String text = clip.getItemAt(0).coerceToText(activity).toString().trim();
		Message msg = new Message();
		msg.obj = text;
		msg.arg1 = findEntries(text).size();
		glimpseHandler.sendMessage(msg);
	}

	/**
	 * Fills the glimpse layout: the text, then one row per book entry found for it.
	 */
	public void loadGlimpse(LinearLayout layout, String text) {
		TextView heading = new TextView(activity);
		heading.setText(text);
		heading.setTypeface(Typeface.DEFAULT_BOLD);
		heading.setTextColor(Color.BLACK);
		heading.setPadding(20, 20, 20, 10);
		layout.addView(heading);
		for (Record record : findEntries(text)) {
			TextView row = new TextView(activity);
			row.setText(record.getCategory(activity).getName() + ": " + record.getTitle(activity));
			row.setTextColor(Color.BLUE);
			row.setPadding(20, 10, 20, 10);
			row.setOnClickListener(new GlimpseEntryClickListener(recordHandler, record));
			layout.addView(row);
		}
	}

	// the topic entries of the books' indexes named by the text
	private ArrayList<Record> findEntries(String text) {
		ArrayList<Record> entries = new ArrayList<Record>();
		ArrayList<Category> categories = new ArrayList<Category>();
		CategoryAdapter.loadCategories(categories, activity);
		String creator = AppSettings.getCreatorId(activity);
		for (Category category : categories) {
			if (category instanceof ContentCategory) {
				String name = category.getName();
				int programCategory = CategoryManager.getInstance(activity).getCategoryCode(name);
				CategorySource source = new CategorySearch(activity, name, programCategory, creator).getDataSource();
				CategoryItem item = source == null ? null : source.findCategory(text);
				if (item != null && !item.isOffsetBased())
					entries.add(Record.createRecord(activity, item.getUrl(), (ContentCategory) category, item.getName()));
			}
		}
		return entries;
	}
}

package com.quanetix.android.ubapl.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quanetix.android.ubapl.R;
import com.quanetix.android.ubapl.UBActivity;
import com.quanetix.android.ubapl.adapters.BookmarkRecordList;
import com.quanetix.android.ubapl.adapters.HistoryRecordList;
import com.quanetix.android.ubapl.notes.NotesActivity;
import com.quanetix.android.ubapl.record.FavoritesStore;
import com.quanetix.android.ubapl.record.HistoryStore;
import com.quanetix.android.ubapl.record.IndexRecord;
import com.quanetix.android.ubapl.record.LinkHandler;
import com.quanetix.android.ubapl.record.PageLocator;
import com.quanetix.android.ubapl.record.Record;
import com.quanetix.android.ubapl.record.RecordEvent;
import com.quanetix.android.ubapl.record.WebRecord;
import com.quanetix.android.ubapl.sync.StatsReporter;

import java.util.HashMap;

/**
 * Shows topics in a web view placed in the layout it is given, with a row of buttons
 * (contents, related topics, add to favorites) and back/forward over the topics shown.
 * A tapped link to another topic is sent (message obj: the Record) to the record handler,
 * a link within the topic on show to the navigation handler; the owner shows them with
 * setRecord. Each topic shown is reported (obj: the Record) to the shown handler, the
 * contents and related buttons (what: ACTION_HEADINGS, ACTION_RELATED with obj: the list
 * of related records) to the action handler.
 */
public class RecordView {

	public static final int ACTION_HEADINGS = 0;
	public static final int ACTION_RELATED = 1;
	public static final int ACTION_FAVORITE = 2;
	public static final int ACTION_NOTE = 3;

	private UBActivity activity;
	private WebView webView;
	private LinearLayout buttonRow;
	private Button relatedButton;
	private Handler shownHandler;
	private Handler actionHandler;
	private HistoryRecordList history;

	public RecordView(UBActivity activity, ViewGroup layout, Handler recordHandler, Handler navHandler,
			Handler shownHandler, Handler actionHandler) {
		this.activity = activity;
		this.shownHandler = shownHandler;
		this.actionHandler = actionHandler;
		history = new HistoryRecordList(activity);

		HashMap<RecordEvent, Handler> linkHandlers = new HashMap<RecordEvent, Handler>();
		linkHandlers.put(RecordEvent.new_rec, recordHandler);
		linkHandlers.put(RecordEvent.navigation, navHandler);
		webView = new WebView(activity);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new LinkHandler(activity, linkHandlers));
		setLayout(layout);
	}

	public static ScreenLayout getDisplayOptions(UBActivity activity) {
		boolean landscape = UBActivity.isLandscape(activity);
		if (activity.isTablet())
			return landscape ? ScreenLayout.tablet_land : ScreenLayout.tablet_port;
		return landscape ? ScreenLayout.non_tablet_land : ScreenLayout.non_tablet_port;
	}

	/**
	 * Moves the web view into a new layout (after the orientation changed) and adds the
	 * buttons: into its rec_buttons_inner_ll, or, for the tablet pane, a row on top.
	 */
	public void setLayout(ViewGroup layout) {
		if (webView.getParent() != null)
			((ViewGroup) webView.getParent()).removeView(webView);
		buttonRow = (LinearLayout) layout.findViewById(R.id.rec_buttons_inner_ll);
		if (buttonRow == null) {
			buttonRow = new LinearLayout(activity);
			layout.addView(buttonRow, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		} else {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			params.addRule(buttonRow.getOrientation() == LinearLayout.VERTICAL ? RelativeLayout.LEFT_OF : RelativeLayout.ABOVE,
					R.id.rec_buttons_inner_ll);
			layout.addView(webView, params);
		}
		addButton(R.string.contents, ACTION_HEADINGS);
		relatedButton = addButton(R.string.related_topics, ACTION_RELATED);
		addButton(R.string.add_to_favorites, ACTION_FAVORITE);
		// with notes on, the fourth slot of the row
		if (UBActivity.isNotifSupported())
			addButton(R.string.notes_category_title, ACTION_NOTE);
	}

	private Button addButton(int label, int action) {
		Button button = new Button(activity);
		button.setText(label);
		button.setOnClickListener(new RecordActionListener(this, action));
		buttonRow.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		return button;
	}

	// hooks the web view to the activity's context menu and sets the buttons for the topic on show
	public void attach(Activity a) {
		a.registerForContextMenu(webView);
		updateButtons(getRecord());
	}

	private void updateButtons(Record record) {
		UBActivity.setChildrenEnabled(buttonRow, record != null, false);
		relatedButton.setEnabled(record instanceof IndexRecord && ((IndexRecord) record).loadSearchMatch(activity));
	}

	/**
	 * Shows the record and adds it to the back/forward list; a null record is ignored.
	 */
	public void setRecord(Record record) {
		if (record == null)
			return;
		if (!history.addRecord(record)) {
			// already in the list: it becomes the current one
			for (int i = 0; i < history.getCount(); i++) {
				if (((Record) history.getItem(i)).isSameRecord(record))
					history.navigateTo(i);
			}
		}
		show(record);
	}

	public Record getRecord() {
		return (Record) history.getItem(history.getCurrentIndex());
	}

	// loads the topic on show again, e.g. after its content was updated
	public void reload() {
		Record record = getRecord();
		if (record != null)
			show(record);
	}

	private void show(Record record) {
		if (record instanceof WebRecord) {
			webView.loadUrl(record.getUrl());
		} else {
			record.loadContent(activity);
			String html = record.getHtml();
			webView.loadDataWithBaseURL(PageLocator.appendAnchor(record.getUrl(), html, -1), html,
					"text/html", "utf-8", null);
			// a topic seen before moves to the top of the history; the view counts in the book's usage stats
			new BookmarkRecordList(activity, new HistoryStore(activity)).addRecord(record);
			if (record.isLoaded())
				new StatsReporter().recordCategoryView(activity, record.getCategory(activity).getName());
		}
		updateButtons(record);
		Message msg = new Message();
		msg.obj = record;
		shownHandler.sendMessage(msg);
	}

	/**
	 * Shows the heading with the given page of the topic on show.
	 */
	public void showSection(String page) {
		Record record = getRecord();
		String url = IndexRecord.buildUrl(record.id, page);
		if (((IndexRecord) record).isPageBased(activity)) {
			setRecord(Record.createRecord(activity, url, null, null));
		} else {
			String html = record.getHtml();
			webView.loadDataWithBaseURL(PageLocator.appendAnchor(url, html, -1), html, "text/html", "utf-8", null);
		}
	}

	public boolean canGoBack() {
		return history.canGoBack();
	}

	public void goBack() {
		show(history.goBack());
	}

	public boolean canGoForward() {
		return history.canGoForward();
	}

	public void goForward() {
		show(history.goForward());
	}

	public void showFindOnPage() {
		webView.showFindDialog(null, true);
	}

	final void sendAction(int action) {
		Record record = getRecord();
		if (action == ACTION_FAVORITE) {
			new BookmarkRecordList(activity, new FavoritesStore(activity)).addRecord(record);
			Toast.makeText(activity, R.string.saved, Toast.LENGTH_SHORT).show();
			return;
		}
		if (action == ACTION_NOTE) {
			Message msg = new Message();
			msg.obj = NotesActivity.getNote(activity, record);
			NotesActivity.getNotesPopupHandler(activity, null, null).sendMessage(msg);
			return;
		}
		Message msg = new Message();
		msg.what = action;
		if (action == ACTION_RELATED) {
			IndexRecord indexRecord = (IndexRecord) record;
			indexRecord.loadTitles(activity);
			msg.obj = indexRecord.getTitles();
		}
		actionHandler.sendMessage(msg);
	}
}

package com.quanetix.android.ubapl.view;

import android.app.Dialog;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.quanetix.android.ubapl.R;
import com.quanetix.android.ubapl.UBActivity;
import com.quanetix.android.ubapl.adapters.JournalListAdapter;
import com.quanetix.android.ubapl.category.JournalCategory;
import com.quanetix.android.ubapl.record.Journal;
import com.quanetix.android.ubapl.sync.DataStore;
import com.quanetix.android.ubapl.sync.Profile;
import com.quanetix.android.ubapl.utility.AppSettings;

/**
 * The journals of a journal category, under the category's banner. A tapped journal
 * shows its table of contents; an article's row opens its text in place and its
 * "online" button sends the article's web page (a WebRecord) to the journal handler.
 */
public class JournalView extends RelativeLayout
{
	UBActivity activity;
	JournalCategory category;
	Handler journalHandler;
	ListView journalList;
	JournalListAdapter adapter;

	public JournalView(UBActivity a, JournalCategory category, Handler journalHandler,
			OnClickListener listener, Handler sharedHandler)
	{
		super(a);
		activity = a;
		this.category = category;
		this.journalHandler = journalHandler;
		journalList = (ListView) a.getLayoutInflater().inflate(R.layout.lv, null);
		addView(journalList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		journalList.setOnItemClickListener(new JournalItemClickListener(this));
		showJournals(a);
	}

	// shows the journals stored on the device
	final void showJournals(UBActivity a)
	{
		adapter = new JournalListAdapter(a, category);
		journalList.setAdapter(adapter);
	}

	// journals were added or removed on the web: reads the user's journals from the profile,
	// downloads the changed ones as the sync does, then shows them
	public void refreshFavorites(final UBActivity a)
	{
		new Thread(new Runnable() {
			public void run() {
				AppSettings settings = AppSettings.getInstance(a);
				String baseUrl = settings.getBaseUrl(a);
				String customerKey = settings.getCustomerKey(a);
				String okResponse = new Profile(a, baseUrl, customerKey, false, null).getOkResponse();
				if (okResponse != null) {
					String dataDir = a.getString(R.string.base_data_dir);
					String creatorId = AppSettings.getCreatorId(a);
					DataStore store = new DataStore(a, dataDir, creatorId, a.getPackageName());
					Profile.loadCatsAndJournals(okResponse, store, dataDir, creatorId);
					store.sync(null, baseUrl, customerKey);
				}
				post(new Runnable() {
					public void run() {
						showJournals(a);
					}
				});
			}
		}).start();
	}

	// the banner row shows or hides with the orientation
	public void updateLayout(UBActivity a)
	{
		adapter.notifyDataSetChanged();
	}

	final void showJournal(Journal journal)
	{
		// reads the journal's articles
		journal.loadContent(activity);

		ListView toc = (ListView) activity.getLayoutInflater().inflate(R.layout.lv, null);
		toc.setAdapter(journal.createAdapter(activity.getLayoutInflater(), journalHandler));

		Dialog dialog = new Dialog(activity, R.style.large_dialog_style);
		dialog.setTitle(journal.getTitle(activity));
		dialog.setContentView(toc);
		dialog.setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		dialog.getWindow().setAttributes(lp);
		dialog.show();
	}
}

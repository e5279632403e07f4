package com.quanetix.android.ubapl;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quanetix.android.ubapl.record.ListEntry;
import com.quanetix.android.ubapl.record.RecordListAdapter;
import com.quanetix.android.ubapl.record.RecordListModel;
import com.quanetix.android.ubapl.view.ListSource;
import com.quanetix.android.ubapl.view.OverlayHost;

/**
 * Lists all favorites (topics and saved medline items). A tap opens the topic,
 * a long tap offers to remove it; the menu clears them all.
 */
public class FavoritesActivity extends UBActivity implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, Handler.Callback {
	private RecordListAdapter adapter;
	private Handler openHandler = new Handler(new FavoriteOpenHandler(this));
	private Handler popupHandler;
	private Handler clearHandler;

	/**
	 * Handler for a long tap on a favorite (message obj: its ListEntry): asks to remove it.
	 */
	public static Handler getFavoritesPopupHandler(UBActivity activity, OverlayHost overlay, Handler favoritesHandler) {
		return new Handler(new FavoritesPopupCallback(activity, overlay, favoritesHandler));
	}

	public static Handler getClearFavoritesHandler(UBActivity activity, OverlayHost overlay, Handler favoritesHandler) {
		return new Handler(new ClearListCallback(activity, overlay, favoritesHandler, ListSource.favorites));
	}

	public static Handler getClearHistoryHandler(UBActivity activity, OverlayHost overlay, Handler handler) {
		return new Handler(new ClearListCallback(activity, overlay, handler, ListSource.history));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView listView = (ListView) getLayoutInflater().inflate(R.layout.lv, null);
		adapter = new RecordListAdapter(this, new RecordListModel(this));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		setContentView(listView);
		popupHandler = getFavoritesPopupHandler(this, null, new Handler(this));
		clearHandler = getClearFavoritesHandler(this, null, new Handler(this));
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	private void refresh() {
		adapter.refresh();
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		addMenuItem(menu, MenuAction.clear_favorites, getString(R.string.clear_favorites), android.R.drawable.ic_menu_delete);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == MenuAction.clear_favorites.ordinal()) {
			clearHandler.sendEmptyMessage(0);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	// a favorite was removed, or all were
	@Override
	public boolean handleMessage(Message msg) {
		refresh();
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Message msg = new Message();
		msg.obj = ((ListEntry) adapter.getItem(position)).getRecord();
		openHandler.sendMessage(msg);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		Message msg = new Message();
		msg.obj = adapter.getItem(position);
		popupHandler.sendMessage(msg);
		return true;
	}
}

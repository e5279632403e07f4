package com.quanetix.android.ubapl;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.quanetix.android.ubapl.adapters.CategoryAdapter;
import com.quanetix.android.ubapl.billing.InAppAction;
import com.quanetix.android.ubapl.billing.InAppBilling;
import com.quanetix.android.ubapl.category.Category;
import com.quanetix.android.ubapl.category.FavoritesCategory;
import com.quanetix.android.ubapl.category.HistoryCategory;
import com.quanetix.android.ubapl.category.NotesCategory;
import com.quanetix.android.ubapl.data.ResourceLoader2;
import com.quanetix.android.ubapl.notes.NotesActivity;
import com.quanetix.android.ubapl.utility.AppSettings;
import com.quanetix.android.ubapl.view.CategoryListLayout;
import com.quanetix.android.ubapl.view.ListSource;

import java.util.ArrayList;

/**
 * The launcher: a splash, then the first sync, the list of books, or straight into the only book.
 * Results of the screens it opens come back here instead of finishing it.
 */
public class MainActivity extends UBActivity {
	private Handler purchaseHandler = new Handler(new PurchaseDoneCallback(this));

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity_ll);
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey(ExtraKey.bypass_splash_screen.name()))
			start();
		else
			new Handler().postDelayed(new SplashDoneRunnable(this), 2000);
	}

	// after the splash: a search from the widget, the Medline app, the first sync, or the content
	void start() {
		findViewById(R.id.main_splash_ll).setVisibility(View.GONE);
		Intent intent = new Intent();
		if (ExtraKey.widget_search.name().equals(getIntent().getAction())) {
			intent.setClass(this, SearchActivity.class);
			intent.putExtra(ExtraKey.widget_search.name(), true);
			startActivityForResult(intent, 0);
		} else if (isMedlineMode(this)) {
			ArrayList<Category> categories = new ArrayList<Category>();
			CategoryAdapter.loadCategories(categories, this);
			intent.setClass(this, MedlineActivity.class);
			intent.putExtra(ExtraKey.category.name(), categories.get(0));
			startActivityForResult(intent, 0);
		} else if (!isSynced()) {
			startSyncActivity(this, false, false);
		} else {
			showContent();
		}
	}

	private boolean isSynced() {
		return AppSettings.getInstance(this).getProperty("donesyncing", "false").equals("true");
	}

	// a single book opens straight away, else the list of books (with the Notes row when the
	// resources, which the first sync may just have brought, support notes)
	private void showContent() {
		notifSupported = ResourceLoader2.getInstance(this).getResource(this, "NTS") != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
		if (isSyncComplete(this, true)) {
			ArrayList<Category> categories = new ArrayList<Category>();
			CategoryAdapter.loadCategories(categories, this);
			openCategory(categories.get(0));
		} else {
			new CategoryListLayout(null, this, new Handler(new MainCategoryCallback(this)));
		}
	}

	void openCategory(Category category) {
		Intent intent = new Intent();
		ListSource list = category instanceof FavoritesCategory ? ListSource.favorites
				: category instanceof HistoryCategory ? ListSource.history
				: category instanceof NotesCategory ? ListSource.notes : null;
		if (list != null) {
			// one of the user's lists
			intent.setClass(this, IndexAndRecActivity.class);
			intent.putExtra(ExtraKey.favorites_or_history_or_notes.name(), list.ordinal());
		} else {
			intent.setClass(this, isTablet() ? IndexAndRecActivity.class : IndexActivity.class);
			intent.putExtra(ExtraKey.category.name(), category);
		}
		startActivityForResult(intent, 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		resultReceived = true;
		if (InAppBilling.handleActivityResult(this, requestCode, resultCode, data, purchaseHandler))
			return;
		Bundle bundle = data != null && data.getExtras() != null ? data.getExtras() : new Bundle();
		Category category = bundle.getParcelable(ExtraKey.category.name());
		InAppAction inAppAction = bundle.getParcelable(ExtraKey.iap_buy.name());

		if (bundle.getString(ExtraKey.reset_app.name()) != null || bundle.getString(ExtraKey.exit_app.name()) != null) {
			finish();
		} else if (bundle.getString(ExtraKey.sync_start.name()) != null) {
			startSyncActivity(this, false, false);
		} else if (category != null) {
			openCategory(category);
		} else if (inAppAction != null) {
			InAppBilling.startPurchase(this, inAppAction, purchaseHandler);
		} else if (bundle.getString(ExtraKey.goto_favs_history.name()) != null) {
			int list = bundle.getInt(ExtraKey.favorites_or_history_or_notes.name());
			Intent intent = new Intent();
			// "view all": favorites and notes have screens of their own
			intent.setClass(this, list == ListSource.favorites.ordinal() ? FavoritesActivity.class
					: list == ListSource.notes.ordinal() ? NotesActivity.class : IndexAndRecActivity.class);
			intent.putExtra(ExtraKey.favorites_or_history_or_notes.name(), list);
			startActivityForResult(intent, 0);
		} else if (requestCode == 1 && isSynced()) {
			// back from the sync
			showContent();
		} else if (bundle.getString(ExtraKey.go_home.name()) != null && isReadyForMain(this)) {
			// the only book is home
			showContent();
		} else if (isReadyForMain(this) || isMedlineMode(this) || !isSynced()) {
			// backing out of the only book, the Medline app or the first sync leaves the app
			finish();
		} else if (ExtraKey.widget_search.name().equals(getIntent().getAction())) {
			// back from the search widget's search: the books
			getIntent().setAction(null);
			showContent();
		}
	}
}

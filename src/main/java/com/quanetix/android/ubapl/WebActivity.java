package com.quanetix.android.ubapl;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;

import com.quanetix.android.ubapl.category.Category;
import com.quanetix.android.ubapl.category.GraspCategory;
import com.quanetix.android.ubapl.category.JournalCategory;
import com.quanetix.android.ubapl.category.MedlineCategory;
import com.quanetix.android.ubapl.medline.MedlineNavigationView;
import com.quanetix.android.ubapl.view.WebPageView;

/**
 * Shows a web page (extra url; for a deck category without url, the category's deck page).
 * The page of a journal or deck category may change the user's journals or decks, so
 * the result asks the caller to refresh them. A Medline page (a citation's graph, on a phone) shows
 * in a navigation view, as in the tablet's dialog; a citation picked there is the result's url.
 */
public class WebActivity extends UBActivity implements Handler.Callback, View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		Bundle extras = getIntent().getExtras();
		String url = extras.getString(ExtraKey.url.name());
		Category category = (Category) extras.get(ExtraKey.category.name());
		if (url == null && category instanceof GraspCategory)
			url = ((GraspCategory) category).getPartnerId();

		if (category instanceof MedlineCategory) {
			MedlineNavigationView medlineView = new MedlineNavigationView(this, (MedlineCategory) category, new Handler(this));
			medlineView.setDoneButtonListener(this);
			medlineView.navigateTo(this, url);
			setContentView(medlineView);
		} else
			setContentView(new WebPageView(this, url).getLayout());

		Intent result = new Intent();
		if (category instanceof JournalCategory)
			result.putExtra(ExtraKey.update_journals_from_web.name(), true);
		else if (category instanceof GraspCategory)
			result.putExtra(ExtraKey.update_decks_from_web.name(), true);
		setResult(RESULT_OK, result);
	}

	// a citation picked in the Medline navigation view: the caller opens it
	@Override
	public boolean handleMessage(Message msg) {
		setResult(RESULT_OK, new Intent().putExtra(ExtraKey.url.name(), (String) msg.obj));
		finish();
		return true;
	}

	// the navigation view's done button
	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}

package com.quanetix.android.ubapl;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.quanetix.android.ubapl.category.Category;
import com.quanetix.android.ubapl.category.GraspCategory;
import com.quanetix.android.ubapl.category.JournalCategory;
import com.quanetix.android.ubapl.view.WebPageView;

/**
 * Shows a web page (extra url; for a deck category without url, the category's deck page).
 * The page of a journal or deck category may change the user's journals or decks, so
 * the result asks the caller to refresh them.
 */
public class WebActivity extends UBActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		Bundle extras = getIntent().getExtras();
		String url = extras.getString(ExtraKey.url.name());
		Category category = (Category) extras.get(ExtraKey.category.name());
		if (url == null && category instanceof GraspCategory)
			url = ((GraspCategory) category).getPartnerId();

		setContentView(new WebPageView(this, url).getLayout());

		Intent result = new Intent();
		if (category instanceof JournalCategory)
			result.putExtra(ExtraKey.update_journals_from_web.name(), true);
		else if (category instanceof GraspCategory)
			result.putExtra(ExtraKey.update_decks_from_web.name(), true);
		setResult(RESULT_OK, result);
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

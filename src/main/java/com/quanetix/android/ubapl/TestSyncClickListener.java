/*
 * Gathers sync settings from AppSettings, builds a Profile and loads its categories and journals
 * into a new DataStore, all on the click thread. It then hands the captured values and the store
 * to a TestSyncRunnable on a new thread for the network steps.
 */
package com.quanetix.android.ubapl;

import android.view.View;

import com.quanetix.android.ubapl.sync.DataStore;
import com.quanetix.android.ubapl.sync.Profile;
import com.quanetix.android.ubapl.utility.AppSettings;

class TestSyncClickListener implements View.OnClickListener {
	final TestActivity activity;

	TestSyncClickListener(TestActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		TestActivity ac = this.activity;
		AppSettings appSettings = AppSettings.getInstance(ac);
		final String customerKey = appSettings.getCustomerKey(ac);
		final String baseUrl = appSettings.getBaseUrl(ac);
		final String partnerId = appSettings.getProperty("partner_id");
		final String deviceId = AppSettings.getCreatorId(ac);

		Profile profile = new Profile(ac, baseUrl, customerKey, false, null);
		final int profileLevel = profile.getProfileLevel();

		final String dataDir = ac.getString(R.string.base_data_dir);
		final DataStore store = new DataStore(ac, dataDir, deviceId,
				ac.getPackageName());
		// Runs before the thread starts, so the store that TestSyncRunnable later syncs already
		// holds these categories and journals.
		Profile.loadCatsAndJournals(profile.getOkResponse(), store, dataDir,
				deviceId);

		// send captured info on a new thread
		new Thread(new TestSyncRunnable(this, customerKey, baseUrl, partnerId,
				deviceId, profileLevel, dataDir, store)).start();
	}
}

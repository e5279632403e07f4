/*
 * Performs a full sync pass off the UI thread with values captured by TestSyncClickListener. It
 * sends queued keeps, reports stats and updates resources. Only when the resource update succeeds
 * are the SQLite databases and then the data store synced. Each failure is only logged under the
 * "ub" tag, with suffix (1) or (2) telling the database step from the store step.
 */
package com.quanetix.android.ubapl;

import android.content.ContextWrapper;
import android.util.Log;

import com.quanetix.android.ubapl.sync.DataStore;
import com.quanetix.android.ubapl.sync.KeepQueue;
import com.quanetix.android.ubapl.sync.ResourceSyncer;
import com.quanetix.android.ubapl.sync.SqliteDbSyncer;
import com.quanetix.android.ubapl.sync.StatsReporter;

class TestSyncRunnable implements Runnable {
	final TestSyncClickListener parent;
	final String custKey;
	final String serverUrl;
	final String partnerId;
	final String deviceId;
	/**
	 * Holds the profile level that TestSyncClickListener read from its Profile, passed on to the
	 * stats report.
	 */
	final int version;
	final String dataDir;
	final DataStore store;

	TestSyncRunnable(TestSyncClickListener parent, String custKey,
			String serverUrl, String partnerId, String deviceId, int version,
			String dataDir, DataStore store) {
		this.parent = parent;
		this.custKey = custKey;
		this.serverUrl = serverUrl;
		this.partnerId = partnerId;
		this.deviceId = deviceId;
		this.version = version;
		this.dataDir = dataDir;
		this.store = store;
	}

	@Override
	public void run() {
		Log.i("sync", "sync service thread started");
		ContextWrapper cw = this.parent.activity;
		KeepQueue queue = new KeepQueue();
		queue.sendKeeps(cw, this.serverUrl, this.custKey, this.partnerId);

		// report stats
		StatsReporter statsReporter = new StatsReporter();
		statsReporter.report(cw, this.serverUrl, this.custKey, this.deviceId,
				this.version, this.parent.activity.isTablet());

		// update resources
		ResourceSyncer resourceSyncer = new ResourceSyncer(cw, this.dataDir,
				this.serverUrl, this.custKey, this.deviceId, this.partnerId,
				this.parent.activity.isTablet());
		// Both later steps are skipped when updateResources returns false, leaving only the
		// components-incomplete log line.
		if (resourceSyncer.updateResources(null)) {
			// sync sql databases
			SqliteDbSyncer sqliteSyncer = new SqliteDbSyncer(this.serverUrl,
					this.dataDir, this.custKey, this.deviceId);
			if (!sqliteSyncer.sync(null)) {
				Log.i("ub", cw.getString(R.string.update_incomplete) + " (1)");
			}

			// load data into the store
			if (!this.store.sync(null, this.serverUrl, this.custKey))
				Log.i("ub", cw.getString(R.string.update_incomplete) + " (2)");

		} else {
			Log.i("ub", "" + cw.getString(R.string.components_incomplete));
		}
	}

}

/*
 * Worker-thread runnable that builds the profile URL from the stored base URL and customer key and
 * fetches it. It appends the response to the shared builder and then signals the handler with an
 * empty message. SyncResultCallback reads the builder after that message arrives.
 */
package com.quanetix.android.ubapl.view;

import android.os.Handler;

import com.quanetix.android.ubapl.UBActivity;
import com.quanetix.android.ubapl.sync.SqliteDbSyncer;
import com.quanetix.android.ubapl.utility.AppSettings;
import com.quanetix.android.ubapl.utility.NetHelper;

class SyncLoader implements Runnable {
	final DecksView decksView;
	final UBActivity activity;
	final StringBuilder builder;
	final Handler handler;

	SyncLoader(final DecksView decksView, final UBActivity activity,
			final StringBuilder builder, final Handler handler) {
		this.decksView = decksView;
		this.activity = activity;
		this.builder = builder;
		this.handler = handler;
	}

	public void run() {
		final AppSettings appSettings = AppSettings.getInstance(this.activity);
		final String baseUrl = appSettings.getBaseUrl(this.activity);
		final String customerKey = appSettings.getCustomerKey(this.activity);
		final String urlStr = SqliteDbSyncer.buildProfileUrl(baseUrl, customerKey);
		// If readUrl returns null, StringBuilder.append adds the text "null", which later fails
		// the "OK" prefix check.
		final String result = NetHelper.readUrl(null, urlStr);
		this.builder.append(result);
		// The message is sent after the append so the builder is complete when the callback reads
		// it.
		this.handler.sendEmptyMessage(0);
	}
}

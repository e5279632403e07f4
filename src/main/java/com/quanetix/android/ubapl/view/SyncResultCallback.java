/*
 * Runs on the loader's handler after SyncLoader fills the builder. When the response starts with
 * "OK", it saves "decksupdating" as "true", swaps the deck list for the progress wheel, starts
 * SyncService, and binds to it with a SyncServiceConnection2 carrying a Messenger around
 * SyncMessageHandler. Any other response changes neither the screen nor the settings. The saved
 * flag is what DecksView's constructor checks, and UpdateDoneCallback removes it.
 */
package com.quanetix.android.ubapl.view;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanetix.android.ubapl.R;
import com.quanetix.android.ubapl.UBActivity;
import com.quanetix.android.ubapl.sync.SyncService;
import com.quanetix.android.ubapl.sync.SyncServiceConnection2;
import com.quanetix.android.ubapl.utility.AppSettings;

class SyncResultCallback implements Handler.Callback {
	final DecksView decksView;
	final StringBuilder builder;
	final UBActivity activity;
	final Handler handler;
	
	SyncResultCallback(final DecksView decksView, final StringBuilder builder,
			final UBActivity activity, final Handler handler) {
		this.decksView = decksView;
		this.builder = builder;
		this.activity = activity;
		this.handler = handler;
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		final String s = this.builder.toString();
		// An empty response or the text "null" fails this check.
		if (s.length() > 0 && s.startsWith("OK")) {
			// update app settings
			final AppSettings appSettings = AppSettings.getInstance(this.activity);
			final String baseUrl = appSettings.getBaseUrl(this.activity);
			final String customerKey = appSettings.getCustomerKey(this.activity);
			appSettings.setProperty("decksupdating", "true");
			// Saved before the service starts so a DecksView built in the meantime sees the flag
			// and starts polling.
			appSettings.save(this.activity);
			
			final RelativeLayout rl2 = (RelativeLayout) this.decksView.findViewById(R.id.progress_wheel_rl);
			final ListView lv = (ListView) this.decksView.findViewById(R.id.decks_lv);
			final TextView tv = (TextView) this.decksView.findViewById(R.id.no_decks_tv);
			final Button b = (Button) this.decksView.findViewById(R.id.add_remove_b);
			
			// update display
			rl2.setVisibility(RelativeLayout.VISIBLE);
			lv.setVisibility(ListView.GONE);
			tv.setVisibility(TextView.GONE);
			b.setVisibility(Button.GONE);
			
			Intent intent = new Intent(this.activity, SyncService.class);
			// The service is started explicitly because the bind below passes flags 0, which does
			// not create the service by itself.
			this.activity.startService(intent);
			
			// bind to deck update service
			final Messenger messenger = new Messenger(new SyncMessageHandler(this));
			// Kept on decksView so SyncMessageHandler can unbind this exact connection.
			this.decksView.syncConnection = new SyncServiceConnection2(messenger, baseUrl,
					this.activity.getString(R.string.base_data_dir),
					customerKey,
					AppSettings.getCreatorId(this.activity),
					appSettings.getProperty("partner_id"));
			this.activity.getApplicationContext().bindService(new Intent(this.activity, SyncService.class),
					this.decksView.syncConnection,
					0);
		}
		// Returning false lets the Handler fall through to its own handleMessage, which does
		// nothing for a plain Handler.
		return false;
	}
}

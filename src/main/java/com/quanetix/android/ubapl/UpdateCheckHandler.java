/*
 * Compares a freshly fetched checksum with the stored sync keysum. It either reports the content
 * as current or acts on an update, prompting or applying it depending on promptOnly.
 */
package com.quanetix.android.ubapl;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.quanetix.android.ubapl.utility.AppSettings;

class UpdateCheckHandler implements Handler.Callback {
	final UBActivity activity;
	final Handler handler;
	final boolean promptOnly;

	UpdateCheckHandler(UBActivity activity, Handler handler, boolean promptOnly) {
		this.activity = activity;
		this.handler = handler;
		this.promptOnly = promptOnly;
	}

	@Override
	public boolean handleMessage(Message msg) {
		AppSettings appSettings = AppSettings.getInstance(this.activity);
		String serverChecksum = appSettings.getSyncKeysum();
		String newChecksum = (String) msg.obj;
		// Case-insensitive, so "ABC" and "abc" count as equal; msg.obj must be a non-null String
		// or this call throws.
		if (newChecksum.equalsIgnoreCase(serverChecksum)) {
			Toast.makeText(this.activity, R.string.content_up_to_date,
					Toast.LENGTH_SHORT).show();
			if (this.handler != null)
				this.handler.sendEmptyMessage(0);
		} else {
			if (this.promptOnly) {
				// show dialog
				this.activity.onCreateDialog(DialogId.update_available.ordinal())
						.show();
			} else {
				// this is where the checksum actually gets updated
				appSettings.setNewSyncKeysum(newChecksum, this.activity);
				UBActivity.finishWithSync(this.activity);
			}
		}
		// Together with the equal branch above, the optional handler gets exactly one message 0
		// per check.
		if (this.handler != null && !newChecksum.equalsIgnoreCase(serverChecksum))
			this.handler.sendEmptyMessage(0);
		// Returning true tells the Handler its own handleMessage need not run.
		return true;
	}
}

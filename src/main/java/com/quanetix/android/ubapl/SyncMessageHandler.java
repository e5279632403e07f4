/*
 * Turns the message codes posted by SyncStartTask into actions on the SyncActivity. Depending on
 * the code, it starts the sync with the attached Profile, shows the no-connection or low-memory
 * dialog, shows the license dialog, or shows the account view.
 */
package com.quanetix.android.ubapl;

import android.os.Handler;
import android.os.Message;

import com.quanetix.android.ubapl.sync.Profile;

class SyncMessageHandler implements Handler.Callback {
	final SyncActivity context;

	SyncMessageHandler(SyncActivity context) {
		this.context = context;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// start the actual sync
		default:
			Profile profile = (Profile) msg.obj;
			this.context.startSync(profile);
			break;
		case 1:
			this.context.showDialog(DialogId.no_connection.ordinal());
			break;
		case 2:
			this.context.showDialog(DialogId.memory_ran_out.ordinal());
			break;
		case 3:
			this.context.licenseChecker.showLicenseDialog();
			break;
		case 4:
			this.context.showMEDL(this.context.useLocal);
			break;
		case 5:
			this.context.showMEDL(this.context.useLocal);
			break;
		}
		return false;
	}
}

/*
 * Checks network, license, free storage and a stored customer key, in that order, and posts the
 * first failing result to the handler as a code read by SyncMessageHandler. The codes are 1 for no
 * network, 3 for unlicensed, 2 for low storage, and 4 or 5 when account setup is needed. When
 * every check passes, a message with what 0 carries a new Profile to start the sync.
 */
package com.quanetix.android.ubapl;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;

import com.quanetix.android.ubapl.licensing.LicenseStatus;
import com.quanetix.android.ubapl.sync.Profile;
import com.quanetix.android.ubapl.utility.AppSettings;

class SyncStartTask implements Runnable {
	final SyncActivity context;
	final Handler handler;

	SyncStartTask(SyncActivity context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	@Override
	public void run() {
		SyncActivity ac = this.context;

		if (UBActivity.getNetworkType(ac) == -1) {
			this.handler.sendEmptyMessage(1);
		} else {
			AppSettings appSettings;
			Message msg;
			if (this.context.licenseChecker != null
					&& this.context.licenseChecker.licenseStatus != LicenseStatus.LICENSED) {
				this.handler.sendEmptyMessage(3);
			} else {
				StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
						.getAbsolutePath());
				// The long cast avoids int overflow; the limit is 4,194,304 bytes, so 1000 free
				// blocks of 4096 bytes (4,096,000) fail.
				if ((long) stat.getAvailableBlocks() * stat.getBlockSize() < 4096 * 1024) {
					this.handler.sendEmptyMessage(2);
				} else {
					appSettings = AppSettings.getInstance(ac);
					String customerKey = appSettings.getCustomerKey(ac);
					// The account path is taken when there is no key, or when the pre-method check
					// holds while setup is still pending.
					if (customerKey != null
							&& customerKey.length() != 0
							&& (!UBActivity.isPreMethod(ac) || !this.context.pendingSetup)) {
						// create sync profile and send it
						Profile profile = new Profile(ac,
								appSettings.getBaseUrl(ac), customerKey, appSettings
										.getProperty("donesyncing", "false")
										.equals("true") ? false : true, null);

						msg = new Message();
						msg.obj = profile;
						this.handler.sendMessage(msg);
					} else {
						// construct and display user response view
						if (!UBActivity.isBypassCentralSignIn(this.context)
								&& LoadingOverlay.needsAccount(this.context)) {
							this.context.useLocal = true;
							this.handler.sendEmptyMessage(5);
						} else
							this.handler.sendEmptyMessage(4);
					}
				}
			}
		}
	}
}

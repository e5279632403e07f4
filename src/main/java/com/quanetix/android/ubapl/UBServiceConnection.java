/*
 * Keeps the activity's inAppHelper in step with the billing service binding: it is set to the
 * service proxy on connect and cleared to null on disconnect, so code using it must check for
 * null.
 */
package com.quanetix.android.ubapl;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

class UBServiceConnection implements ServiceConnection {
	final UBActivity activity;

	UBServiceConnection(UBActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		this.activity.inAppHelper = IInAppBillingService.Stub.asInterface(service);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		this.activity.inAppHelper = null;
	}
}

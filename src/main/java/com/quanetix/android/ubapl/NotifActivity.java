package com.quanetix.android.ubapl;

import android.os.Bundle;
import android.util.Log;

import com.quanetix.android.ubapl.utility.AppSettings;

/**
 * Activity designed for launching UB apps and setting them to be ready to 
 * handle a background sync operation, if needed.
 *
 */
public class NotifActivity extends UBActivity {

	
	@Override
	public void onCreate(Bundle savedInstanceState)  {
		Log.i("jjj", "NotifActivity onCreate");
		super.onCreate(savedInstanceState);
		// let the app know that we got here 
		AppSettings appSettings = AppSettings.getInstance(this);
		// The launch flag is recorded before the activity finishes.
		appSettings.setNotifLaunched(true, this);
		// A sync is requested only when the launching intent's action is SYNC.
		if (NotifAction.SYNC.name().equals(getIntent().getAction()))
			appSettings.setDoASync(true, this);
		// we also need to make this activity quit before we go anywhere from here
		// IF this is the root of the task, start the app from its launcher intent
		if (isTaskRoot()) {
			Log.i("jjj", "NotifActivity is task root");
			finish();
	        startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
		} else {
			finish();
		}
	}
}

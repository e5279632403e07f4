package com.quanetix.android.ubapl.utility;

import android.app.ActivityManager;
import android.content.Context;
import android.os.PowerManager;

import com.quanetix.android.ubapl.UBActivity;

/**
 * Tells an activity whether the app is in use and in the foreground, and brings it up to date
 * when it comes back to the foreground.
 */
public class LifecycleHelper {
	private final UBActivity activity;

	public LifecycleHelper(UBActivity activity) {
		this.activity = activity;
	}

	// the user is at the device: its screen is on
	public boolean isActive() {
		PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
		return powerManager.isScreenOn();
	}

	public AppState getAppState() {
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
		ActivityManager.getMyMemoryState(info);
		return info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ?
				AppState.FG : AppState.BG;
	}

	// content may have been synced while the app was away: reload the cached book list state
	public void handleForeground() {
		UBActivity.isSyncComplete(activity, true);
	}
}

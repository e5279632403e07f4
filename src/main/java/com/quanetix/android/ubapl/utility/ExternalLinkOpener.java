package com.quanetix.android.ubapl.utility;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a link outside the app, in the device's browser.
 */
public class ExternalLinkOpener {

	public static void openUrl(String url, Activity activity) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		activity.startActivity(intent);
	}
}

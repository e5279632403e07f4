package com.quanetix.android.ubapl.licensing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.quanetix.android.ubapl.R;
import com.quanetix.android.ubapl.UBActivity;
import com.quanetix.android.ubapl.utility.AppSettings;
import com.quanetix.android.ubapl.utility.NetHelper;

/**
 * Asks the licence server whether this install may run (build flag "lvl"). Until the server
 * says LICENSED, the app is not licensed.
 */
public class LicenseChecker {
	public LicenseStatus licenseStatus = LicenseStatus.NOT_LICENSED;
	private Activity activity;
	private DialogInterface.OnClickListener exitListener;

	public LicenseChecker(Activity activity, DialogInterface.OnClickListener exitListener) {
		this.activity = activity;
		this.exitListener = exitListener;
	}

	/**
	 * Request: GET {base_url}apis/license?pkg=<package>&clid=<device id>; answer: the status name.
	 * Blocks: call it off the main thread.
	 */
	public void checkAccess() {
		String url = AppSettings.getInstance(activity).getBaseUrl(activity) + "apis/license?pkg=" +
				activity.getPackageName() + "&clid=" + UBActivity.getDeviceIdOrAndroidId(activity);
		String answer = NetHelper.readUrl(null, url).trim();
		licenseStatus = answer.equals(LicenseStatus.LICENSED.name()) ?
				LicenseStatus.LICENSED : LicenseStatus.NOT_LICENSED;
	}

	public void showLicenseDialog() {
		new AlertDialog.Builder(activity).setTitle(R.string.notice)
				.setMessage(R.string.not_licensed_msg)
				.setCancelable(false)
				.setPositiveButton(R.string.exit, exitListener)
				.show();
	}
}

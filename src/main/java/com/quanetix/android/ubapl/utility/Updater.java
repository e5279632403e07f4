package com.quanetix.android.ubapl.utility;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quanetix.android.ubapl.R;
import com.quanetix.android.ubapl.UBActivity;

/**
 * In-house options dialog: shows the server and login settings, which nothing else writes,
 * and saves them on OK.
 */
public class Updater implements DialogInterface.OnClickListener {

	private final UBActivity activity;
	private final Handler handler;
	private final LinearLayout layout;
	private final EditText baseUrl;
	private final EditText loginMethod;
	private final EditText partnerId;
	private final EditText inventoryId;
	private final CheckBox forcePhoneMode;
	private final CheckBox bypassCentralSignIn;

	private Updater(UBActivity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
		layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		baseUrl = addField("base_url", AppSettings.getInstance(activity).getBaseUrl(activity));
		loginMethod = addField("login_method", UBActivity.getLoginMethod(activity));
		partnerId = addField("partner_id", UBActivity.getPartnerId(activity));
		inventoryId = addField("inventory_id", UBActivity.getInventoryId(activity));
		forcePhoneMode = addCheckBox("force_phone_mode", UBActivity.isForcePhoneMode(activity));
		bypassCentralSignIn = addCheckBox("bypass_central_sign_in", UBActivity.isBypassCentralSignIn(activity));
	}

	public static void showOptionsDialog(UBActivity activity, Handler handler) {
		Updater updater = new Updater(activity, handler);
		ScrollView scrollView = new ScrollView(activity);
		scrollView.addView(updater.layout);
		new AlertDialog.Builder(activity)
				.setTitle(R.string.settings)
				.setView(scrollView)
				.setPositiveButton(android.R.string.ok, updater)
				.setNegativeButton(R.string.cancel, null)
				.show();
	}

	private EditText addField(String name, String value) {
		TextView label = new TextView(activity);
		label.setText(name);
		layout.addView(label);
		EditText editText = new EditText(activity);
		editText.setSingleLine();
		editText.setText(value);
		layout.addView(editText);
		return editText;
	}

	private CheckBox addCheckBox(String name, boolean checked) {
		CheckBox checkBox = new CheckBox(activity);
		checkBox.setText(name);
		checkBox.setChecked(checked);
		layout.addView(checkBox);
		return checkBox;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		AppSettings appSettings = AppSettings.getInstance(activity);
		appSettings.setBaseUrl(activity, baseUrl.getText().toString().trim());
		appSettings.setProperty("login_method", loginMethod.getText().toString().trim());
		appSettings.setProperty("partner_id", partnerId.getText().toString().trim());
		appSettings.setProperty("inventory_id", inventoryId.getText().toString().trim());
		appSettings.setProperty("force_phone_mode", "" + forcePhoneMode.isChecked());
		appSettings.setProperty("bypass_central_sign_in", "" + bypassCentralSignIn.isChecked());
		appSettings.save(activity);
		handler.sendEmptyMessage(0);
	}
}

package com.quanetix.android.ubapl;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.View;

import com.quanetix.android.ubapl.licensing.LicenseChecker;
import com.quanetix.android.ubapl.sync.Profile;
import com.quanetix.android.ubapl.sync.SyncError;
import com.quanetix.android.ubapl.sync.SyncService;
import com.quanetix.android.ubapl.sync.SyncServiceConnection;
import com.quanetix.android.ubapl.sync.SyncStatus;
import com.quanetix.android.ubapl.utility.AppSettings;
import com.quanetix.android.ubapl.view.CustomerKeyDialogView;
import com.quanetix.android.ubapl.view.RegisterFormView;
import com.quanetix.android.ubapl.view.UserPassDialogView;

/**
 * Downloads the content: signs in when there is no customer key, then runs the sync service and
 * shows its progress. Returns RESULT_OK once the content is on the device.
 */
public class SyncActivity extends UBActivity implements Handler.Callback {
	LicenseChecker licenseChecker = null;
	boolean useLocal = false;
	boolean pendingSetup = false;
	ProgressDialog progressDialog = null;
	int totalSteps = 1;
	int currentStep = 0;
	private Profile profile = null;
	private SyncServiceConnection syncConnection = null;
	private boolean stopped = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		pendingSetup = extras != null && extras.containsKey(ExtraKey.iap_login_syncing.name());
		// a sync asked for by a notification is the one starting now
		AppSettings.getInstance(this).setDoASync(false, this);
		if (hasLevelFlag(this))
			licenseChecker = new LicenseChecker(this, new SyncFinishListener(this));
		retrySync();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (DialogId.values()[id]) {
		case no_connection:
			return buildNoConnectionDialog(this, new Handler(new SyncStopHandler(this)), true);
		case memory_ran_out:
			return new AlertDialog.Builder(this).setTitle(R.string.notice)
					.setMessage(R.string.sync_memory_ran_out)
					.setPositiveButton(R.string.exit, new SyncFinishListener(this))
					.setOnCancelListener(new SyncCancelListener(this))
					.create();
		default:
			return super.onCreateDialog(id);
		}
	}

	@Override
	public void onDestroy() {
		if (syncConnection != null)
			unbindService(syncConnection);
		super.onDestroy();
	}

	// checks the licence when asked for, then SyncStartTask decides: sign in, or sync (SyncMessageHandler)
	void retrySync() {
		stopped = false;
		showProgress();
		final Handler handler = new Handler(new SyncMessageHandler(this));
		new Thread(new Runnable() {
			public void run() {
				if (licenseChecker != null)
					licenseChecker.checkAccess();
				new SyncStartTask(SyncActivity.this, handler).run();
			}
		}).start();
	}

	void stopSync() {
		stopped = true;
		if (syncConnection != null)
			syncConnection.cancelSync();	// the service ends the sync, then reports completion
		else
			finish();
	}

	void startSync(Profile profile) {
		if (stopped)
			return;
		this.profile = profile;
		SyncStatus status = profile.getStatus();
		if (status == SyncStatus.OK) {
			Intent intent = new Intent(this, SyncService.class);
			startService(intent);
			syncConnection = new SyncServiceConnection(new Messenger(new Handler(new SyncProgressCallback(this))),
					profile, getString(R.string.base_data_dir), AppSettings.getInstance(this).getBaseUrl(this));
			bindService(intent, syncConnection, BIND_AUTO_CREATE);
		} else if (status == SyncStatus.REDIRECT) {
			dismissProgress();
			openUrl(profile.getRedirectUrl());
		} else {
			showError(Profile.getErrorMessage(this, status, profile.getResponse()));
		}
	}

	// the sign-in form for the login method: an account (user name and password, or registration)
	// or the customer key
	void showMEDL(boolean useLocal) {
		dismissProgress();
		String key = AppSettings.getCreatorId(this);
		LoadingOverlay overlay = new LoadingOverlay(this, new Handler(new SyncAccountCallback(this)));
		Handler answerHandler = new Handler(new AccountResponseHandler(overlay));
		View form;
		if (!useLocal)
			form = new CustomerKeyDialogView(this, key, answerHandler);
		else if (isUpMethod(this))
			form = new UserPassDialogView(this, key, answerHandler, new Handler(this), false, getString(R.string.sync_sign_in));
		else
			form = new RegisterFormView(this, key, answerHandler);
		overlay.progressView = form;
		overlay.addView(form);
		setContentView(overlay);
	}

	// Learn More on the sign-in form: the page it sends
	@Override
	public boolean handleMessage(Message msg) {
		openUrl((String) msg.obj);
		return true;
	}

	// the service is done: on success write what the app reads of a finished sync
	void completeSync(int error) {
		unbindService(syncConnection);
		syncConnection = null;
		dismissProgress();
		if (stopped) {
			finish();
		} else if (error == 0) {
			AppSettings appSettings = AppSettings.getInstance(this);
			appSettings.setProperty("donesyncing", "true");
			appSettings.setProperty("lastsync", "" + System.currentTimeMillis());
			appSettings.setProperty("buildstring", getBuildVersion(this));
			if (appSettings.getNewSyncKeysum() != null)
				appSettings.setSyncKeysum(appSettings.getNewSyncKeysum(), this);
			appSettings.save(this);
			profile.saveProfile(this);
			setResult(RESULT_OK);
			finish();
		} else {
			showError(getString(error == SyncError.fail_cant_create_file.ordinal() ?
					R.string.no_storage_media : R.string.error_no_profile_msg));
		}
	}

	private void showProgress() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setTitle(R.string.app_name);
			progressDialog.setMessage(getString(R.string.initializing));
			progressDialog.setMax(100);
			progressDialog.setOnCancelListener(new SyncCancelListener(this));
			progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.sync_stop),
					new Handler(new SyncStopHandler(this)).obtainMessage());
		}
		totalSteps = 1;
		currentStep = 0;
		progressDialog.setProgress(0);
		progressDialog.show();
	}

	private void dismissProgress() {
		if (progressDialog != null)
			progressDialog.dismiss();
	}

	private void showError(String message) {
		dismissProgress();
		new AlertDialog.Builder(this).setTitle(R.string.notice)
				.setMessage(message)
				.setPositiveButton(R.string.sync_retry, new SyncRetryDialogListener(this))
				.setNegativeButton(R.string.exit, new SyncFinishListener(this))
				.setOnCancelListener(new SyncCancelListener(this))
				.show();
	}
}

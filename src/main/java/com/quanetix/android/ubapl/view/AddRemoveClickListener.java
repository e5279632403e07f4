/*
 * Reacts to the add/remove button on the deck list. Without a network it shows the shared
 * no-connection dialog. On a tablet it shows the partner's web page in a centered square popup,
 * and closing that popup reloads the decks. On other devices it starts WebActivity with the
 * category attached.
 */
package com.quanetix.android.ubapl.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.quanetix.android.ubapl.ExtraKey;
import com.quanetix.android.ubapl.UBActivity;
import com.quanetix.android.ubapl.WebActivity;
import com.quanetix.android.ubapl.category.GraspCategory;

/**
 * The fields are package-visible because DialogDismissListener reads all three to call loadDecks
 * once the popup closes.
 */
class AddRemoveClickListener implements View.OnClickListener {
	final DecksView decksView;
	final UBActivity activity;
	final GraspCategory category;
	
	AddRemoveClickListener(final DecksView decksView,
			final UBActivity activity,
			final GraspCategory category) {
		this.decksView = decksView;
		this.activity = activity;
		this.category = category;
	}
	
	@Override
	public void onClick(View v) {
		if (UBActivity.getNetworkType(activity) == -1) { // no network present
			final Dialog dialog = UBActivity.buildDefaultNoConnection(activity);
			dialog.show();
		} else {
			if (activity.isTablet()) { // display web view in popup
				final Dialog dialog = new Dialog(activity);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				// The page is keyed by the category's partner id, which DecksView checks before it
				// shows this button.
				final WebPageView webView = new WebPageView(activity, category.getPartnerId());
				final RelativeLayout rl = webView.getLayout();
				dialog.setContentView(rl);
				dialog.setCanceledOnTouchOutside(true);
				// Any dismissal, including a touch outside the popup, triggers the deck reload.
				dialog.setOnDismissListener(new DialogDismissListener(this));
				final WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
				final DisplayMetrics metrics = UBActivity.getDisplayMetrics(activity);
				// The side is the shorter screen edge less 70 pixels, so the square fits in either
				// orientation. For example, 800x1280 gives 730x730.
				final int size = Math.min(metrics.widthPixels,  metrics.heightPixels) - 70;
		        params.gravity = Gravity.CENTER;
		        params.width = size;
		        params.height = size;
		        params.dimAmount = 0.5f;
		        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
		        dialog.getWindow().setAttributes(params);
		        dialog.show();
			} else {
				final Intent intent = new Intent();
				// The category travels as an intent extra keyed by the enum name, and the activity
				// is started with request code 0.
				intent.putExtra(ExtraKey.category.name(), this.category);
				intent.setClass(activity, WebActivity.class);
				activity.startActivityForResult(intent, 0);
			}
		}
	}	
}

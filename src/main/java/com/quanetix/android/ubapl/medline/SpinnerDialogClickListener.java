/*
 * Opens the picker dialog for one SpinnerField: a heading and a list of its options, shown by
 * SpinnerDialogAdapter, with SpinnerDialogItemClickListener applying a tap to the spinner. Both of
 * those classes read this listener's fields directly, and handler may be null. The window's height
 * follows the option count and the screen density.
 */
package com.quanetix.android.ubapl.medline;

import android.app.Dialog;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quanetix.android.ubapl.R;
import com.quanetix.android.ubapl.UBActivity;

import java.util.ArrayList;

class SpinnerDialogClickListener implements View.OnClickListener {
	final SpinnerField spinner;
	final LayoutInflater inflater;
	final ArrayList options;
	final UBActivity activity;
	final String heading;
	final Handler handler;	

	SpinnerDialogClickListener(SpinnerField spinner, UBActivity activity, LayoutInflater inflater, String heading, ArrayList options, Handler handler) {
		this.spinner = spinner;
		this.activity = activity;
		this.inflater = inflater;
		this.heading = heading;
		this.options = options;	
		this.handler = handler;
	}
	
	/**
	 * Allows 0.33 inch per row for the options plus one, capped at 2.1 inches. For example, 3
	 * options at 160 dpi give 0.33*4*160 = 211.2, cut to 211 px, under the 336 px cap; 6 options
	 * give 369.6, so the cap of 336 applies. An empty list still gets 0.33 inch.
	 */
	private int computeDialogHeight(DisplayMetrics dm) {
		double default_height = .33 * (options.size() + 1) * dm.densityDpi;
		return Math.min((int)default_height, ((int)(2.1 * dm.densityDpi)));
	}
	
	@Override
	public void onClick(View v) {
		Dialog dialog = new Dialog(activity, R.style.heading_dialog_style);
		LinearLayout dll = (LinearLayout) inflater.inflate(R.layout.list_dialog_ll, null);
		((TextView)dll.findViewById(R.id.heading_tv)).setText(heading);
		ListView lv = (ListView)dll.findViewById(R.id.lv);
		lv.setAdapter(new SpinnerDialogAdapter(this));
		lv.setOnItemClickListener(new SpinnerDialogItemClickListener(this, dialog));

		if(dll != null) {
			// This must come before setContentView, or the platform throws when the feature is
			// requested.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(dll);
		    dialog.setCanceledOnTouchOutside(true);  			
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			DisplayMetrics dm = UBActivity.getDisplayMetrics(activity);
			lp.height = computeDialogHeight(dm);
			// Width is 2.1 inches, capped at the screen width minus 40 px; for example, a 320 px
			// screen at 160 dpi gives min(336, 280) = 280.
			lp.width = Math.min((int)(2.1 * dm.densityDpi), (dm.widthPixels - 40));
			lp.gravity = Gravity.CENTER;
			lp.dimAmount = 0.5f;
			lp.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
			lp.dimAmount = 0.7f;
			dialog.getWindow().setAttributes(lp);	
			dialog.show();
		}
	}
}

/*
 * Opens the favorites sort dialog: it inflates a heading-plus-list layout, fills it from
 * SortDialogAdapter's two options, hands the dialog to SortItemClickListener and sizes the window
 * from screen density.
 */
package com.quanetix.android.ubapl.medline;

import android.app.Dialog;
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

class SortDialogClickListener implements View.OnClickListener {
	final FavoritesPanel panel;
	final UBActivity activity;
	final LayoutInflater inflater;
	
	SortDialogClickListener(FavoritesPanel panel, UBActivity activity, LayoutInflater inflater) {
		this.panel = panel;
		this.activity = activity;
		this.inflater = inflater;
	}
	
	/**
	 * Height is the smaller of 0.99 inch (0.33 per row times three, the two options plus one) and
	 * 2.1 inches. For example, at 240 dpi 237.6 is cut to 237 px against 504 px, so 237 is used;
	 * since 0.99 is below 2.1, the first term always wins.
	 */
	private int computeDialogHeight(DisplayMetrics dm) {
		double default_height = .33 * 3 * dm.densityDpi;
		return Math.min((int)default_height, ((int)(2.1 * dm.densityDpi)));
	}
	
	@Override
	public void onClick(View v) {
		Dialog dialog = new Dialog(activity, R.style.heading_dialog_style);
		LinearLayout dll = (LinearLayout) inflater.inflate(R.layout.list_dialog_ll, null);
		((TextView)dll.findViewById(R.id.heading_tv)).setText(activity.getString(R.string.sort_by));
		ListView lv = (ListView)dll.findViewById(R.id.lv);
		lv.setAdapter(new SortDialogAdapter(this));
		lv.setOnItemClickListener(new SortItemClickListener(this, dialog));

		if(dll != null) {
			// This must come before setContentView, or the platform throws when the feature is
			// requested.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(dll);
		    dialog.setCanceledOnTouchOutside(true);  			
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			DisplayMetrics dm = UBActivity.getDisplayMetrics(activity);
			lp.height = computeDialogHeight(dm);
			// Width is 2.1 inches, capped at the screen width minus 40 px; for example, a 480 px
			// screen at 240 dpi gives min(504, 440) = 440.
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

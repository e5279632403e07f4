/*
 * Share button handler that picks the dialog by device: on tablets the parent view shows its
 * positioned social dialog, and on phones an AlertDialog hosts a SocialShareView built for the
 * citation's PMID and category.
 */
package com.quanetix.android.ubapl.medline;

import android.app.AlertDialog;
import android.view.View;

import com.quanetix.android.ubapl.R;
import com.quanetix.android.ubapl.UBActivity;
import com.quanetix.android.ubapl.category.MedlineCategory;

class ShareClickListener implements View.OnClickListener {
	final FullCitationView parent;
	final UBActivity activity;
	final Citation citation;
	final MedlineCategory category;
	
	ShareClickListener(FullCitationView parent, UBActivity activity, Citation citation, MedlineCategory category) {
		this.parent = parent;
		this.activity = activity;
		this.citation = citation;
		this.category = category;
	}
	
	@Override
	public void onClick(View v) {
		if (activity.isTablet()) {
			parent.showSocialDialog(citation.getPmid());
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			SocialShareView socialView = new SocialShareView(activity.getBaseContext(), activity, citation.getPmid(), category);
			builder.setTitle(R.string.social_choose);
			builder.setView(socialView);
			AlertDialog alrt = builder.create();
			// The view is given the dialog after create(), so it holds the same instance that
			// show() displays.
			socialView.setDialog(alrt);
			alrt.show();
		}
	}
}

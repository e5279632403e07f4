/*
 * Shows one citation in full: it inflates a phone or tablet layout, embeds a MedlinePage that
 * loads the citation's capi URL, and wires the share and favorite buttons. The constructor also
 * adds the citation to the favorites store with false as the flag, where the favorite button
 * passes true. refresh sets the favorite button's background from the citation's saved state;
 * FavoriteClickListener2 calls it after a toggle, and ShareClickListener calls showSocialDialog on
 * tablets.
 */
package com.quanetix.android.ubapl.medline;

import android.app.Activity;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quanetix.android.ubapl.R;
import com.quanetix.android.ubapl.UBActivity;
import com.quanetix.android.ubapl.category.MedlineCategory;
import com.quanetix.android.ubapl.utility.AppSettings;

public class FullCitationView implements ViewHost {

	private Citation citation = null;
	private LinearLayout view;
	private Activity activity;
	private MedlineCategory category;
	FavoritesStore favorites;

	public FullCitationView(final UBActivity activity, MedlineView medlineView, final MedlineCategory category, final Citation citation) {
		activity.prepareForContent();
		view = (LinearLayout) activity.getLayoutInflater().inflate(activity.isTablet() ? R.layout.full_citation_view_layout_tab : R.layout.full_citation_view_layout, null);
		this.citation = citation;
		this.activity = activity;
		this.category = category;
		favorites = FavoritesStore.getInstance(activity);
		// The app action bar is hidden only on phones; tablets keep it.
		if(!activity.isTablet()) {
			activity.getAppActionBar().hide();
		}
		String baseUrl = category.getBaseUrl();
		String customerKey = AppSettings.getInstance(activity).getCustomerKey(activity);
		// For example, base "B/", pmid 123 and key K give "B/capi/123?ck=K&viewdb=t"; no slash is
		// added, so the base must already end with one.
		String url = baseUrl + "capi/" + citation.getPmid() + "?ck=" + customerKey;
		url = url + "&viewdb=t";
		((RelativeLayout)view.findViewById(R.id.citation_wvrl)).addView(new MedlinePage(activity, category, url, medlineView.getOverrideUrlHandler(), R.layout.web_rl, null).getContainer());
		((Button) view.findViewById(R.id.share_b)).setOnClickListener(new ShareClickListener(this, activity, citation, category));
		((Button) view.findViewById(R.id.favorite_b)).setOnClickListener(new FavoriteClickListener2(this, citation, activity, medlineView));
		// Runs before the store call below, so the icon shows the saved state as it was on entry.
		refresh();
		FavoritesStore.getInstance(activity).addCitation(citation, false);
	}

	/**
	 * Sizes the dialog from screen density: about 2 by 2.5 inches, anchored top-right and offset
	 * by 60 by 50 density-independent units. For example, at 320 dpi scaleRatio is 2, giving 640
	 * by 800 px and offsets of 120 by 100 px.
	 */
	final void showSocialDialog(String pmid) {
		Dialog socialDialog = new Dialog(activity, R.style.right_arrow_dialog_style);
		SocialShareView socialView = new SocialShareView(activity.getBaseContext(), activity, pmid, category);
		socialView.setDialog(socialDialog);	
		// This must come before setContentView, or the platform throws when the feature is
		// requested.
		socialDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout socialContainer = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.social_ll, null);
		socialContainer.addView(socialView);
		socialDialog.setContentView(socialContainer);
	    socialDialog.setCanceledOnTouchOutside(true);  			
		WindowManager.LayoutParams lp = socialDialog.getWindow().getAttributes();
		DisplayMetrics dm = UBActivity.getDisplayMetrics(activity);
	    float scaleRatio = (float)dm.densityDpi / 160;	        
		lp.width = 2 * dm.densityDpi;
		lp.height = (int)(2.5 * dm.densityDpi);
	    lp.x = (int)(60*scaleRatio);  
	    lp.y = (int)(50*scaleRatio);
		lp.gravity = Gravity.TOP | Gravity.RIGHT;
		lp.dimAmount = 0.5f;
		// FLAG_DIM_BEHIND turns the dim on; the 0.7 set on the next line is the amount in effect.
		lp.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lp.dimAmount = 0.7f;
		socialDialog.getWindow().setAttributes(lp);	
		socialDialog.show();
	}
	
	public LinearLayout getCitationView() {
		return view;
	}

	@Override
	public void refresh() {
		Button b = (Button) view.findViewById(R.id.favorite_b);
		if (citation.isSaved(activity)) {
			b.setBackgroundResource(R.drawable.btn_states_medl_favorite_on);
		} else {
			b.setBackgroundResource(R.drawable.btn_states_medl_favorite_off);
		}
	}

	@Override
	public ViewGroup getContainer() {
		return getCitationView();
	}

}

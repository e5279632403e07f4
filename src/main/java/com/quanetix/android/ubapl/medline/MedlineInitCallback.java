/*
 * Finishes building a MedlineSearchView once SearchFormLoader has fetched the form data on its
 * background thread. The result arrives through a Handler, so this runs on the thread that
 * constructed the view. It inflates the top bar and left tabs, builds the basic and clinical forms
 * with an error-form fallback, and records each form's main parameter name. It then creates the
 * favorites panel, fills the flipper in tab order, builds the about page and lays everything out.
 */
package com.quanetix.android.ubapl.medline;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.quanetix.android.ubapl.R;
import com.quanetix.android.ubapl.UBActivity;

class MedlineInitCallback implements Handler.Callback {
	
	
	/**
	 * bannerHandler receives the view's refreshHandler and goes to FavoritesPanel.
	 * completionHandler is the fetch-complete handler and may be null.
	 */
	final Handler bannerHandler, completionHandler;
	final LayoutInflater inflater;
	final UBActivity activity;
	final Handler resultHandler;
	final MedlineSearchView medlView;
	
	MedlineInitCallback(MedlineSearchView medlView, LayoutInflater inflater, UBActivity activity, Handler resultHandler, Handler bannerHandler, Handler completionHandler) {
		this.medlView = medlView;
		this.inflater = inflater;
		this.activity = activity;
		this.resultHandler = resultHandler;
		this.bannerHandler = bannerHandler;
		this.completionHandler = completionHandler;
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		
		// msg.obj is either null or an array of at least two forms: index 0 feeds the basic form
		// and index 1 the clinical form. When it is null, null is passed to both form
		// constructors.
		SearchFormData[] forms = (SearchFormData[])msg.obj;
		
		// put together the hierarchy for our panel
		medlView.topBar = (RelativeLayout)inflater.inflate(R.layout.medline_search_flipper_top_rl, null);
		// Fixed ids are needed because layoutViews places the flipper with BELOW and RIGHT_OF
		// rules that refer to these two ids.
		medlView.topBar.setId(1177);
		
		medlView.leftTabGroup = (RadioGroup)inflater.inflate(R.layout.medline_search_flipper_left_rg, null);
		medlView.leftTabGroup.setId(1197);
		
		medlView.basicForm = new SearchFormView(activity, forms == null ? null : forms[0].serialize(), resultHandler, 0);
		
		// If the form could not be built, it is replaced by one built from a small JSON object
		// whose title carries the error text. The same form index is kept, so the tab still has a
		// view.
		SearchErrorCode ec = medlView.basicForm.getException();
		if (ec != SearchErrorCode.none)
			medlView.basicForm = new SearchFormView(activity, "{\"title\": \"Cannot load search form.  %reason%\"}".replace("%reason%", SearchFormView.errorMessage(ec)), resultHandler, 0);
		
		medlView.clinicalForm = new SearchFormView(activity, forms == null ? null : forms[1].serialize(), resultHandler, 1);
		
		ec = medlView.clinicalForm.getException();
		if (ec != SearchErrorCode.none)
			medlView.clinicalForm = new SearchFormView(activity, "{\"title\": \"Cannot load search form.  %reason%\"}".replace("%reason%", SearchFormView.errorMessage(ec)), resultHandler, 1);
		
		// The names are stored in the static map under the tab index. This lets getParamName look
		// up a tab's main parameter without a view instance.
		MedlineSearchView.paramNames.put(0, medlView.basicForm.getMainTextFieldParamName());
		MedlineSearchView.paramNames.put(1, medlView.clinicalForm.getMainTextFieldParamName());
			
		RelativeLayout rl = (RelativeLayout)medlView.topBar.findViewById(R.id.banner_rl);
		medlView.banner = new FavoritesPanel(activity, rl, resultHandler, bannerHandler);
		
		// The child order must match the tab indexes used by selectTab and checkTab: 0 is basic, 1
		// is clinical, 2 is favorites.
		medlView.flipper = new ViewFlipper(activity);
		medlView.flipper.addView(medlView.basicForm);
		medlView.flipper.addView(medlView.clinicalForm);
		medlView.flipper.addView(medlView.banner.getContainer());

		// buildAboutView must run first, because layoutViews adds aboutView only when it is
		// non-null. layoutViews also needs topBar, leftTabGroup and flipper set above.
		medlView.buildAboutView(activity);
		medlView.layoutViews(activity);
		
		if (completionHandler != null)
			completionHandler.sendEmptyMessage(0);
		
		// currentIndex starts at 0, and layoutViews checks that tab before TabCheckListener is
		// attached, so no listener activates the basic form. It is activated here instead.
		medlView.basicForm.activate();
		
		// Returning false lets the Handler also call its own handleMessage, which does nothing
		// more for a plain Handler.
		return false;
	}
}

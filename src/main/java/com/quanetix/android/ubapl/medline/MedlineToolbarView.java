/*
 * A Medline page whose results panel sits either in a pull-out thumb layout or in a toolbar
 * container. The parent handler is wrapped in MedlineMessageHandler, so grapherence deep links go
 * to the navigation view and other messages go to the parent. On phones the action bar is hidden
 * and the on-screen zoom buttons are switched off by reflection. Whether that reflective call
 * succeeds decides which of the two containers receives the results view.
 */
package com.quanetix.android.ubapl.medline;

import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.quanetix.android.ubapl.R;
import com.quanetix.android.ubapl.UBActivity;
import com.quanetix.android.ubapl.category.MedlineCategory;
import com.quanetix.android.ubapl.view.ThumbLayout;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Medline page that shows a results view either in a thumb layout
 * or in a toolbar container.
 *
 */
public class MedlineToolbarView extends MedlinePage {
	
	private MedlineResultsView resultsView = null;
	private boolean thumbLayoutEnabled;
	
	public MedlineToolbarView(UBActivity activity, 
							  MedlineCategory category,
							  String initialUrl,
							  Handler parentHandler,
							  int layoutId,
							  MedlineNavigationView deepLinks) {
		// The super constructor receives the wrapping handler, while MedlineResultsView below
		// receives the unwrapped parent handler.
		super(activity, category, initialUrl, new Handler(new MedlineMessageHandler(deepLinks, activity, parentHandler)), layoutId, deepLinks);
		
		//no action bar for phones 
		if (!activity.isTablet()) {
			activity.getAppActionBar().hide();
		}
		
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setUseWideViewPort(true);
		// True only on a phone where setDisplayZoomControls exists and could be called; pinch zoom
		// stays on through the built-in zoom controls.
		thumbLayoutEnabled = tryEnableZoomControls(activity, webView, false);
		
		resultsView = new MedlineResultsView(activity, webView, category,getIdParam(initialUrl), getType(initialUrl), parentHandler);
		
		if (thumbLayoutEnabled) {
			ThumbLayout tl = (ThumbLayout)container.findViewById(R.id.grapherence_thumb_layout);
			tl.setContentView(resultsView.getView());
			tl.setThumbImage(R.drawable.img_toolbar_pull);
		} else {
			//toolbar version 
			View rl = container.findViewById(R.id.grapherence_toolbar_container_rl);
			// The toolbar container is optional in the layout; if it is absent, the results view
			// is not attached anywhere.
			if (rl != null) {
				((RelativeLayout)rl).removeAllViews();
				((RelativeLayout)rl).addView(resultsView.getView());
			}
		}
	}
	
	/**
	 * Looks up setDisplayZoomControls by name and calls it with displayControls; any lookup or
	 * call failure is swallowed and the method returns false. Tablets skip the call and always
	 * return false.
	 */
	private static boolean tryEnableZoomControls(UBActivity activity, 
    										     WebView webView, 
    										     boolean displayControls){
    	
    	boolean enabled = false;
    	
    	if (!activity.isTablet()) {
    		
	    	try {
				Class<?> lWebSettings = Class.forName("android.webkit.WebSettings");
				Method m = lWebSettings.getMethod("setDisplayZoomControls", boolean.class);
				if (m != null) {
				    	m.invoke(webView.getSettings(), displayControls);
				    	enabled = true;
				}
			} catch (ClassNotFoundException e) {
			} catch (SecurityException se) {
			} catch (NoSuchMethodException nsme) {
			} catch (IllegalArgumentException iae) {
			} catch (IllegalAccessException iae2) {
			} catch (InvocationTargetException ite) {
			}
    	}
    	
    	return enabled;
    }
	
	/**
	 * Puts the results view back into the thumb layout; this does nothing when the toolbar
	 * container is used.
	 */
	public void refreshThumbContent() {
		if (thumbLayoutEnabled) {
			ThumbLayout tl = (ThumbLayout)container.findViewById(R.id.grapherence_thumb_layout);
			tl.setContentView(resultsView.getView());
		}
	}
}

/*
 * Keeps a back/forward stack of web pages in a ViewFlipper below an inflated header with back,
 * forward, title and done controls. position is the index of the child being shown, and -1 before
 * the first page. navigateTo drops every page after the current one, appends a new MedlinePage or
 * graph toolbar page, and moves forward. Titles are stored per position as pages finish loading
 * and restored in the header when the position changes. A GRAPH_TITLE entry shows the graph image
 * instead of text.
 */
package com.quanetix.android.ubapl.medline;

import android.os.Handler;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.quanetix.android.ubapl.R;
import com.quanetix.android.ubapl.UBActivity;
import com.quanetix.android.ubapl.category.MedlineCategory;

public class MedlineNavigationView extends LinearLayout {

	private ViewFlipper flipper = null;
	/**
	 * Index of the current flipper child; once a page exists it stays between 0 and childCount -
	 * 1.
	 */
	private int position = -1;
	private SparseArray titles = new SparseArray();
	private Button backButton;
	private Button forwardButton;
	private TextView titleView;
	private ImageView graphHeaderView;
	private Button doneButton;
	private MedlineToolbarView grapherenceView = null;
	Handler handler;
	private MedlineCategory cat;

	public MedlineNavigationView(UBActivity a, MedlineCategory cat, Handler h) {
		super(a);
		this.setOrientation(LinearLayout.VERTICAL);
		this.cat = cat;
		this.handler = h;
		LayoutInflater inflater = a.getLayoutInflater();
		RelativeLayout rl = (RelativeLayout)inflater.inflate(R.layout.web_nav_header_rl, null);

		this.addView(rl);
		this.flipper = new ViewFlipper(this.getContext());
		this.addView(this.flipper);

		this.backButton = (Button)rl.findViewById(R.id.back_b);
		this.forwardButton = (Button)rl.findViewById(R.id.forward_b);
		this.titleView = (TextView)rl.findViewById(R.id.web_title_tv);
		this.graphHeaderView = (ImageView)rl.findViewById(R.id.grapherence_header_iv);
		this.doneButton= (Button)rl.findViewById(R.id.done_b);
		this.backButton.setOnClickListener(new BackButtonListener(this));
		this.forwardButton.setOnClickListener(new ForwardButtonListener(this));
		if(cat.isNavigationHidden()) {
			this.backButton.setVisibility(View.GONE);
			this.forwardButton.setVisibility(View.GONE);
		}
		this.updateButtons();
	}

	final void goForward() {
		// Moves only when a later page exists; the left-slide animations are set before showNext
		// so that they apply to this step.
		if (this.position < this.flipper.getChildCount() - 1) {
			this.flipper.setInAnimation(AnimationUtils.loadAnimation(this.getContext(),
					R.anim.slideleftin));
			this.flipper.setOutAnimation(AnimationUtils.loadAnimation(this.getContext(),
					R.anim.slideleftout));
			++this.position;
			this.flipper.showNext();
			this.updateButtons();
		}
	}
	
	private void updateButtons() {
		this.backButton.setEnabled(this.position > 0);
		// Forward needs a page after the current one. With no pages, position is -1 and both
		// buttons are disabled.
		this.forwardButton.setEnabled(this.position >= 0 && this.position < this.flipper.getChildCount() - 1);
		String title = (String)this.titles.get(this.position);
		// If no title is recorded for this position, the header stays as it is.
		if (title != null) {
			this.setHeaderTitle(title);
		}
	}

	private void setHeaderTitle(String title) {
		if(title.equals(MedlineNavigationView.GRAPH_TITLE)) {
			this.titleView.setVisibility(View.GONE);
			this.graphHeaderView.setVisibility(View.VISIBLE);
		}
		else {
			this.titleView.setVisibility(View.VISIBLE);
			this.graphHeaderView.setVisibility(View.GONE);
			this.titleView.setText(title);
		}
	}

	public boolean isGraphUrl(String url) {
		return url.contains(".svg") || url.startsWith("viewdb://grapherence");
	}

	static final String GRAPH_TITLE = "GRAPH_TITLE";
	
	/**
	 * Called when a page finishes loading; the title is stored under whatever position is current
	 * at that moment.
	 */
	public void recordTitle(String title) {
		if(title != null) {
			this.setHeaderTitle(title);
			this.titles.put(this.position, title);
		}
	}

	public void navigateTo(UBActivity a, String url) {
		// Each page gets its own link callback, which routes clicked links back into this view or
		// out of the app.
		Handler msgHandler = new Handler(new MedlineLinkCallback(this, a));
		RelativeLayout toAdd;
		if(isGraphUrl(url)) {
			// Only the newest graph page is kept here, for use by reloadGraph.
			this.grapherenceView = new MedlineToolbarView(a, this.cat, url, msgHandler,
					a.isTablet() ? R.layout.grapherence_rl_tab:R.layout.grapherence_rl, this);
			toAdd = this.grapherenceView.getContainer();
		}
		else {
			toAdd = new MedlinePage(a, this.cat, url, msgHandler, R.layout.web_rl, this).getContainer();
		}
		// Drops forward history. Example: with position 1 and four children, indices 3 and 2 are
		// removed, the new page becomes index 2, and goForward shows it.
		while (this.flipper.getChildCount() > this.position + 1) {
			this.flipper.removeViewAt(this.flipper.getChildCount() - 1);
		}
		this.flipper.addView(toAdd);
		if(this.position >= 0) {
			this.goForward();
		}
		else {
			// First page: the flipper already shows its first child, so the position is set
			// without any animation.
			this.position = 0;
		}
	}
	
	public boolean canGoBack() {
		return this.position > 0;
	}

	public void goBack() {
		if (this.position > 0) {
			this.flipper.setInAnimation(AnimationUtils.loadAnimation(
					this.getContext(), R.anim.sliderightin));
			this.flipper.setOutAnimation(AnimationUtils.loadAnimation(
					this.getContext(), R.anim.sliderightout));
			--this.position;
			this.flipper.showPrevious();
			// Relies on every page container holding a WebView with id wv; the page the user
			// returns to is reloaded each time.
			RelativeLayout rl = (RelativeLayout) this.flipper.getCurrentView();
			WebView wv = (WebView) rl.findViewById(R.id.wv);
			wv.reload();
			this.updateButtons();
		}
	}

	public void reloadGraph() {
		// Refreshes only while the graph image header is shown, that is, while the current title
		// is the graph sentinel.
		if(this.grapherenceView != null && this.graphHeaderView.getVisibility() == View.VISIBLE) {
			this.grapherenceView.refreshThumbContent();
		}
	}

	public void setDoneButtonListener(android.view.View.OnClickListener l) {
		this.doneButton.setOnClickListener(l);		
	}
}

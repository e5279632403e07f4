package com.quanetix.android.ubapl.view;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanetix.android.ubapl.R;
import com.quanetix.android.ubapl.UBActivity;
import com.quanetix.android.ubapl.utility.AppSettings;

//--------------------------------------------------------------
//--------------------------------------------------------------
public class FavsHistoryHeader extends RelativeLayout {

    //--------------------------------------------------------------
    //--------------------------------------------------------------
	public FavsHistoryHeader(final UBActivity activity, final LayoutInflater li, final Handler selectionHandler,
			final Handler recordHandler, final int bgResId) {

		// Tab header for favorites, history and notes, with a marker under the selected tab.
		// Favorites is selected at start.
		super(activity);

		// ViewGroups skip draw() by default; without this the marker would never be painted.
		this.setWillNotDraw(false);
		this.selectionHandler = selectionHandler;

		final int layoutId =
			(activity.isTablet() ? R.layout.favs_history_header_rl_tab : R.layout.favs_history_header_ll);
		final ViewGroup vg = (ViewGroup)li.inflate(layoutId, null);
		vg.setBackgroundResource(bgResId);
		this.addView(vg, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		//---------------------------------
		// favorites tab
		//---------------------------------
		final LinearLayout llLabel = (LinearLayout)vg.findViewById(R.id.favs_header_ll);
		this.favsIcon = (ImageView) llLabel.findViewById(R.id.favs_iv);
		this.favsLabel = (TextView) llLabel.findViewById(R.id.favs_tv);

        final String cid = AppSettings.getCreatorId(activity);
		// The label depends on the creator id "CQfd". cid must not be null, or equals throws.
		this.favsLabel.setText(cid.equals("CQfd") ?
                R.string.favorites_cqfd : R.string.favorites_default);

		llLabel.setOnClickListener( new FavsTabClickListener(this) );

		//---------------------------------
		// history tab
		//---------------------------------
		final LinearLayout llLabel2 = (LinearLayout)vg.findViewById(R.id.history_header_ll);
		this.historyIcon = (ImageView) llLabel2.findViewById(R.id.history_iv);
		this.historyLabel = (TextView) llLabel2.findViewById(R.id.history_tv);

		llLabel2.setOnClickListener( new HistoryTabClickListener(this) );

		//---------------------------------
		// notes tab
		//---------------------------------
		final LinearLayout llLabel3 = (LinearLayout)vg.findViewById(R.id.notes_header_ll);
		this.notesIcon = (ImageView) llLabel3.findViewById(R.id.notes_iv);
		this.notesLabel = (TextView) llLabel3.findViewById(R.id.notes_tv);

		llLabel3.setOnClickListener( new NotesTabClickListener(this) );

		// hide the notes tab when notes are not enabled.
		if ( ! UBActivity.isNotifSupported() ) {
			llLabel3.setVisibility(View.GONE);
		}

		//---------------------------------
		// Init graphics to start state and animation components for
		//   tab switch.
		//---------------------------------
		this.animHandler = new Handler();
		this.markerDrawable = activity.getResources().getDrawable(R.drawable.favs_history_marker);
		// The marker is drawn at its intrinsic size, in pixels.
		this.markerWidth = this.markerDrawable.getIntrinsicWidth();
		this.markerHeight = this.markerDrawable.getIntrinsicHeight();

        final int screenWidth = FavsHistoryBase.getScreenWidth(activity);
        // Both paddings are 0, so this equals the screen width. Phones use the display width
        // instead.
        final int contentWidthLocal = screenWidth - this.leftPadding - this.rightPadding;
        this.contentWidth = ! activity.isTablet() ?
                UBActivity.getDisplayMetrics(activity).widthPixels : contentWidthLocal;

		// The marker starts under favorites, matching the initial favsSelected.
		this.markerX = this.getFavsMarkerX();
		this.marker = new MarkerAnimator(this, this.markerX);

		this.favsIcon.setImageResource(R.drawable.favs_highlighted);
		this.favsLabel.setTextColor(FavsHistoryBase.selectedTextColor);

		this.historyIcon.setImageResource(R.drawable.history_normal);
		this.historyLabel.setTextColor(FavsHistoryBase.normalTextColor);

		this.notesIcon.setImageResource(R.drawable.notes_normal);
		this.notesLabel.setTextColor(FavsHistoryBase.normalTextColor);

	}

	//--------------------------------------------------------------
	//--------------------------------------------------------------
	boolean favsSelected = true;
	boolean notesSelected = false;

	private int leftPadding = 0;
	private int rightPadding = 0;

	/**
	 * -1 until the first draw. markerY is fixed from that height, so later height changes do not
	 * move it.
	 */
	private int measuredHeight = -1;
	private int contentWidth;
	private int markerX;
	private int markerY;

	private MarkerAnimator marker = null;

	/**
	 * Marker centres are percentages of contentWidth. With notes, favorites is 15, notes 50 and
	 * history 85; without notes, favorites is 25 and history 75.
	 */
	private final int favsPercent = (UBActivity.isNotifSupported() ? 15 : 25);
	private final int historyPercent = (UBActivity.isNotifSupported() ? 85 : 75);
	private final int notesPercent = 50;

	private ImageView favsIcon;
	private TextView favsLabel;

	private ImageView historyIcon;
	private TextView historyLabel;

	private ImageView notesIcon;
	private TextView notesLabel;

	private Handler animHandler;
	private Handler selectionHandler;

	private Drawable markerDrawable;
	private int markerWidth;
	private int markerHeight;

	//--------------------------------------------------------------
	//--------------------------------------------------------------
	private int getFavsMarkerX() {
		// Example: contentWidth 1000 and markerWidth 40 give 0 + 150 - 20 = 130.
		return this.leftPadding + (this.favsPercent * this.contentWidth / 100) - (this.markerWidth / 2);
	}

	//--------------------------------------------------------------
	//--------------------------------------------------------------
	private int getHistoryMarkerX() {
		return this.leftPadding + (this.historyPercent * this.contentWidth / 100) - (this.markerWidth / 2);
	}

	//--------------------------------------------------------------
	//--------------------------------------------------------------
	private int getNotesMarkerX() {
		return this.leftPadding + ((this.notesPercent * this.contentWidth) / 100) - (this.markerWidth / 2);
	}

	//--------------------------------------------------------------
	//--------------------------------------------------------------
	public void setContentWidth(final int width) {
		this.contentWidth = width;
		// Retargets from the current x to the selected tab's new position. No run is posted, so an
		// idle marker jumps there on the next draw.
		this.marker.setRange(
				this.markerX,
				this.favsSelected ? this.getFavsMarkerX()
						: this.notesSelected ? this.getNotesMarkerX() : this.getHistoryMarkerX());
		this.invalidate();
	}

	//--------------------------------------------------------------
	//--------------------------------------------------------------
	public void draw(final Canvas canvas) {
		super.draw(canvas);
		if ( this.measuredHeight == -1 ) {
			this.measuredHeight = this.getHeight();
			this.markerY = this.measuredHeight - this.markerHeight;
		}
		// While the animator runs, each draw requests another frame until its 300 ms are over.
		this.markerX = this.marker.currentX();
		this.markerDrawable.setBounds(
				this.markerX, this.markerY, this.markerX + this.markerWidth, this.markerY + this.markerHeight);
		this.markerDrawable.draw(canvas);
		if ( this.marker.isRunning() ){
			this.invalidate();
		}
	}

	//--------------------------------------------------------------
	//--------------------------------------------------------------
	public void selectFavs() {
		// Removes a pending start before posting a new one. If a slide is already running, run()
		// keeps its start time, so the new range uses the rest of the old 300 ms.
		this.animHandler.removeCallbacks(this.marker);
		this.marker.setRange(this.markerX, this.getFavsMarkerX());
		this.animHandler.post(this.marker);

		this.favsIcon.setImageResource(R.drawable.favs_highlighted);
		this.favsLabel.setTextColor(FavsHistoryBase.selectedTextColor);

		this.historyIcon.setImageResource(R.drawable.history_normal);
		this.historyLabel.setTextColor(FavsHistoryBase.normalTextColor);

		this.notesIcon.setImageResource(R.drawable.notes_normal);
		this.notesLabel.setTextColor(FavsHistoryBase.normalTextColor);

		// arg1 is 1 for favorites, 2 for history and 3 for notes. A null handler skips the
		// notification.
		if ( this.selectionHandler != null ) {
			final Message m = new Message();
			m.arg1 = 1;
			this.selectionHandler.sendMessage(m);
		}

		this.notesSelected = false;
		this.favsSelected = true;
	}

	//--------------------------------------------------------------
	//--------------------------------------------------------------
	public void selectHistory() {
		this.animHandler.removeCallbacks(this.marker);
		this.marker.setRange(this.markerX, this.getHistoryMarkerX());
		this.animHandler.post(this.marker);

		this.favsIcon.setImageResource(R.drawable.favs_normal);
		this.favsLabel.setTextColor(FavsHistoryBase.normalTextColor);

		this.historyIcon.setImageResource(R.drawable.history_highlighted);
		this.historyLabel.setTextColor(FavsHistoryBase.selectedTextColor);

		this.notesIcon.setImageResource(R.drawable.notes_normal);
		this.notesLabel.setTextColor(FavsHistoryBase.normalTextColor);

		if ( this.selectionHandler != null ) {
			final Message m = new Message();
			m.arg1 = 2;
			this.selectionHandler.sendMessage(m);
		}

		// Both flags false is the encoding for history selected.
		this.notesSelected = false;
		this.favsSelected = false;
	}

	//--------------------------------------------------------------
	//--------------------------------------------------------------
	public void selectNotes() {

		this.animHandler.removeCallbacks(this.marker);
		this.marker.setRange(this.markerX, this.getNotesMarkerX());
		this.animHandler.post(this.marker);

		this.favsIcon.setImageResource(R.drawable.favs_normal);
		this.favsLabel.setTextColor(FavsHistoryBase.normalTextColor);

		this.historyIcon.setImageResource(R.drawable.history_normal);
		this.historyLabel.setTextColor(FavsHistoryBase.normalTextColor);

		this.notesIcon.setImageResource(R.drawable.notes_highlighted);
		this.notesLabel.setTextColor(FavsHistoryBase.selectedTextColor);

		if ( this.selectionHandler != null ) {
			final Message message = new Message();
			message.arg1 = 3;
			this.selectionHandler.sendMessage(message);
		}

		this.favsSelected = false;
		this.notesSelected = true;
	}

}

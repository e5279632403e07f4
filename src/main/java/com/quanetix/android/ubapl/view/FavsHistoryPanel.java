package com.quanetix.android.ubapl.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanetix.android.ubapl.R;
import com.quanetix.android.ubapl.UBActivity;
import com.quanetix.android.ubapl.record.HistoryStore;
import com.quanetix.android.ubapl.record.RecordListModel;

import java.util.HashMap;

//--------------------------------------------------------------
//--------------------------------------------------------------
public class FavsHistoryPanel extends FavsHistoryBase {

    //--------------------------------------------------------------
    //--------------------------------------------------------------
    public FavsHistoryPanel(final UBActivity uba, final RelativeLayout rl,
                            final HashMap<PanelAction, Handler> handlerMap) {

        // Favorites/history panel using the header, body and footer backgrounds.
        super(uba, rl, handlerMap,
				R.drawable.bg_favs_history_header,
                R.drawable.bg_favs_history_body,
                R.drawable.bg_favs_history_footer);

    }

    //--------------------------------------------------------------
    //--------------------------------------------------------------
	public void setup(final UBActivity uba, final ListSource selectListSource) {
		// Same as the three-argument setup with preserveSelectedFormat false.
		this.setup(uba, selectListSource, false);
	}

    //--------------------------------------------------------------
    //--------------------------------------------------------------
    @Override
    public void setup(final UBActivity uba, final ListSource selectListSource,
                      final boolean preserveSelectedFormat) {

        // Base setup runs first, and the button rows are rebuilt after it.
        super.setup(uba, selectListSource, preserveSelectedFormat);

        final Handler viewAllHandler = this.handlerMap.get(PanelAction.view_all);

        final RelativeLayout bottomButtonsRL = (RelativeLayout) this.favsView.findViewById(R.id.bottom_buttons_rl);
        // Cleared first so repeated setup calls do not stack buttons.
        bottomButtonsRL.removeAllViews();

        final RecordListModel rlm = new RecordListModel(uba);
        // "View all" is offered only when there is at least one favorite record.
        if ( rlm.size() > 0 ) {
            bottomButtonsRL.setGravity(Gravity.RIGHT);
            final TextView viewAllTV =
                    (TextView) uba.getLayoutInflater().inflate(R.layout.favs_history_button_tv, null);
            viewAllTV.setTextColor(FavsHistoryBase.normalTextColor);
            viewAllTV.setText(R.string.view_all);

            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.rightMargin = 10;
            bottomButtonsRL.addView(viewAllTV, params);

            // Click and touch both send to this handler; its callback forwards
            // ListSource.favorites to the view_all handler. handlerMap needs a view_all entry, or
            // that forward fails.
            final Handler handler = new Handler(new ViewAllFavsCallback(this, viewAllHandler));
            viewAllTV.setOnClickListener(new ViewAllFavsClickListener(this, handler));
            viewAllTV.setOnTouchListener(FavsHistoryBase.createTouchListener(handler));
        }

        final ListView favs_lv = (ListView) this.favsView.findViewById(R.id.records_lv);
        // Each list gets a 1 px opaque light grey divider.
        favs_lv.setDivider(new ColorDrawable(Color.argb(255, 192, 192, 192)));
        favs_lv.setDividerHeight(1);

        final RelativeLayout historyBottomButtonsRL = (RelativeLayout) this.historyView.findViewById(R.id.bottom_buttons_rl);
        historyBottomButtonsRL.removeAllViews();

        final HistoryStore hs = new HistoryStore(uba);
        // The history button appears only when the store holds entries.
        if ( hs.size() > 0 ) {
            historyBottomButtonsRL.setGravity(Gravity.RIGHT);
            final TextView viewAllTV2 =
                    (TextView) uba.getLayoutInflater().inflate(R.layout.favs_history_button_tv, null);
            viewAllTV2.setTextColor(FavsHistoryBase.normalTextColor);
            viewAllTV2.setText(R.string.view_all);

            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.rightMargin = 10;
            historyBottomButtonsRL.addView(viewAllTV2, params);

            final Handler handler = new Handler(new ViewAllHistoryCallback(this, viewAllHandler));
            viewAllTV2.setOnClickListener(new ViewAllHistoryClickListener(this, handler));
            viewAllTV2.setOnTouchListener(FavsHistoryBase.createTouchListener(handler));
        }

        final ListView history_lv2 = (ListView) this.historyView.findViewById(R.id.records_lv);
        history_lv2.setDivider(new ColorDrawable(Color.argb(255, 192, 192, 192)));
        history_lv2.setDividerHeight(1);

        final RelativeLayout notesBottomButtonsRL = (RelativeLayout) this.notesView.findViewById(R.id.bottom_buttons_rl);
        notesBottomButtonsRL.removeAllViews();

        // The notes button appears only when the notes adapter has items.
        if ( this.notesAdapter.getCount() > 0 ) {
            notesBottomButtonsRL.setGravity(Gravity.RIGHT);
            final TextView viewAllTV3 =
                    (TextView) uba.getLayoutInflater().inflate(R.layout.favs_history_button_tv, null);
            viewAllTV3.setTextColor(FavsHistoryBase.normalTextColor);
            viewAllTV3.setText(R.string.view_all);

            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.rightMargin = 10;
            notesBottomButtonsRL.addView(viewAllTV3, params);

            final Handler handler = new Handler(new ProgressReporter(this, viewAllHandler));
            viewAllTV3.setOnClickListener(new ViewAllNotesClickListener(this, handler));
            viewAllTV3.setOnTouchListener(FavsHistoryBase.createTouchListener(handler));
        }

        final ListView notes_lv = (ListView) this.notesView.findViewById(R.id.records_lv);
        notes_lv.setDivider(new ColorDrawable(Color.argb(255, 192, 192, 192)));
        notes_lv.setDividerHeight(1);

    }

}

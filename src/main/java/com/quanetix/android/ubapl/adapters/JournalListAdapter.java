/*
 * Shows the journals that the JournalCategory loads into a vector, below a banner row at position
 * 0. List position p shows journal p-1, so the count is one more than the number of journals. The
 * row whose position equals the selected position is drawn highlighted, and getView recomputes
 * that on each call.
 */
package com.quanetix.android.ubapl.adapters;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanetix.android.ubapl.R;
import com.quanetix.android.ubapl.UBActivity;
import com.quanetix.android.ubapl.category.JournalCategory;
import com.quanetix.android.ubapl.record.Journal;

import java.util.Vector;

public class JournalListAdapter extends LayoutInflatingAdapter {

    private Vector journals = new Vector();
    private UBActivity activity;
    private JournalCategory journalCategory;
    /**
     * -1 matches no row, so nothing starts highlighted.
     */
    private int selectedPosition=-1;

    public JournalListAdapter(UBActivity a, JournalCategory journalCategory) {
        activity = a;
        this.journalCategory = journalCategory;
        journalCategory.loadJournals(a, journals);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Does not notify the list; the highlight changes only when rows are next drawn.
     */
    public void setSelectedPosition(int p) {
        selectedPosition = p;
    }

    @Override
    public int getCount() {
        // Add 1 for the title banner row
        return journals.size()+1; 
    }

    @Override
    public Object getItem(int position) {
        // Position 0 is the banner and has no journal; it maps to index -1, so callers must not
        // ask for it.
        return journals.get(position-1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RelativeLayout rl = inflateRelativeLayout(activity, convertView, R.layout.index_node_list_item_rl);
        LinearLayout llStd = (LinearLayout)rl.findViewById(R.id.list_item_ll);
        LinearLayout llBanner = (LinearLayout)rl.findViewById(R.id.banner_ll);
        FrameLayout fl = (FrameLayout)llBanner.findViewById(R.id.banner_fl);
        // Handle the banner
        if (position==0) {
            llStd.setVisibility(View.GONE);
            // If we're on a phone in landscape mode, don't display the banner, since
            // there's not much room to work with.
            if (!activity.isTablet() && UBActivity.isLandscape(activity)) {
                llBanner.setVisibility(View.GONE);
            }
            else {
                llBanner.setVisibility(View.VISIBLE);
                journalCategory.loadBanner(activity, fl);
            }
        }
        else {
            Journal journal = (Journal)getItem(position); 
            llStd.setVisibility(View.VISIBLE);
            // Both sections get an explicit visibility because a recycled view may have been the
            // banner row.
            llBanner.setVisibility(View.GONE);

            // Set the background color, text color
            llStd.setBackgroundResource(
                    (position==selectedPosition)?
                    R.drawable.list_selector_selected_grad:
                    R.drawable.list_selector_normal_grad);
            TextView tv = (TextView)llStd.findViewById(R.id.index_list_item_tv);
            tv.setTextColor((position==selectedPosition)?Color.WHITE:Color.BLACK);

            tv.setText(journal.getTitle(activity));

            // Every journal uses the plain file icon.
            ImageView iv = (ImageView)llStd.findViewById(R.id.index_list_item_iv);
            iv.setImageResource(R.drawable.index_file);
        }

        return rl;
    }

    @Override
    public boolean isEnabled(int position) {
        // The banner row cannot be clicked, which is why areAllItemsEnabled reports false.
        return position>0;
    }

}

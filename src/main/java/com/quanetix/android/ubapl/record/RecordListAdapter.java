/*
 * Shows the combined list of favorite records and saved medline items from a RecordListModel. The
 * adapter keeps the model's entry list, and refresh reloads the model and takes its new list. Each
 * row shows either the record's category icon or a medline search or citation icon, hiding the
 * other image, plus the entry title.
 */
package com.quanetix.android.ubapl.record;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanetix.android.ubapl.R;
import com.quanetix.android.ubapl.UBActivity;
import com.quanetix.android.ubapl.cache.IconCache;
import com.quanetix.android.ubapl.medline.FavoriteAction;
import com.quanetix.android.ubapl.medline.MedlineDBSavable;
import com.quanetix.android.ubapl.adapters.LayoutInflatingAdapter;

import java.util.ArrayList;

/**
 * custom list adapter for record list. Creates list entries for both types of records
 * in the combined list.
 */
public class RecordListAdapter extends LayoutInflatingAdapter {

  private Activity activity;
  private RecordListModel model;
  /**
   * The model's own list until refresh swaps it; positions index into it directly, so getItemId
   * returns the position.
   */
  private ArrayList entries;

  public RecordListAdapter(UBActivity a, RecordListModel m) {
    super();
    this.activity = a;
    this.model = m;

    entries = model.getEntries();
  }

  @Override
  public int getCount() {
    return entries.size();
  }

  @Override
  public Object getItem(int position) {
    return entries.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    RelativeLayout rl = null;
    // Recycled rows keep their old state, so each branch below sets both images' visibility to
    // stop a reused row showing the previous entry's icon.
    if (convertView == null) {
      rl = (RelativeLayout) activity.getLayoutInflater().inflate(
          R.layout.record_list_item_rl, null);
    } else {
      rl = (RelativeLayout) convertView;
    }

    ListEntry entry = (ListEntry) getItem(position);

    Record record = entry.getRecord();
    MedlineDBSavable medline = entry.getMedlineItem();
    if (record != null) {
      ImageView imageView = (ImageView) rl.findViewById(R.id.record_list_item_iv);
      imageView.setVisibility(View.VISIBLE);
      IconCache iconCache = IconCache.getInstance();
      // The icon is chosen from the record's category and loaded through the shared IconCache.
      iconCache.loadForCategory(activity, record.getCategory(activity), imageView, false);
      imageView = (ImageView) rl.findViewById(R.id.medline_list_item_iv);
      imageView.setVisibility(View.GONE);
    } else if (medline != null) {
      ImageView imageView = (ImageView) rl.findViewById(R.id.medline_list_item_iv);
      imageView.setVisibility(View.VISIBLE);
      // Search favorites get the search icon; any other type gets the citation icon.
      if (medline.getType() == FavoriteAction.search) {
        imageView.setImageResource(R.drawable.ic_medline_search);
      } else {
        imageView.setImageResource(R.drawable.ic_medline_citation);
      }
      imageView = (ImageView) rl.findViewById(R.id.record_list_item_iv);
      imageView.setVisibility(View.GONE);
    }
    TextView titleTV = (TextView) rl.findViewById(R.id.record_list_item_tv);
    titleTV.setText(entry.getTitle());

    return rl;
  }

  /**
   * Only replaces the entries; it does not call notifyDataSetChanged itself.
   */
  public void refresh() {
    model.refresh();
    entries = model.getEntries();
  }

}

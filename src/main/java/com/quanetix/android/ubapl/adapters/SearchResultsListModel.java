/*
 * Shows catalog search results as list rows, each with an icon, a title and an optional subtitle.
 * setResults swaps in a new result list and query, and the list view then reads the rows back
 * through getCount, getItem and getView. Each row's icon is the item's own cached image when one
 * loads, otherwise the icon of the category the item belongs to. Where the query occurs in a
 * title, that occurrence gets a yellow highlight.
 */
package com.quanetix.android.ubapl.adapters;

import android.app.Activity;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanetix.android.ubapl.R;
import com.quanetix.android.ubapl.cache.CachedImage;
import com.quanetix.android.ubapl.cache.IconCache;
import com.quanetix.android.ubapl.catalog.CategoryItem;
import com.quanetix.android.ubapl.category.CategoryManager;
import com.quanetix.android.ubapl.data.ContentTemplate;

import java.util.ArrayList;

public class SearchResultsListModel extends LayoutInflatingAdapter {
  private Activity activity;
  /**
   * Always non-null; setResults refills this list in place, so the adapter keeps one list for its
   * whole lifetime.
   */
  private ArrayList results = new ArrayList();
  private CategoryManager categories;
  private String query = null;


  public SearchResultsListModel(Activity activity) {
    this.activity = activity;
    categories = CategoryManager.getInstance(activity);
  }
  public void setResults(ArrayList searchResults, String q) {
    results.clear();
    results.addAll(searchResults);
    // An empty query is stored as null, so getView highlights nothing; for example, "" becomes
    // null and "asp" is kept as it is.
    query = q != null && q.length() == 0 ? null : q;
  }

  @Override
  public int getCount() {
    return results.size();
  }

  @Override
  public Object getItem(int position) {
    // A position past the end is logged and gives null rather than throwing.
    Object item = null;
    if (position >= results.size()) {
      Log.e("ub", "SearchResultsListModel.getItem out of bounds, results.size: " + results.size() +
              " position: " + position);
    } else {
      item = results.get(position);
    }
    return item;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    RelativeLayout row;
    TextView title;
    TextView parentName;
    ImageView iv;
    ImageView backArrowIV;
    ImageView arrow;
    String cat_name;
    CategoryItem catItem = (CategoryItem) getItem(position);

    row = inflateRelativeLayout(activity, convertView,R.layout.search_result_list_item_rl);
    arrow = (ImageView)row.findViewById(R.id.record_list_item_iv_arrow);
    backArrowIV = (ImageView)row.findViewById(R.id.record_list_item_iv_back_arrow);
    iv = (ImageView)row.findViewById(R.id.record_list_item_iv);
    // An id of -1 marks a "back" row, which shows only the back arrow; the icon stays INVISIBLE so
    // it still takes up space and the title stays aligned.
    if (catItem.getId() == -1) {
      backArrowIV.setVisibility(View.VISIBLE);
      arrow.setVisibility(View.GONE);
      iv.setVisibility(View.INVISIBLE);
    } else {
      // Offset-based items get a forward arrow; the others get no arrow at all. Every visibility
      // is set on each branch because a reused row may carry the settings of an earlier item.
      if (catItem.isOffsetBased()) {
        backArrowIV.setVisibility(View.GONE);
        arrow.setVisibility(View.VISIBLE);
        iv.setVisibility(View.VISIBLE);
      } else {
        backArrowIV.setVisibility(View.GONE);
        arrow.setVisibility(View.GONE);
        iv.setVisibility(View.VISIBLE);
      }
    }
    title = (TextView)row.findViewById(R.id.title_tv);
    parentName = (TextView)row.findViewById(R.id.parent_name_tv);

    boolean imageShownWithNewContint = false;
    if (catItem.hasCode()) {
      // try to load the item's own icon; if one is found it is shown in the icon view.
      CachedImage image = ContentTemplate.load(activity,0).
          loadImage(activity, "cat", ""+catItem.getGroup(),
              catItem.getDisplayCode(),null);
      // The flag is true only when an image was found and showIn reports that it was displayed.
      imageShownWithNewContint = (image != null && (image.showIn(iv)));
    }

    // if the item's own icon was not found use the icon of the
    // category that it was found in.
    if (!imageShownWithNewContint) {
      // Fallback: the icon is looked up by the name of the item's group category.
      cat_name = categories.getCategoryName(catItem.getGroup());
      IconCache.getInstance().loadForName(activity, cat_name, iv, false);
    }

    String title_str = catItem.getName();
    boolean isSet = false;
    if (query != null) {
        // The match ignores case, and only the first occurrence counts; for the title "Aspirin
        // Tablets" and the query "tab", qStart is 8 and characters 8 to 11 are highlighted.
        int qStart = title_str.toLowerCase().indexOf(query.toLowerCase());
        if (qStart >= 0) {
          Spannable nameSpan = Spannable.Factory.getInstance().newSpannable(title_str);
          // 0xFFFFFF00 is opaque yellow in ARGB; the span ends at qStart plus the query length.
          nameSpan.setSpan(new BackgroundColorSpan(0xFFFFFF00), qStart,query.length() + qStart,
                  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
          title.setText(nameSpan, TextView.BufferType.SPANNABLE);
          isSet = true;
        }
    }
    if (!isSet) {
      // Plain text is set when there is no match, so a reused row does not keep an old highlight.
      title.setText(title_str);
    }
    String parentName_str = catItem.getSubtitle();
    // A null subtitle hides the second line with GONE, so it takes up no room.
    if (parentName_str != null) {
      parentName.setVisibility(View.VISIBLE);
      parentName.setText(parentName_str);
    } else {
      parentName.setVisibility(View.GONE);
    }

    return (row);
  }
}

/*
 * Supplies the rows of a category filter list for a search panel: an "All" row followed by the
 * given categories, each showing a name, an icon and a checkmark. getView reads the checkmark
 * state from the panel's selectedCategories map each time it runs, so redrawing the list after a
 * selection change updates the marks.
 */
package com.quanetix.android.ubapl.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanetix.android.ubapl.R;
import com.quanetix.android.ubapl.adapters.LayoutInflatingAdapter;
import com.quanetix.android.ubapl.cache.IconCache;

import java.util.Set;
import java.util.Vector;

class CategoryFilterAdapter extends LayoutInflatingAdapter
{
    /**
     * Starts empty, so a null category set gives a list with no rows, not even "All".
     */
    private Vector items = new Vector();
    private Activity activity;
    final SearchView panel;

    public CategoryFilterAdapter(SearchView panel, Activity a, Set c)
    {
        super();
        this.panel = panel;

        activity = a;
        if(c != null)
        {
            items = new Vector(c);
            // For a set {A, B} the rows become "All", then A and B in the set's iteration order;
            // whenever a set is given, position 0 is "All".
            items.insertElementAt("All", 0);
        }
    }

    public int getCount()
    {
        return items.size();
    }

    public Object getItem(int position)
    {
        return items.get(position);
    }

    public long getItemId(int position)
    {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        RelativeLayout itemView = (RelativeLayout)convertView;

        // A recycled row is reused; only a null convertView inflates a new layout.
        if(itemView == null)
        {
            itemView = (RelativeLayout)activity.getLayoutInflater().
                    inflate(R.layout.csi_list_item, null);
        }

        TextView tv = (TextView)itemView.findViewById(R.id.list_item_text);

        String category = (String)getItem(position);

        tv.setText(category);
        tv.setTextSize(14);

        ImageView iv = (ImageView)itemView.findViewById(R.id.list_item_image);
        // The "All" row gets a fixed icon; other rows load their icon by category name through the
        // icon cache.
        if(position == 0) iv.setImageResource(R.drawable.ic_launcher);
        else
        {
            IconCache.getInstance().loadForName(activity, category, iv, false);
        }

        ImageView checkmark = (ImageView)itemView.
                findViewById(R.id.checkmark_iv);

        // "All" is checked only when nothing is selected; any other row is checked when its name
        // is a key in the selection map.
        boolean isActive = ((position == 0 && panel.selectedCategories.size() == 0) ||
                (position > 0 && panel.selectedCategories.containsKey(category)));

        checkmark.setVisibility((isActive ? View.VISIBLE : View.GONE));

        return itemView;
    }
}

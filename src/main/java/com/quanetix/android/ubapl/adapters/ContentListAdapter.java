package com.quanetix.android.ubapl.adapters;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanetix.android.ubapl.R;
import com.quanetix.android.ubapl.UBActivity;
import com.quanetix.android.ubapl.catalog.CategoryItem;
import com.quanetix.android.ubapl.catalog.CategorySource;
import com.quanetix.android.ubapl.category.ContentCategory;

import java.util.Stack;

/**
 * The entries of one folder of a book's index. The folder opened from the root
 * index is set with setRootEntry; pushLevel opens a sub-folder, popLevel goes back.
 */
public class ContentListAdapter extends LayoutInflatingAdapter {

    private UBActivity activity;
    private CategorySource source = null;
    private Stack<CategorySource> parents = new Stack<CategorySource>();
    private int selectedPosition = -1;

    public ContentListAdapter(UBActivity activity, ContentCategory category) {
        this.activity = activity;
    }

    public void setRootEntry(CategorySource root) {
        parents.clear();
        source = root;
        selectedPosition = -1;
    }

    public void pushLevel(CategoryItem item) {
        parents.push(source);
        source = source.getChildSource(item, source.getCategoryId());
        selectedPosition = -1;
    }

    public void popLevel() {
        if (!parents.isEmpty())
            source = parents.pop();
        selectedPosition = -1;
    }

    public boolean isSorted() {
        return source != null && source.isAlphabetical();
    }

    public int indexOfPrefix(String prefix) {
        return source.indexOf(prefix);
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public int getCount() {
        return source == null ? 0 : source.getSize();
    }

    @Override
    public Object getItem(int position) {
        return source.getCategoryAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RelativeLayout rl = inflateRelativeLayout(activity, convertView, R.layout.index_node_list_item_rl);
        LinearLayout ll = (LinearLayout)rl.findViewById(R.id.list_item_ll);
        TextView tv = (TextView)rl.findViewById(R.id.index_list_item_tv);
        ImageView iv = (ImageView)rl.findViewById(R.id.index_list_item_iv);

        CategoryItem item = (CategoryItem)getItem(position);
        tv.setText(item == null ? "" : item.getName());
        iv.setImageResource(item != null && item.isOffsetBased() ? R.drawable.index_expand : R.drawable.index_file);

        // the topic on show is highlighted
        boolean selected = (position == selectedPosition);
        ll.setBackgroundColor(selected ? Color.LTGRAY : Color.TRANSPARENT);
        return rl;
    }
}

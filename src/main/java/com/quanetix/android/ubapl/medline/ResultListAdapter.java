/*
 * Feeds a ListView from a list of TextEntry objects. Each row is inflated from list_text_view, and
 * the entry's text is put into its tv view. A convertView handed back by the ListView is reused,
 * and only its text is replaced.
 */
package com.quanetix.android.ubapl.medline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quanetix.android.ubapl.R;

import java.util.ArrayList;

public class ResultListAdapter extends BaseAdapter
{
    private Context context;
    /**
     * getView casts each element to TextEntry, so the list must hold only TextEntry objects or a
     * ClassCastException follows.
     */
    ArrayList items;

    ResultListAdapter(Context context, ListView listView, ArrayList items)
    {
        this.items = items;
        this.context = context;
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
        // Every row reports id 0, so ids passed to item listeners cannot tell rows apart; use the
        // position instead.
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        LinearLayout listItem = (LinearLayout) convertView;
        // Inflation happens only when there is no recycled row, so a recycled row must come from
        // this same layout.
        if (convertView == null) listItem = (LinearLayout) LayoutInflater.from(context)
            .inflate(R.layout.list_text_view, null);
        TextEntry item = (TextEntry) items.get(position);
        TextView tv = (TextView) listItem.findViewById(R.id.tv);
        tv.setText(item.getText());
        return listItem;
    }
}

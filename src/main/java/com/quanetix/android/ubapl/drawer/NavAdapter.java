package com.quanetix.android.ubapl.drawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanetix.android.ubapl.R;

import java.util.ArrayList;

/**
 * <p/>
 * Nav Adapter
 */
public class NavAdapter extends BaseAdapter {


	private Context context;
	/**
	 * Every element must be a NavItem, because getView and isEnabled cast to it.
	 */
	private ArrayList items;

	public NavAdapter(Context context, ArrayList items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id.
		return position;
	}

	// 2 types of view will be inflated in this adapter: items and headers.


	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// a fresh view every time, since items and headers use different layouts
		view = isEnabled(position) ? inflater.inflate(R.layout.drawer_item, null) : inflater.inflate(R.layout.drawer_item_header, null);
		ImageView icon = ((ImageView) view.findViewById(R.id.icon));
		icon.setImageResource(((NavItem) items.get(position)).getIcon());
        // Headers keep no icon, so their icon view is removed from the layout.
        if (!isEnabled(position)) {
            icon.setVisibility(View.GONE);
        }

		TextView title  = ((TextView) view.findViewById(R.id.title));
		TextView count  = ((TextView) view.findViewById(R.id.counter));
		title.setText(((NavItem) items.get(position)).getTitle());

		if (((NavItem) items.get(position)).isCounterVisible()) {
			count.setText(((NavItem) items.get(position)).getCounterText());
		} else {
			// A hidden counter takes no space in the row.
			count.setVisibility(View.GONE);
		}
		return view;
	}


	/**
	 * boolean returned by this method determines type of view to be inflated.
	 */
	@Override
	public boolean isEnabled(int position) {
		// Headers are disabled, which makes them unclickable in the ListView and gives them the
		// header layout in getView.
		return ((((NavItem) items.get(position)).getType() == NavItemType.HEADER) ? false : true);
	}
}

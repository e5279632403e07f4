/*
 * Fixed two-row adapter for the favorites sort dialog: position 1 reads as the title option, and
 * every other position, including 0, reads as date added.
 */
package com.quanetix.android.ubapl.medline;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quanetix.android.ubapl.R;

class SortDialogAdapter extends BaseAdapter {
	final SortDialogClickListener dialogListener;
	
	SortDialogAdapter(final SortDialogClickListener dialogListener) { this.dialogListener = dialogListener; }
	@Override
	public int getCount() { return 2; }
	
	@Override
	public Object getItem(int position) {
		String selection = null;
		switch(position) {
			case 1:
				selection = dialogListener.activity.getString(R.string.title);
				break;
			default:
				selection = dialogListener.activity.getString(R.string.date_added);
				break;
		}
		// Each call returns a fresh String copy of the resource text.
		return new String(selection);
	}

	@Override
	public long getItemId(int position) { return position; }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View retVal = null;
		TextView tv;
		// Reuses the recycled row when the list passes one, otherwise inflates a new one with the
		// listener's inflater; in both cases the text comes from getItem.
		if (convertView == null) {
			tv = (TextView)dialogListener.inflater.inflate(R.layout.medl_spinner_item, null);
		} else {
			tv = (TextView)convertView;
		}
		tv.setText((String)getItem(position));
		retVal = tv;
		return retVal;
	}
}

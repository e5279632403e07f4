/*
 * Lists a spinner's options in its picker dialog, marking the row whose position equals the
 * spinner's selectedIndex with the highlight colors; other rows get a transparent background and
 * the plain text color.
 */
package com.quanetix.android.ubapl.medline;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quanetix.android.ubapl.R;

class SpinnerDialogAdapter extends BaseAdapter {
	final SpinnerDialogClickListener dialogListener;
	
	SpinnerDialogAdapter(final SpinnerDialogClickListener dialogListener) { this.dialogListener = dialogListener; }
	@Override
	public int getCount() { return dialogListener.options.size(); }

	@Override
	public Object getItem(int position) { return dialogListener.options.get(position); }

	@Override
	public long getItemId(int position) { return position; }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv;
		if (convertView == null) {
			tv = (TextView)dialogListener.activity.getLayoutInflater().inflate(R.layout.medl_spinner_item, null);
		} else {
			tv = (TextView)convertView;
		}
		tv.setText((String)getItem(position));
		// Both branches set both colors because rows are recycled; a reused highlighted row would
		// otherwise keep its highlight. A selectedIndex of -1, meaning nothing chosen, matches no
		// row.
		if(dialogListener.spinner.selectedIndex == position) {
			tv.setBackgroundColor(0xFF1933A4);
			tv.setTextColor(0xFFFFFFFF);
		} else {
			tv.setBackgroundColor(Color.TRANSPARENT);
			tv.setTextColor(0xFF000000);
		}
		return tv;
	}
}

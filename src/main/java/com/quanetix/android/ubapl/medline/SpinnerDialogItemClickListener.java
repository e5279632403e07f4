/*
 * Applies a tapped option to the spinner: it sets the query value and the name by position,
 * records selectedIndex, updates the shown text, tells the handler if there is one, then dismisses
 * the dialog.
 */
package com.quanetix.android.ubapl.medline;

import android.app.Dialog;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.quanetix.android.ubapl.R;

class SpinnerDialogItemClickListener implements AdapterView.OnItemClickListener {
	final SpinnerDialogClickListener listener;
	final Dialog dialog;
	
	SpinnerDialogItemClickListener(SpinnerDialogClickListener listener, Dialog dialog) {
		this.listener = listener;
		this.dialog = dialog;
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		listener.spinner.value = (String) listener.spinner.values.get(position);
		// Without displayNames the name stays at emptyText whatever is tapped; the position must
		// be valid for values, displayNames and options alike.
		listener.spinner.name = listener.spinner.displayNames == null ? listener.spinner.emptyText : (String) listener.spinner.displayNames.get(position);
		listener.spinner.selectedIndex = position;
		((TextView) listener.spinner.getView().findViewById(R.id.selection_tv)).setText( (CharSequence) listener.options.get(position));
		if(listener.handler != null) {
			// what stays 0, so a receiver can tell the choice only by arg1, which holds the
			// position.
			Message msg = new Message();
			msg.arg1 = position;
			listener.handler.sendMessage(msg);
		}
		dialog.dismiss();
	}

}

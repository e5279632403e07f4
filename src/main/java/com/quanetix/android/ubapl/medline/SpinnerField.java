/*
 * Form field shown as a tappable row that opens a picker dialog; it keeps parallel lists of labels
 * to show, values to submit and optional displayNames used as the name. The first constructor uses
 * emptyText as the unselected name; the second supplies displayNames instead and leaves emptyText
 * empty. SpinnerDialogItemClickListener writes value, name and selectedIndex directly on a tap,
 * and setValue selects an entry by matching a query value.
 */
package com.quanetix.android.ubapl.medline;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanetix.android.ubapl.R;
import com.quanetix.android.ubapl.UBActivity;

import java.util.ArrayList;

public class SpinnerField extends FormField {
	ArrayList displayNames = null;
	String emptyText = "";
	String name;
	String value;
	/**
	 * This is -1 until something is picked; hasValue also treats index 0 as no value, so the first
	 * option acts as a placeholder.
	 */
	int selectedIndex;
	ArrayList values;
	private ArrayList labels;

	/**
	 * this spinner has two vectors, one for the values to be displayed, the other one for the query values
	 */
	public SpinnerField(UBActivity activity, ArrayList displayNames, String emptyHeading, String emptyText, ArrayList queryNames, Handler theHandler, boolean required, boolean isFirst, boolean isLast) {
		super(emptyHeading, required);
		// Must be set before buildView, which reads emptyText for the starting name and value.
		this.emptyText = emptyText;
		buildView(activity, displayNames, emptyHeading, queryNames, theHandler, isFirst, isLast);
	}

	public SpinnerField(UBActivity activity, ArrayList displayNames, String label, ArrayList displayValues, ArrayList queryValues, Handler theHandler, boolean required, boolean isFirst, boolean isLast) {
		super(label, required);
		// The displayNames argument becomes the dialog labels, while displayValues is stored as
		// the names set on a tap.
		this.displayNames = displayValues;
		buildView(activity, displayNames, label, queryValues, theHandler, isFirst, isLast);
	}

	
	/**
	 * Needs a non-empty displayNames list, since get(0) supplies the first shown label, and a
	 * non-empty queryNames when emptyText is set. isLast is checked first, so a lone field with
	 * both flags gets the bottom style. For example, emptyText "Any" gives name "Any" and value
	 * queryNames[0]; an empty emptyText leaves both empty.
	 */
	private void buildView(UBActivity activity, ArrayList displayNames, String label, ArrayList queryNames, Handler theHandler, boolean isFirst, boolean isLast) {
		labels = displayNames;
		LayoutInflater inflater = activity.getLayoutInflater();
		RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.medline_search_spinner_rl, null);
		rl.setClickable(true);
		rl.setOnClickListener(new SpinnerDialogClickListener(this, activity, inflater, label, displayNames, theHandler)); 
		((TextView)rl.findViewById(R.id.title_tv)).setText(label);
		((TextView)rl.findViewById(R.id.selection_tv)).setText((CharSequence) displayNames.get(0));
		setView(rl);
		if(isLast) {
			rl.setBackgroundResource(R.drawable.btn_states_medl_bottom_spinner);
		} else if(isFirst) {
			rl.setBackgroundResource(R.drawable.btn_states_medl_top_spinner);
			((LinearLayout)rl.findViewById(R.id.border_ll)).setVisibility(View.GONE);
		} else {
			rl.setBackgroundResource(R.drawable.btn_states_medl_spinner);
		}
		name = emptyText.length() > 0 ? emptyText : "";
		value = emptyText.length() > 0 ? (String) queryNames.get(0) : "";
		selectedIndex = -1;
		values = queryNames;		
	}

	@Override
	public void clear() {
		value = emptyText.length() > 0 ? (String) values.get(0) : "";
		name = (String) labels.get(0);
		selectedIndex = -1;
		((TextView) getView().findViewById(R.id.selection_tv)).setText(name);
	}

	@Override
	public boolean isComplete() {
		return true;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public boolean hasValue() {
		return selectedIndex > 0;
	}
	
	/**
	 * The value is stored even when no entry matches, in which case the shown text and
	 * selectedIndex stay as they were; with duplicate values, the first match wins.
	 */
	@Override
	public void setValue(String value) {
		this.value = value;
		int i = 0;
		for(String item : (ArrayList<String>)values) {
			if(item.equals(value)) {
				((TextView) getView().findViewById(R.id.selection_tv)).setText((CharSequence) labels.get(i));				
				selectedIndex = i;
				break;
			}
			i++;
		}
	}

}

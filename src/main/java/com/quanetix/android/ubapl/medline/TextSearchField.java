/*
 * Single-line text form field whose state lives only in its EditText: getValue, setValue and clear
 * all go through the view, and the field counts as complete and as having a value whenever the
 * text is non-empty.
 */
package com.quanetix.android.ubapl.medline;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.quanetix.android.ubapl.R;

import java.util.List;

public class TextSearchField extends FormField {


	public TextSearchField(Activity activity, String hint, String label, boolean required) {
		super(label, required);
		RelativeLayout rl = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.medl_search_edit_text_rl, null);
		EditText et = ((EditText)rl.findViewById(R.id.et));
		et.setHint(hint);
		Button micButton = (Button)rl.findViewById(R.id.mic_b);
		PackageManager pm = activity.getPackageManager();
		// only offer voice input when a speech recognizer is installed
		List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);				
		if (activities.size() > 0) {
			micButton.setVisibility(View.VISIBLE);
			// The listener gets this field and the activity.
			micButton.setOnClickListener(new MicClickListener(this, activity));
		} else {
			micButton.setVisibility(View.GONE);
		}
		setView(rl);
	}

	@Override
	public void clear() {
		((EditText)getView().findViewById(R.id.et)).setText("");
	}

	@Override
	public boolean isComplete() {
		// Nothing is trimmed, so text made only of spaces still counts as complete.
		return !getValue().equals("");
	}


	@Override
	public String getValue() {
		// The view is read on every call, so there is no cached copy to fall out of step.
		return ((EditText)getView().findViewById(R.id.et)).getText().toString();
	}

	@Override
	public boolean hasValue() {
		return isComplete();
	}
	@Override
	public void setValue(String value) {
		((EditText)getView().findViewById(R.id.et)).setText(value);
	}
}

package com.quanetix.android.ubapl.medline;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.View;

import com.quanetix.android.ubapl.SearchActivity;

/**
 * Starts the speech recognizer; its result (request 15589) goes into the main text field
 * through MedlineActivity.onActivityResult.
 */
class MicClickListener implements View.OnClickListener {
	final TextSearchField field;
	final Activity activity;
	
	MicClickListener(TextSearchField field, Activity activity) {
		this.field = field;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		activity.startActivityForResult(intent, SearchActivity.VOICE_REQUEST_CODE);
	}
}

package com.quanetix.android.ubapl;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * In-house test screen: a button that does nothing, one that shows a web view and one that
 * runs the sync pipeline in this process.
 */
public class TestActivity extends UBActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		addButton(ll, "No-op", new TestNoOpClickListener(this));
		addButton(ll, "Web view", new TestWebViewClickListener(this));
		addButton(ll, "Sync", new TestSyncClickListener(this));
		setContentView(ll);
	}

	private void addButton(LinearLayout ll, String label, View.OnClickListener listener) {
		Button b = new Button(this);
		b.setText(label);
		b.setOnClickListener(listener);
		ll.addView(b);
	}
}

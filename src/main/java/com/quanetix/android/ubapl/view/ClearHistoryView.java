/*
 * Extends the base list display with a button for clearing history. After the base class fills the
 * list, the main view's bottom button bar is emptied and hidden, and the alternate view's bar
 * receives the button. The button is wired to the handler stored under PanelAction.clear_history,
 * so a tap only posts a message and the clearing happens wherever that handler is served.
 */
package com.quanetix.android.ubapl.view;

import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.quanetix.android.ubapl.R;
import com.quanetix.android.ubapl.UBActivity;

import java.util.HashMap;

public class ClearHistoryView extends FavsHistoryBase {
	private Button clearButton = null;

	/**
	 * ClearHistoryView constructor
	 * @param root root layout
	 */
	public ClearHistoryView(UBActivity activity, RelativeLayout root, HashMap map) {
		super(activity, root, map, R.drawable.bg_white_to_gray_gradient, -1, -1);
	}

	public void show(UBActivity activity, ListSource db) {
		showList(activity, db, false);
	}

	@Override
	public void showList(UBActivity activity, ListSource db, boolean useOld) {
		super.showList(activity, db, useOld);
		RelativeLayout hidden_rl = (RelativeLayout) mainView.findViewById(R.id.bottom_buttons_rl);
		// Both bars are emptied first so that repeated calls do not stack buttons.
		hidden_rl.removeAllViews();
		hidden_rl.setVisibility(View.GONE);
		RelativeLayout buttons_rl = (RelativeLayout) altView.findViewById(R.id.bottom_buttons_rl);
		buttons_rl.removeAllViews();
		buttons_rl.setGravity(Gravity.LEFT);
		// With an empty list the button is disabled and drawn with grey text, since there is
		// nothing to clear.
		boolean hasHistory = items.size() > 0;
		clearButton = new Button(activity);
		clearButton.setText(activity.getString(R.string.clear_history));
		clearButton.setBackgroundResource(R.drawable.btn_states_red);
		clearButton.setEnabled(hasHistory);
		clearButton.setTextColor(hasHistory ? Color.WHITE : Color.GRAY);
		RelativeLayout.LayoutParams clearLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		buttons_rl.addView(clearButton, clearLP);
		
		final Handler handler = (Handler) handlerMap.get(PanelAction.clear_history);
		clearButton.setOnClickListener(new ClearHistoryClickListener(this, handler));									
	}
}

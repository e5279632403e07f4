/*
 * Builds the note editing panel: it inflates the layout, fills the text field from the note,
 * paints it in the note's color and wires the color, delete, cancel and save buttons to listeners
 * that call back into this view. The color swatches change the Note itself as they are clicked, so
 * the color held here is the value to fall back to on cancel. showDialog then hosts a view in a
 * Dialog and dismissDialog closes it. The delete and save listeners share one Message aimed at the
 * given Handler.
 */
package com.quanetix.android.ubapl.notes;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.quanetix.android.ubapl.R;
import com.quanetix.android.ubapl.UBActivity;

public class NoteEditView extends RelativeLayout {
	private UBActivity activity;
	private Context context;
	private RelativeLayout layout;
	/**
	 * The constructor replaces this with the note's color at opening, and restoreColor writes it
	 * back.
	 */
	private NoteColor color = NoteColor.pink;
	private Note note;
	private Dialog dialog;
	private Handler handler;
	
	/**
	 * Package-visible so the color listeners can repaint its background directly.
	 */
	EditText editText;
	
	final int maxChars = 450;
	final int minChars = 1;
	
	public NoteEditView(UBActivity activity, Handler handler, Note note) {
		super(activity);
		
		this.handler = handler;
		this.activity = activity;
		this.note = note;
		this.context = activity.getApplicationContext();

		// One Message object is handed to both the delete and the save listener.
		final Message message = new Message();
		
		layout = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.notes_edit_rl, null);
		final EditText editText = (EditText) layout.findViewById(R.id.et_notes);
		// Must be assigned before applyColor, which paints this.editText.
		this.editText = editText;
		editText.setText(note.getText());
		applyColor(this.note.getColor());
		this.color = this.note.getColor();
		
		
		ImageButton pinkButton = (ImageButton) layout.findViewById(R.id.bt_notes_pink);
		ImageButton greenButton = (ImageButton) layout.findViewById(R.id.bt_notes_green);
		ImageButton yellowButton = (ImageButton) layout.findViewById(R.id.bt_notes_yellow);
		
		pinkButton.setOnClickListener(new PinkButtonListener(this, note));
		greenButton.setOnClickListener(new GreenButtonListener(this, note));
		yellowButton.setOnClickListener(new YellowButtonListener(this, note));
		
		ImageButton deleteButton = (ImageButton) layout.findViewById(R.id.bt_notes_delete);
		ImageButton cancelButton = (ImageButton) layout.findViewById(R.id.bt_notes_cancel);
		ImageButton saveButton = (ImageButton) layout.findViewById(R.id.bt_notes_save);
		
		deleteButton.setOnClickListener(new DeleteButtonListener(this, message, note, handler));
		cancelButton.setOnClickListener(new CancelButtonListener(this));
		saveButton.setOnClickListener(new SaveButtonListener(this, note, message, handler));
		
		android.widget.RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		// The inflated layout was made without a parent, so it is added here, centered at its
		// natural size.
		addView(layout, layoutParams);
	}

	
	/**
	 * Any color other than pink or green falls through to yellow in the default branch.
	 */
	private void applyColor(NoteColor color) {
		switch(color) {
		case pink:
			this.editText.setBackgroundColor(this.getResources().getColor(R.color.notes_pink));
			break;
		case green:
			this.editText.setBackgroundColor(this.getResources().getColor(R.color.notes_green));
			break;
		case yellow:
			this.editText.setBackgroundColor(this.getResources().getColor(R.color.notes_yellow));
			break;
		default:
			this.editText.setBackgroundColor(this.getResources().getColor(R.color.notes_yellow));
			break;
		}
	}
	
	// puts back the color the note had when this editor was opened
	final void restoreColor() {
		note.setColor(color);
	}
	
	public void showDialog(NoteEditView noteEditView) {
		// Callers pass the view to show, normally this editor; the dialog is kept so dismissDialog
		// can close it.
		this.dialog = new Dialog(activity, R.style.no_heading_dialog_style);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(noteEditView);
		dialog.setCanceledOnTouchOutside(true);

		WindowManager.LayoutParams dialogParams = dialog.getWindow().getAttributes();
		float dpi = getContext().getResources().getDisplayMetrics().density;
		// Both cases fill the screen; tablets also center the window and dim what is behind it by
		// half. Assigning flags replaces any flags the attributes already held.
		if (activity.isTablet()) {
			dialogParams.height = WindowManager.LayoutParams.FILL_PARENT;
			dialogParams.width = WindowManager.LayoutParams.FILL_PARENT;
			dialogParams.gravity = Gravity.CENTER;
			dialogParams.dimAmount = 0.5f;
			dialogParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		}
		else {
			dialogParams.height = WindowManager.LayoutParams.FILL_PARENT;
			dialogParams.width = WindowManager.LayoutParams.FILL_PARENT;
			dialogParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		}
		
		dialog.getWindow().setAttributes(dialogParams);
		dialog.show();
	}

	public void dismissDialog() {
		// Does nothing if showDialog was never called.
		if (dialog != null)
			dialog.dismiss();
		
	}

}

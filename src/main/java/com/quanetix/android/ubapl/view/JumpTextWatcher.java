/*
 * Scrolls a list page to the first entry that starts with the typed text, and refuses any text
 * that no entry starts with. beforeTextChanged saves the old text so onTextChanged can put it
 * back.
 */
package com.quanetix.android.ubapl.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ListView;

class JumpTextWatcher implements TextWatcher
{
  private String previousText;

  final IndexFlipper flipper;
  final ListView listView;

  JumpTextWatcher(IndexFlipper parent, ListView lv)
  {
    flipper = parent;
    listView = lv;
    previousText = "";
  }

  public void afterTextChanged(Editable s) {}

  public void beforeTextChanged(CharSequence s, int start, int count, int after)
  {
    previousText = s.toString();
  }

  public void onTextChanged(CharSequence s, int start, int before, int count)
  {
    String new_s = s.toString();
    if (new_s.length() > 0)
    {
      int idx = flipper.contentAdapter.indexOfPrefix(new_s);
      // A negative index means there is no match, so the old text is restored with the cursor at
      // its end. The restore triggers this watcher again with text that was either empty or
      // matched before.
      if (idx < 0)
      {
        flipper.jumpToEdit.setText(previousText);
        flipper.jumpToEdit.setSelection(flipper.jumpToEdit.getText().length());
      }
      else if (listView != null)
        listView.setSelection(idx);
    }
  }
}

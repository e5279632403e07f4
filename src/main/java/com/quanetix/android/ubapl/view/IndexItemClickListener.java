/*
 * Handles a tap on a main menu entry. An in-app purchase entry ends the activity and returns the
 * action as a result extra. Favorites, history and notes entries open an overlay page wired to a
 * map of handlers. An entry with a positive index sends a record URL to navHandler. Any other
 * entry opens a list page of its sub-entries and notifies navHandler and targetHandler.
 */
package com.quanetix.android.ubapl.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.quanetix.android.ubapl.ExtraKey;
import com.quanetix.android.ubapl.FavoritesActivity;
import com.quanetix.android.ubapl.R;
import com.quanetix.android.ubapl.UBActivity;
import com.quanetix.android.ubapl.billing.InAppAction;
import com.quanetix.android.ubapl.catalog.NamedEntry;
import com.quanetix.android.ubapl.category.ContentCategory;
import com.quanetix.android.ubapl.notes.NotesActivity;
import com.quanetix.android.ubapl.record.IndexRecord;

import java.util.HashMap;

class IndexItemClickListener implements AdapterView.OnItemClickListener
{
  final IndexFlipper flipper;
  final UBActivity activity;
  final Handler recordHandler;
  final Handler medlineHandler;
  final Handler favoritesHandler;
  final Handler navHandler;
  final ContentCategory category;
  final Handler targetHandler;

  IndexItemClickListener(IndexFlipper parent, UBActivity a, Handler rh, Handler mh, Handler fh,
                                Handler nav, ContentCategory c, Handler th)
  {
    flipper = parent;
    activity = a;
    recordHandler = rh;
    medlineHandler = mh;
    favoritesHandler = fh;
    navHandler = nav;
    category = c;
    targetHandler = th;
  }
    
  public void onItemClick(AdapterView<?> listView, View listItem, int position, long id)
  {
    Object o = flipper.indexAdapter.getItem(position);
    if (o instanceof InAppAction)
    {
      Intent i = new Intent();
      InAppAction action = (InAppAction)o;
      i.putExtra(ExtraKey.iap_buy.name(), action);
      // Result code 1 returns the action to the caller under the iap_buy key.
      activity.setResult(1, i);
      activity.finish();
      return;
    }
    NamedEntry entry = (NamedEntry)o;
    // Special entries are recognised only by their display name, which must equal the label string
    // exactly.
    final boolean favorites = (entry.getName().equals(UBActivity.getFavoritesLabel(activity)));
    final boolean history = (entry.getName().equals(activity.getString(R.string.history)));
    final boolean notes = (entry.getName().equals(activity.getString(R.string.notes_category_title)));
    if (favorites || history || notes)
    {
      Log.i("ub", "favorites and history (notes) clicked in single user mode");
      RelativeLayout stuff_rl = new RelativeLayout(activity);
      stuff_rl.setBackgroundColor(Color.WHITE);
      // Maps each PanelAction to the handler that reacts to it. Exit returns to the main menu
      // through GoToRootCallback and goToRoot.
      HashMap<PanelAction, Handler> hm = new HashMap<PanelAction, Handler>();
      hm.put(PanelAction.rec_click, recordHandler);
      hm.put(PanelAction.medline_click, medlineHandler);
      hm.put(PanelAction.exit, new Handler(new GoToRootCallback(this)));
      // The overlay must exist before the popup and clear handlers are made, because each of those
      // factory calls takes it as an argument.
      flipper.overlay = new ClearHistoryView(activity, stuff_rl, hm);
      hm.put(PanelAction.fav_popup_dialog, FavoritesActivity.getFavoritesPopupHandler(activity, flipper.overlay, favoritesHandler));
      hm.put(PanelAction.notes_popup_dialog, NotesActivity.getNotesPopupHandler(activity, flipper.overlay, null));
      hm.put(PanelAction.clear_favs, FavoritesActivity.getClearFavoritesHandler(activity, flipper.overlay, favoritesHandler));
      hm.put(PanelAction.clear_history, FavoritesActivity.getClearHistoryHandler(activity, flipper.overlay, null));
      if (favorites)
        flipper.overlay.show(activity, ListSource.favorites);
      else if (notes)
    	  flipper.overlay.show(activity, ListSource.notes);
      else
        flipper.overlay.show(activity, ListSource.history);
      if (flipper.getChildCount() > 1)  // keep only the main menu below the overlay
        flipper.removeViewsInLayout(1, flipper.getChildCount()-1);
      // The overlay page becomes child 1. showNext moves to it only while depth is 0, and then
      // depth becomes 1.
      flipper.addView(stuff_rl);
      flipper.showNext();
      return;
    }
    
    // A positive index is a record offset. For example, index 42 sends IndexRecord.buildUrl(42,
    // "0") to navHandler and leaves the flipper unchanged.
    int offset = entry.getIndex();
    if (offset > 0)
    {
      Message msg = new Message();
      msg.obj = IndexRecord.buildUrl(offset, "0");
      navHandler.sendMessage(msg);
    }
    else
    {
      flipper.currentTitle = entry.getName();
      // Roots the content adapter at this entry before addListPage, because the new page reads the
      // adapter's sorted state and count.
      flipper.contentAdapter.setRootEntry(flipper.indexAdapter.getRootEntry(position));
      ContentCategory cat = null;
      if (!activity.isTablet())
    	  cat = category;
      flipper.addListPage(flipper.currentTitle, cat);
      flipper.showNext();
      // Sends an empty message to navHandler, then the title to targetHandler, the same order used
      // when a nested page opens.
      Message msg = new Message();
      navHandler.sendMessage(msg);
      msg = new Message();
      msg.obj = flipper.currentTitle;
      msg.setTarget(targetHandler);
      msg.sendToTarget();
    }
  }
}

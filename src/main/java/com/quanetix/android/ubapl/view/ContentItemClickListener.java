/*
 * Handles a tap on an entry of a list page. Only the first click after a touch counts, because it
 * clears the flipper's touchActive flag. An offset-based entry opens a deeper list page and
 * reports the new title. Any other entry sends its URL to the URL handler.
 */
package com.quanetix.android.ubapl.view;

import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.quanetix.android.ubapl.catalog.CategoryItem;
import com.quanetix.android.ubapl.category.ContentCategory;

class ContentItemClickListener implements AdapterView.OnItemClickListener
{
  final IndexFlipper flipper;
  final ContentCategory category;

  ContentItemClickListener(IndexFlipper parent, ContentCategory c)
  {
    flipper = parent;
    category = c;
  }
    
  public void onItemClick(AdapterView<?> listView, View listItem, int position, long id)
  {
    // FlingTouchListener sets touchActive on every touch, and a back swipe or an earlier click
    // clears it, so a second click of the same touch is ignored.
    if (flipper.touchActive)
    {
      flipper.touchActive = false;
      CategoryItem item = (CategoryItem)flipper.contentAdapter.getItem(position);
      if (flipper.activity.isTablet())
      {
        flipper.contentAdapter.setSelectedPosition(position);
        flipper.contentAdapter.notifyDataSetInvalidated(); // so that current item can be highlighted        
      }
      if (flipper.jumpToEdit != null)
        flipper.jumpToEdit.setText("");
      if (item.isOffsetBased())
      {
        // new list page
        flipper.contentAdapter.pushLevel(item);
        // On a tablet the new page gets a null category; on a phone it gets this listener's
        // category.
        ContentCategory cat = null;
        if (!flipper.activity.isTablet())
          cat = category;
        flipper.addListPage(item.getName(), cat);
        flipper.showNext();
        // An empty message goes to the URL handler first, then the item name goes to the target
        // handler as the new title.
        Message msg = new Message();
        flipper.urlHandler.sendMessage(msg);
        msg = new Message();
        msg.obj = item.getName();
        msg.setTarget(flipper.targetHandler);
        msg.sendToTarget();
      }
      else  // just get page and display on right
      {
        String url = item.getUrl();

        // On a tablet, tapping the URL already shown sends nothing. On a phone the URL is sent
        // again every time.
        if (!url.equals(flipper.getCurURL()) || !flipper.activity.isTablet())
        {
          flipper.setCurURL(url);
          Message msg = new Message();
          msg.obj = url;
          flipper.urlHandler.sendMessage(msg);
        }
      }
    }
  }
}

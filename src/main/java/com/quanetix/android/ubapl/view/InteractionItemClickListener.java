package com.quanetix.android.ubapl.view;

import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.quanetix.android.ubapl.data.Interaction;
import com.quanetix.android.ubapl.record.IndexRecord;

class InteractionItemClickListener implements AdapterView.OnItemClickListener
{
  final DrugInteractionsView view;

  InteractionItemClickListener(DrugInteractionsView v)
  {
    view = v;
  }

  public void onItemClick(AdapterView<?> listView, View listItem, int position, long id)
  {
    // the level of an interaction is the code of its topic
    Interaction interaction = (Interaction)view.interactions.get(position);
    Message msg = new Message();
    msg.obj = IndexRecord.buildUrl(interaction.getLevel(), "0");
    view.urlHandler.sendMessage(msg);
  }
}

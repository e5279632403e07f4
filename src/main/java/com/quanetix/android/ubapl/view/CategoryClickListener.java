/*
 * Forwards a tapped category row to a Handler: the row position is looked up in the adapter and
 * the resulting Category is posted as the message object.
 */
package com.quanetix.android.ubapl.view;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.quanetix.android.ubapl.adapters.CategoryAdapter;
import com.quanetix.android.ubapl.category.Category;

class CategoryClickListener implements AdapterView.OnItemClickListener {
	final Handler handler;
	final CategoryAdapter adapter;
	final CategoryListLayout owner;
	CategoryClickListener(CategoryListLayout owner, Handler categoryHandler, CategoryAdapter adapter) {

		this.owner = owner;
		handler = categoryHandler;
		this.adapter = adapter;
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
 		// With no handler, taps are ignored; the message's what stays at zero, so receivers tell
 		// categories apart only by obj.
 		if(handler != null) {
			final Category c = (Category) adapter.getItem(position);
			Message m = new Message();
			m.obj = c;
			handler.sendMessage(m);
		}
	}

}

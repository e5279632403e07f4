/*
 * Adapter that shows share targets, each a ResolveInfo rendered as an icon and a label in a social
 * list item row. Recycled rows are reused, and only their image and text change.
 */
package com.quanetix.android.ubapl.medline;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quanetix.android.ubapl.R;

import java.util.ArrayList;

public class ShareTargetAdapter extends BaseAdapter {

  ArrayList items ;
  PackageManager packageManager ;
  ListView listView ;
  Context context ;

  ShareTargetAdapter(Context context, ListView listView, ArrayList items, PackageManager packageManager) {
    super() ;
    this.packageManager = packageManager ;
    this.items = items ;
    this.listView = listView ;
    this.context = context ;
  }


  @Override
  public int getCount() {
    return items.size() ;
  }

  @Override
  public Object getItem( int position ) {
    return items.get( position ) ;
  }

  @Override
  public long getItemId( int position ) {
    // Every position reports id 0, so ids never tell rows apart.
    return 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    LinearLayout v = (LinearLayout) convertView ;

    if ( convertView == null ) {
      // Inflated with no parent, and only when no recycled row is given.
      v = (LinearLayout)LayoutInflater.from( context ).inflate( R.layout.social_list_item, null ) ;
    }
    ImageView iv = (ImageView)v.findViewById( R.id.list_item_image ) ;
    TextView tv = ((TextView)v.findViewById( R.id.list_item_text )) ;
    // items must hold ResolveInfo objects; any other element fails this cast.
    ResolveInfo info = (ResolveInfo)items.get( position ) ;
    // The icon and label are loaded from the PackageManager on every bind, not cached.
    iv.setImageDrawable( info.loadIcon( packageManager ) ) ;
    tv.setText(  info.loadLabel( packageManager ) ) ;

    return v ;
  }

}

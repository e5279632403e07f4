/*
 * Lists saved searches and citations from the favorites store, either as a favorites list or as a
 * recent list. In favorites mode a heading row with a sort button takes position 0, so list
 * positions run one above item indexes. In multiple-choice mode, checks live in checkedPositions,
 * keyed by item index, and they reach the owner through handlers and the panel listener. Sorting,
 * removing and reloading each clear items and refill them from the store.
 */
package com.quanetix.android.ubapl.medline;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.SparseIntArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanetix.android.ubapl.R;
import com.quanetix.android.ubapl.UBActivity;
import com.quanetix.android.ubapl.adapters.LayoutInflatingAdapter;
import com.quanetix.android.ubapl.view.LongPressSelector;

import java.util.Vector;

public class MedlineSavedAdapter extends LayoutInflatingAdapter {

  private UBActivity activity ;
  /**
   * Entries loaded from the store; index 0 is the first entry, never the heading row.
   */
  private Vector items = new Vector() ;
  private int choiceMode = AbsListView.CHOICE_MODE_SINGLE ;
  /**
   * Checked item indexes, each stored as both key and value; the presence of a key means that
   * index is checked.
   */
  private SparseIntArray checkedPositions = new SparseIntArray() ;
  private FavoritesPanel checkChangeListener = null ;
  private Handler resultHandler = null ;
  /**
   * Set only in the constructor; it chooses the layouts, the heading row and the position offset.
   */
  private boolean favorites ;
  private OnClickListener sortFavsClickListener = null ;
  private String sortLabel ;

  Handler favoriteClickHandler = null ;
  Handler checkHandler = null ;

  /**
   * Items are loaded here, so the list has data before the first bind.
   */
  public MedlineSavedAdapter( UBActivity activity, boolean favorites, FavoritesPanel checkChangeListner, Handler resultHandler ) {

    this.activity = activity ;

    FavoritesStore.getInstance( activity ).load( items, favorites ) ;
    this.favorites = favorites ;
    this.checkChangeListener = checkChangeListner ;
    this.resultHandler = resultHandler ;

    this.sortLabel = activity.getString( R.string.date_added ) ;
  }

  public void setSortFavsClickListener( OnClickListener l ) {
    this.sortFavsClickListener = l ;
  }

  public void removeCheckedItems( UBActivity activity, boolean isFav ) {
    FavoritesStore fd = FavoritesStore.getInstance( activity ) ;

    // Each checked entry is removed from the store before items is touched, so every index lookup
    // still finds the entry that was checked.
    int size = checkedPositions.size() ;
    for ( int i = 0; i < size; i++ ) {
      int checkedIndex = checkedPositions.valueAt( i ) ;
      MedlineDBSavable s = (MedlineDBSavable)items.get( checkedIndex ) ;
      fd.remove( s.getType(), s.getKey(), isFav ) ;
    }
    checkedPositions.clear() ;
    // Items are rebuilt from the store rather than edited in place, and checks are cleared because
    // the old indexes no longer apply.
    items.clear() ;
    FavoritesStore.getInstance( activity ).load( items, isFav ) ;
    notifyDataSetInvalidated() ;
    if ( resultHandler != null ) {
      Message msg = new Message() ;
      msg.arg1 = 3 ;
      resultHandler.sendMessage( msg ) ;
    }
  }

  // dummy
  public void onSelectionChanged( int position ) {}

  public void sortByDate( Context context ) {
    // The label is set before the redraw so the heading button names the new order; the store's
    // load receives a DateComparator.
    this.sortLabel = context.getString( R.string.date_added ) ;
    items.clear() ;
    FavoritesStore.getInstance( context ).load( items, favorites, new DateComparator( this ) ) ;
    notifyDataSetInvalidated() ;
  }

  public void sortByTitle( Context context ) {
    this.sortLabel = context.getString( R.string.title ) ;
    items.clear() ;
    FavoritesStore.getInstance( context ).load( items, favorites, new TitleComparator( this ) ) ;
    notifyDataSetInvalidated() ;
  }

  @Override
  public boolean areAllItemsEnabled() {
    return false ;
  }

  public void setFavoriteClickHandler( Handler handler ) {
    this.favoriteClickHandler = handler ;
  }

  public void setCheckHandler( Handler handler ) {
    this.checkHandler = handler ;
  }

  @Override
  public int getCount() {
    // Example: three favorites give 4 rows, the heading plus three; an empty favorites list still
    // shows the heading.
    return items.size() + ( favorites ? 1 : 0 ) ;
  }

  @Override
  public Object getItem( int index ) {

    Object o = null ;

    if ( favorites ) {
      if ( index > 0 )
        o = items.get( index - 1 ) ;
    }
    else {
      o = items.get( index ) ;
    }
    return o ;
  }

  @Override
  public long getItemId( int index ) {
    return index ;
  }

  @Override
  public View getView( int index, View convertView, ViewGroup parent ) {

    RelativeLayout v = (RelativeLayout) convertView ;

    // Only fresh rows are inflated; recycled rows always come from the same layout because
    // favorites never changes after construction.
    if ( convertView == null ) {
      v = (RelativeLayout)activity.getLayoutInflater().inflate(
          favorites ? R.layout.medline_saved_list_item_favorites : R.layout.medline_saved_list_item_recent, null ) ;
    }

    RelativeLayout headingLayout = (RelativeLayout)v.findViewById( R.id.heading_item_rl ) ;
    LinearLayout itemLayout = (LinearLayout)v.findViewById( R.id.list_item_layout ) ;

    // The same recycled view serves both heading and items, so each branch sets the visibility of
    // both parts.
    if ( favorites && index == 0 ) {

      if ( headingLayout != null ) {
        headingLayout.setVisibility( View.VISIBLE ) ;

        if ( sortFavsClickListener != null ) {
          Button sortTitleB = (Button)headingLayout.findViewById( R.id.sort_favs_b ) ;
          sortTitleB.setText( sortLabel ) ;
          sortTitleB.setOnClickListener( sortFavsClickListener ) ;
        }
      }
      itemLayout.setVisibility( View.GONE ) ;

    } else {

      if ( headingLayout != null ) {
        headingLayout.setVisibility( View.GONE ) ;
      }
      itemLayout.setVisibility( View.VISIBLE ) ;
      // getItem applies the heading offset itself, so this call runs before index is shifted
      // below.
      MedlineDBSavable si = (MedlineDBSavable)getItem( index ) ;

      TextView labelTv = (TextView)itemLayout.findViewById( R.id.item_type_tv ) ;
      String typeString = null ;
      int resId = -1 ;
      // Only search and citation get a label and an icon; other types hide the label and leave
      // resId at -1.
      switch ( si.getType() ) {
      case search:
        typeString = labelTv.getContext().getString( R.string.medl_type_search_string ) ;
        resId = R.drawable.ic_medline_search ;
        break ;
      case citation:
        typeString = labelTv.getContext().getString( R.string.medl_type_citation_string ) ;
        resId = R.drawable.ic_medline_citation ;
        break ;
      default:
        break ;
      }

      if ( typeString != null ) {
        labelTv.setVisibility( View.VISIBLE ) ;
        SpannableString ss = new SpannableString( typeString ) ;
        ss.setSpan( new StyleSpan( android.graphics.Typeface.ITALIC ), 0, typeString.length(), 0 ) ;
        labelTv.setText( ss ) ;
      }                                                 
      else {
        labelTv.setVisibility( View.GONE ) ;
      }

      TextView dateTv = (TextView)itemLayout.findViewById( R.id.item_date_tv ) ;
      String age = si.getAgeLabel( activity ) ;
      // An empty age hides the date line; otherwise the line reads the saved string, a space, then
      // the age.
      if ( age.length() > 0 ) {
        dateTv.setVisibility( View.VISIBLE ) ;
        dateTv.setText( activity.getString( R.string.saved ) + " " + age ) ;
      } else {
        dateTv.setVisibility( View.GONE ) ;
      }

      // The click listener receives the list position, and index then drops to the item index used
      // for checks. Example: row 3 checks item 2.
      if ( favorites ) {
        if ( favoriteClickHandler != null ) {
          itemLayout.setOnClickListener( new ItemClickListener( this, index ) ) ;
        }
        index = index - 1 ;
      }
      ImageView iv = (ImageView)itemLayout.findViewById( R.id.item_icon_iv ) ;

      // Cleared first because a recycled row may still carry the gradient of a checked row.
      v.setBackgroundColor( Color.TRANSPARENT ) ;
      boolean isSelected = false ;

      if ( choiceMode == AbsListView.CHOICE_MODE_MULTIPLE ) {

        if ( isItemChecked( index ) ) {
          isSelected = true ;
          iv.setImageResource( R.drawable.img_medl_checked ) ;

          // apply a "selected" gradient to the background
          v.setBackgroundDrawable( new GradientDrawable(
              GradientDrawable.Orientation.TOP_BOTTOM,
              new int[] {
                  0xff1933a4,
                  0xff132b91 } ) ) ;
        }
        else  {
          iv.setImageResource( R.drawable.img_medl_unchecked ) ;
        }

        // Tapping the icon toggles this item index through setItemChecked.
        iv.setOnClickListener( new CheckClickListener( this, index ) ) ;
      }

      else {
        // Single mode shows the type icon and a pressable selector background instead of check
        // state.
        if ( resId != -1 )
          iv.setImageResource( resId ) ;
        v.setBackgroundResource( favorites ? R.drawable.sel_medl_lv_selector : R.drawable.sel_lv_selector ) ;
      }

      TextView tv = (TextView)itemLayout.findViewById( R.id.item_tv ) ;
      tv.setText( si.getDisplayTitle() ) ;

      // Built fresh on every bind in favorites mode; a long press routes through CheckCallback for
      // this item index.
      if ( checkHandler != null && favorites ) {
        new LongPressSelector(
            itemLayout,
            v, 
            new Handler( new CheckCallback( this, index ) ),
            0xff1933a4, 
            0xff1933a4, 
            0xff132b91,
            isSelected ) ;
      }
    }

    return v ;
  }

  ////////////////////////////////////////////////////////////////////////////////

  public boolean hasFavoriteItems() {
    return favorites && items.size() > 0 ;
  }

  public int getCheckedCount() {
    return checkedPositions.size() ;
  }

  @Override
  public boolean isEnabled( int index ) {
    // Favorites rows are all disabled for the list's own clicks, so their taps go through the
    // attached listeners.
    return !favorites ;
  }

  public boolean isItemChecked( int index ) {
    // -1 is the default for absent keys; present keys map to themselves.
    int ix = checkedPositions.get( index, -1 ) ;
    return ix != -1 ;
  }

  public void reloadItems( UBActivity activity ) {
    items.clear() ;
    FavoritesStore.getInstance( activity ).load( items, favorites ) ;
    notifyDataSetChanged() ;
  }

  public void setChoiceMode( int mode ) {
    this.choiceMode = mode ;
    // Switching to single mode drops all checks, and every switch redraws so the icons and
    // backgrounds follow the mode.
    if ( choiceMode == AbsListView.CHOICE_MODE_SINGLE ) {
      checkedPositions.clear() ;
    }
    notifyDataSetChanged() ;
  }

  public void setItemChecked( int index, boolean isChecked ) {
    // Acts only on a real change: checking a checked index or unchecking an unchecked one neither
    // redraws nor notifies the panel.
    boolean wasChecked = isItemChecked( index ) ;

    if ( wasChecked && !isChecked ) {
      checkedPositions.delete( index ) ;
      notifyDataSetChanged() ;
      if ( checkChangeListener != null )
        checkChangeListener.updateSelectionCount() ;
    } else if (  !wasChecked && isChecked ) {
      checkedPositions.put( index, index ) ;
      notifyDataSetChanged() ;
      if ( checkChangeListener != null )
        checkChangeListener.updateSelectionCount() ;
    }
  }
}

/*
 * Process-wide map from a cache key to a CategoryIcon, used to put category icons into ImageViews.
 * loadForCategory picks the icon source by category type, taking the first matching instanceof
 * branch, and stores most icons for later calls; loadForName does the same for a bare name.
 * Because the map is a raw HashMap, entries are cast back on read.
 */
package com.quanetix.android.ubapl.cache;

import android.app.Activity;
import android.widget.ImageView;

import com.quanetix.android.ubapl.R;
import com.quanetix.android.ubapl.category.Category;
import com.quanetix.android.ubapl.category.FavoritesCategory;
import com.quanetix.android.ubapl.category.GraspCategory;
import com.quanetix.android.ubapl.category.HistoryCategory;
import com.quanetix.android.ubapl.category.MedlineCategory;
import com.quanetix.android.ubapl.category.NotesCategory;
import com.quanetix.android.ubapl.category.WebCategory;

import java.util.HashMap;

public class IconCache extends HashMap {
	private static IconCache instance = null;
  
  /**
   * Web categories are keyed by resource id, others by name: cacheKey("Notes", -1, true) gives
   * "Notes-lrg" and cacheKey(x, 17, false) gives "17".
   */
  private String cacheKey (String name, int id, boolean large) {
    return (id != -1 ? "" + id : name) + (large ? "-lrg" : "");
  }
	
	/**
	 * Created lazily on first call; every caller then shares the same map.
	 */
	public static IconCache getInstance () {
		if (instance == null) instance = new IconCache ();
		return instance;
	}
	
	public ImageView loadForCategory (Activity activity, Category cat, ImageView view, boolean large) {
		if (cat != null) {
      CategoryIcon ci;
      int webId = -1;

      if (cat instanceof WebCategory) webId = ((WebCategory) cat).getResourceId ();
			String key = cacheKey (cat.getName (), webId, large);

      if (this.containsKey (key)) {
        ci = (CategoryIcon) get (key);
        ci.showIn (view);
      }
			else {
				// The three fixed-drawable icons are not put in the map, so each call builds a new
				// one.
				if (cat instanceof FavoritesCategory) {
					ci = new CategoryIcon (R.drawable.ic_favorites);
          ci.showIn (view);
				}
				else if (cat instanceof HistoryCategory) {
					ci = new CategoryIcon (R.drawable.ic_history);
          ci.showIn (view);
				}
        else if (cat instanceof NotesCategory) {
          ci = new CategoryIcon (R.drawable.notes_category_icon);
          ci.showIn (view);
        }
				else if (cat instanceof GraspCategory) {
					// First tries the name-only icon, falling back to the category's resource id
					// only when showIn reports failure.
					ci = new CategoryIcon (activity, cat.getName (), -1, large);
					if (!ci.showIn (view)) {
						ci = new CategoryIcon (activity, cat.getName (), ((GraspCategory) cat).getResourceId (), large);
						ci.showIn (view);
					}
          put (key, ci);
				}
				else if (cat instanceof MedlineCategory) {
					ci = new CategoryIcon (activity, cat.getName (), ((MedlineCategory) cat).getResourceId (), large);
					ci.showIn (view);
          put (key, ci);
				}
				else if (cat instanceof WebCategory) {
					ci = new CategoryIcon (activity, cat.getName (), ((WebCategory) cat).getResourceId (), large);
					ci.showIn (view);
          put (key, ci);
				}
				else {
					ci = new CategoryIcon (activity, cat.getName (), -1, large);
					ci.showIn (view);
          put (key, ci);
				}
			}
		}
		return view;
	}
  
  public ImageView loadForName (Activity activity, String name, ImageView view, boolean large) {
    CategoryIcon ci;
    String key = cacheKey (name, -1, large);
    if (containsKey (key)) {
      ci = (CategoryIcon) get (key);
      ci.showIn (view);
    }
    else {
      // Keys match those of a non-web category with the same name, so both lookups share one
      // entry.
      ci = new CategoryIcon (activity, name, -1, large);
      ci.showIn (view);
      put (key, ci);
    }
    return view;
  }
}

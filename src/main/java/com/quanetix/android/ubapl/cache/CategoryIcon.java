package com.quanetix.android.ubapl.cache;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.quanetix.android.ubapl.R;
import com.quanetix.android.ubapl.UBActivity;
import com.quanetix.android.ubapl.category.CategoryManager;
import com.quanetix.android.ubapl.category.ContentCategory;
import com.quanetix.android.ubapl.data.ContentEntry;
import com.quanetix.android.ubapl.data.ResourceLoader2;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Holds either a fixed drawable id or an icon decoded from category data. found turns false only
 * when a generic placeholder stood in.
 */
public class CategoryIcon {
	private int resourceId = -1;
	private BitmapDrawable icon = null;
  private boolean found = true;
  private Activity activity;
	
	public CategoryIcon (int resId) {
		resourceId = resId;
	}
	
	public CategoryIcon (Activity activity, String catName, int fallbackCIM, boolean largeIcon) {
    ResourceLoader2 rl = ResourceLoader2.getInstance (activity);
    this.activity = activity;
    byte[] imageBytes;
    
		// Large icons try "disc2" data, then "disc" data, then a "CIM" entry by name, then the
		// generic category icon.
		if (largeIcon) {
			imageBytes = ContentCategory.getImageData (activity, CategoryManager.getInstance (activity).getByName (catName), "disc2");
			if (imageBytes == null) imageBytes = ContentCategory.getImageData (activity, CategoryManager.getInstance (activity).getByName (catName), "disc");
			if (imageBytes != null) icon = new BitmapDrawable (new ByteArrayInputStream (imageBytes));
			else {
				ContentEntry imageRes = rl.findEntry (activity, catName, "CIM");
				if (imageRes != null) {
          byte[] fs = imageRes.getBytes ();
          icon = new BitmapDrawable (new ByteArrayInputStream (fs));
        }
        else {
          icon = (BitmapDrawable) activity.getResources ().getDrawable (R.drawable.generic_cat_icon);
          found = false;
        }
			}
		}
		else {
      // Small icons try "icon72", then "icon", then the fallback entry if it isn't -1, then "ACI",
      // "ICI" and "ICO" entries by name, then the default icon.
      imageBytes = ContentCategory.getImageData (activity, CategoryManager.getInstance (activity).getByName (catName), "icon72");
      if (imageBytes != null) icon = new BitmapDrawable (new ByteArrayInputStream (imageBytes));
			else {
        imageBytes = ContentCategory.getImageData (activity, CategoryManager.getInstance (activity).getByName (catName), "icon");
        if (imageBytes != null) icon = new BitmapDrawable (new ByteArrayInputStream (imageBytes));
        else {
          ContentEntry imageRes = null;
          if (fallbackCIM != -1) imageRes = rl.getEntry (activity, fallbackCIM);
          if (imageRes == null) imageRes = rl.findEntry (activity, catName, "ACI");
          if (imageRes == null) imageRes = rl.findEntry (activity, catName, "ICI");
          if (imageRes == null) imageRes = rl.findEntry (activity, catName, "ICO");
          if (imageRes != null) {
            byte[] fs = imageRes.getBytes ();
            icon = new BitmapDrawable (new ByteArrayInputStream (fs));
          }
          else {
            icon = (BitmapDrawable) activity.getResources ().getDrawable (R.drawable.default_category_icon);
            found = false;
          }
        }
			}
		}
		if (icon.getIntrinsicWidth () <= 0) icon = null;				// turn the failure image into a null image - let the default take over
	}
	
	public boolean showIn (ImageView iv) {
		// A fixed resource id wins over the decoded icon. Icons built from a resource id always
		// return true.
		if (resourceId != -1) iv.setImageResource (resourceId);
		else if (icon != null) iv.setImageDrawable (icon);
		else iv.setImageResource (R.drawable.default_category_icon);
    return found;
	}

  /**
   * Keys are icon widths in inches (pixels / xdpi), so entries of equal width replace each other.
   * Returns the widest entry not wider than targetPx / 160. Example: targetPx 160 gives 1.0; at
   * xdpi 320, widths 240 and 400 px become 0.75 and 1.25, so the 240 px entry wins. If all are
   * narrower, the widest is used. Returns null when the list is empty or every entry is wider.
   */
  public static byte[] pickClosestIcon (Activity a, ArrayList<ContentEntry> entries, int targetPx) {
    float xdpi = UBActivity.getXdpi (a);
    float dpTarget = targetPx / 160f;
    SortedMap<Float, ContentEntry> eTmp = new TreeMap<Float, ContentEntry> ();

    for (ContentEntry e : entries) {
      byte[] ba = e.getBytes ();
      Bitmap b = BitmapFactory.decodeByteArray (ba, 0, ba.length);
      int px = b.getWidth ();
      float ins = px / xdpi;
      eTmp.put (ins, e);
    }

    boolean found = !eTmp.isEmpty();
    Float prevEntry = -1.0f;
    for (Float ips : eTmp.keySet ()) {				// look through the inches from small to large
      if (ips > dpTarget) {								// stop at the first one larger than the target
        if (prevEntry == -1.0f) {						// if even the smallest one is larger, there is no match
          found = false;
          prevEntry = ips;
        }
        break;												// otherwise use the preceding one, which is not larger than the target
      }
      prevEntry = ips;
    }

    if (found) return eTmp.get (prevEntry).getBytes ();
    return null;
  }
  
  // scale the icon to a 150dp square
  public Drawable getScaledIcon () {
    Bitmap b = icon.getBitmap ();
    // The 0.5 rounds to the nearest pixel: density 2.625 gives 393.75 + 0.5, so 394 px. This needs
    // the Activity constructor, since icon and activity are unset otherwise.
    float px = (activity.getResources ().getDisplayMetrics ().density * 150) + 0.5f;
    int size = (int) px;
   
    Bitmap b2 = Bitmap.createScaledBitmap (b, size, size, false);
    return new BitmapDrawable (b2);
  }
  
}

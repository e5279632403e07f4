package com.quanetix.android.ubapl.adapters;

import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanetix.android.ubapl.R;
import com.quanetix.android.ubapl.UBActivity;
import com.quanetix.android.ubapl.billing.InAppBilling;
import com.quanetix.android.ubapl.billing.InAppAction;
import com.quanetix.android.ubapl.cache.CachedImage;
import com.quanetix.android.ubapl.catalog.CategoryCollection;
import com.quanetix.android.ubapl.catalog.CategorySource;
import com.quanetix.android.ubapl.catalog.NamedEntry;
import com.quanetix.android.ubapl.category.Category;
import com.quanetix.android.ubapl.category.ContentCategory;
import com.quanetix.android.ubapl.category.DrugInteractionsCategory;
import com.quanetix.android.ubapl.data.ContentTemplate;
import com.quanetix.android.ubapl.utility.AppSettings;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Row layout: 0 is the banner. When extra rows are enabled, 1 is favorites, 2 to total+1 are
 * categories, total+2 is history and total+3 is notes (if supported). Without extra rows,
 * categories fill 1 to total. In-app actions always take the last rows.
 */
public class CategoryListAdapter2 extends LayoutInflatingAdapter {

    CategoryCollection categoryData;
    private ContentCategory contentCategory;
    /**
     * Changes the offset of every category row and the count, so it must not change while the list
     * is shown.
     */
    boolean extraRowsEnabled;
    UBActivity activity;

    // Image cache
    private ContentTemplate imageCache;

    // In-App purchase options; stays null until the action list has been
    // delivered to the callback.
    ArrayList actionList = null;

    /**
     * Constructs a new CategoryListAdapter for the given activity and category
     * object. Once instantiated, this adapter will take care of all necessary
     * queries to get the set of categories used to populate the children of
     * this category.
     * 
     * @param activity The hosting activity for this list
     * @param category The content category for which this adapter will query
     *  child categories
     */
    public CategoryListAdapter2(UBActivity activity, ContentCategory category) {
        // The activity must be set before loadCategoryData, which passes it to the collection
        // load.
        this.activity = activity;
        this.contentCategory = category;

        // Load from the contentCategory's list of categories
        loadCategoryData(category);

        // When enabled, extra rows are reserved for the favorites and
        // history sections (and notes, if supported).
        extraRowsEnabled = UBActivity.isReadyForMain(activity);

        // Set up a callback mechanism for loading a list of in-app
        // actions for this category.
        if (UBActivity.isPreMethod(activity)) {
            // Create the callback handler, which will signal this adapter
            // when the action list is loaded
            Handler listHandler = new Handler(new ActionListCallback(this));
            // The handler binds to the constructing thread's looper, so the callback updates the
            // adapter on that thread.
            InAppBilling.queryInAppActions(activity, listHandler);
        }
    }

    private boolean loadCategoryData(Category category) {
        // Loads only once; later calls keep the existing collection. The method always returns
        // true.
        if (categoryData==null) {
            // Create new data object for this category and load it
            categoryData = new CategoryCollection();
            categoryData.load(
                    activity,
                    category.getName(),
                    category instanceof DrugInteractionsCategory,
                    AppSettings.getCreatorId(activity));
        }
        return true;
    }

    /**
     * Returns the position of the first in-app action in this list. If
     * no actions are available, this method returns <code>-2</code>, if
     * the given position does not map to an element in the action range,
     * this method returns <code>-1</code>. Otherwise it returns the index 
     * of the first action in the list.
     * 
     * @param position A position in this list
     * @return The index of the first in-app action, <code>-1</code> if the
     *   position is outside the action range, or <code>-2</code> if there
     *   are no actions at all.
     */
    private int getActionPosition(int position) {
        if (actionList==null || actionList.size()==0)
            return -2;
        // Example: with 11 rows and 2 actions, actions start at 9, so positions 9 and 10 map to
        // actionList 0 and 1.
        int actionStart = getCount() - actionList.size();
        // Returns -1 past the end too, so an out-of-range position is never read from actionList.
        if (position >= getCount() || position < actionStart)
            return -1;
        return actionStart;
    }

    /**
     * Maps the given position to a resource for an icon.
     *  
     * @param position Position in this list
     * @param item The object occupying that position
     * @return The drawable resource id of a local icon.
     */
    private int getIconResource(int position, Object item) {
        // If the position is the favorites section, use the favorites icon
        if (extraRowsEnabled) {
            // Row 1 is favorites only when extra rows are enabled; otherwise it is the first
            // category.
            if (position == 1)
                return R.drawable.ic_favorites;

            // If it's the history section, use the history icon
            if (position == categoryData.getTotalCount()+2)
                return R.drawable.ic_history;

            // Notes has a row only when notifications are supported; otherwise total+3 is the
            // first action or past the end.
            if (position == categoryData.getTotalCount() + 3
                    && UBActivity.isNotifSupported())
                return R.drawable.notes_category_icon;
        }

        // If it's an in-app action (the item is an InAppAction object), then
        // we use a shopping cart icon
        if (item instanceof InAppAction) {
            // Action rows are recognised by type, not position, because their start moves with the
            // category total.
            return R.drawable.shopping_cart;
        }

        if (item instanceof NamedEntry) {
            // An entry without an index gets the expand icon; every other item falls through to
            // the file icon.
            if (!((NamedEntry)item).hasIndex()) {
                return R.drawable.index_expand;
            }
        }
        return R.drawable.index_file;
    }

    /**
     * Attempts to load the icon for the given category.
     *
     * @param categoryID The unique id of the category for which an icon is
     *   to be returned.
     * @param categoryData Local data associated with this category
     * @return A bitmap drawable associated with this category, or null if
     *   none found.
     */
    private BitmapDrawable loadIcon(String categoryID, String categoryData) {
            // Set up the image cache and try to load an image
            imageCache = ContentTemplate.load(activity, 0);

            // A missing cache, a null description or the id "-1" all skip the lookup and return
            // null.
            if (imageCache!=null && categoryData!=null && !categoryID.equals("-1")) {
                CachedImage img = imageCache.loadImage(
                        activity,
                        "cat",
                        categoryID,
                        categoryData,
                        null );
                if (img != null) {
                    try {
                        // Load failures are logged and fall through to null, so the caller shows
                        // the resource icon instead.
                        return img.loadBitmap(activity);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        return null;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // False because the banner row is disabled (see isEnabled).
        return false;
    }

    /**
     * Converts the given position into an index for the category data.
     * 
     * @param position Position in the list
     * @return The index into the category data array which corresponds
     *   to the given position.
     */
    public int getCategoryIndex(int position) {
        // If favorites are enabled, we reserve two initial rows, otherwise
        // we just use the first row for the title banner.
        int categoryIndex = extraRowsEnabled?position-2:position-1;
        // Example: with extra rows, position 2 maps to index 0; without them, position 1 does.
        // Banner and extra rows give indices that are not category entries.
        return categoryIndex;
    }

    // the data source of the root folder at the given position
    public CategorySource getRootEntry(int position) {
        // Only valid for positions that fall on a category row.
        return categoryData.getSourceAt(getCategoryIndex(position));
    }

    @Override
    public int getCount() {
        // Extra rows for the favorites, history and (if supported) notes sections
        int extraCount = extraRowsEnabled?(UBActivity.isNotifSupported()?3:2):0;
        // Add one extra row for the title image
        int n = categoryData.getTotalCount() + (1 + extraCount);

        // Add extra rows for any in-app actions
        if (actionList!=null) {
            // Stays at zero extra rows until the action list arrives through ActionListCallback.
            n += actionList.size();
        }

        return n;
    }

    @Override
    public Object getItem(int position) {
        // The banner and extra rows are built fresh on each call, so callers must not compare them
        // by identity.
        if (position==0) {
            // Generate a placeholder entry for the banner row.
            return new NamedEntry("catbanner");
        }
        else
        // If the list has the favorites/history rows, check whether this
        // position is one of those rows.
        if (extraRowsEnabled) {
            // The first row after the banner is the favorites entry
            if (position==1) {
                return new NamedEntry(UBActivity.getFavoritesLabel(activity));
            }
            else
                // History entry
                if (position==categoryData.getTotalCount()+2) {
                    return new NamedEntry(activity.getString(R.string.history));
                }
                // Notes entry
                else
                    if (position==categoryData.getTotalCount()+3
                            && UBActivity.isNotifSupported()) {
                        return new NamedEntry(activity.getString(R.string.notes_category_title));
                    }
        }
        
        // If the position lies past the category range,
        // then it must be an in-app action.
        int actionStart = getActionPosition(position);
        // Both -1 (outside the action range) and -2 (no actions) fall through to the category
        // lookup.
        if (actionStart>=0) {
            return actionList.get(position-actionStart);
        }

        // OK, the item is a normal category item.
        int categoryIndex = getCategoryIndex(position);
        // Reached for category rows only; the extra rows were handled above.
        return categoryData.getEntryAt(categoryIndex);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The view will index categories starting with the second view since
        // the first view is reserved for a title banner.

        RelativeLayout rl = inflateRelativeLayout(activity, convertView, R.layout.index_node_list_item_rl);
        LinearLayout llStd = (LinearLayout)rl.findViewById(R.id.list_item_ll);
        RelativeLayout rlAction = (RelativeLayout)rl.findViewById(R.id.in_app_action_item_rl);
        LinearLayout llBanner = (LinearLayout)rl.findViewById(R.id.banner_ll);
        // For row 0 this is only the banner placeholder and is not used.
        Object category = getItem(position); 
        // Recycled views can arrive in any state, so every branch sets the visibility of all three
        // sections.
        if (position==0) {
            llStd.setVisibility(View.GONE);
            rlAction.setVisibility(View.GONE);
            // If we're on a phone in landscape mode, don't display the banner, since
            // there's not much room to work with.
            if (!activity.isTablet() && UBActivity.isLandscape(activity)) {
                llBanner.setVisibility(View.GONE);
            }
            else {
                llBanner.setVisibility(View.VISIBLE);
                FrameLayout fl = (FrameLayout)llBanner.findViewById(R.id.banner_fl);
                contentCategory.loadBanner(activity, fl);
            }
        }
        else {
            llBanner.setVisibility(View.GONE);

            // -1 means no resource chosen; the icon is left untouched then.
            int iconRes = -1;
            BitmapDrawable categoryIconDrawable = null;
            String categoryID = null;
            // In-app action row
            if (category instanceof InAppAction) {
                llStd.setVisibility(View.GONE);
                rlAction.setVisibility(View.VISIBLE);
                TextView tv = (TextView)rlAction.findViewById(R.id.in_app_action_item_tv);
                ImageView iv = (ImageView)rlAction.findViewById(R.id.in_app_action_item_iv);

                InAppAction aCategory = (InAppAction)category; 
                tv.setText(aCategory.getLabel());
                iconRes = getIconResource(position, aCategory);
                int categoryIndex = getCategoryIndex(position);
                // A cached category image is tried only when the index lies inside the collection;
                // otherwise the resource icon below is used.
                if (categoryIndex>=0 && categoryIndex<categoryData.getSize()) {
                    CategorySource source = categoryData.getSourceAt(categoryIndex);
                    categoryID = ""+source.getCategoryId();
                    String categoryData = source.getDescription();
                    categoryIconDrawable = loadIcon(categoryID, categoryData);
                }

                if (iv!=null) {
                    // A cached image fills its parent, while a resource icon keeps its own size;
                    // both are centered.
                    if (categoryIconDrawable!=null) {
                        iv.setImageDrawable(categoryIconDrawable);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        iv.setLayoutParams(params);
                    }
                    else
                    if (iconRes!=-1) {
                        iv.setImageResource(iconRes);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        iv.setLayoutParams(params);
                    }
                }
            }
            else {
                llStd.setVisibility(View.VISIBLE);
                rlAction.setVisibility(View.GONE);
                TextView tv = (TextView)llStd.findViewById(R.id.index_list_item_tv);
                ImageView iv = (ImageView)llStd.findViewById(R.id.index_list_item_iv);
    
                // Every row that is not an action must be a NamedEntry, or this cast throws
                // ClassCastException.
                NamedEntry ne = (NamedEntry)category;
                tv.setText(ne.getName());
                iconRes = getIconResource(position, ne);
                int categoryIndex = getCategoryIndex(position);
                if (categoryIndex>=0 && categoryIndex<categoryData.getSize()) {
                    CategorySource source = categoryData.getSourceAt(categoryIndex);
                    categoryID = ""+source.getCategoryId();
                    String categoryData = source.getDescription();

                    categoryIconDrawable = loadIcon(categoryID, categoryData);
                }
    
                if (iv!=null) {
                    if (categoryIconDrawable!=null) {
                        iv.setImageDrawable(categoryIconDrawable);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        iv.setLayoutParams(params);
                    }
                    else
                    if (iconRes!=-1) {
                        iv.setImageResource(iconRes);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        iv.setLayoutParams(params);
                    }
                }
            }
        }

        
        return rl;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only the banner row at 0 is disabled.
        return position>0;
    }

}

/*
 * A ViewFlipper whose first child is the main menu and whose later children are list pages added
 * as the user goes deeper into a category. The depth field is the index of the shown child.
 * showNext and showPrevious keep depth in step with the flipper and animate each move. The
 * package's listeners read and change its package-visible fields, such as touchActive,
 * contentAdapter and jumpToEdit. They also send messages to urlHandler and targetHandler, which
 * carry the content to display and the current title.
 */
package com.quanetix.android.ubapl.view;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.quanetix.android.ubapl.R;
import com.quanetix.android.ubapl.UBActivity;
import com.quanetix.android.ubapl.adapters.CategoryListAdapter2;
import com.quanetix.android.ubapl.adapters.ContentListAdapter;
import com.quanetix.android.ubapl.category.ContentCategory;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * View holding main menu items.  When a submenu item is clicked, a list page
 * is added to this flipper and shown.
 *
 */
public class IndexFlipper extends ViewFlipper
{
  UBActivity activity;
  Handler urlHandler;
  Handler targetHandler;
  private ListView indexList;
  EditText jumpToEdit;
  CategoryListAdapter2 indexAdapter;
  ContentListAdapter contentAdapter;

  private String categoryName = "";
  /**
   * Index of the shown child, where 0 is the main menu. Only showNext and showPrevious change it.
   */
  private int depth = 0;
  private boolean syncEnabled;
  private OnClickListener clickListener = null;
  /**
   * Set on each list-page touch by FlingTouchListener, then cleared by the first item click or a
   * back swipe.
   */
  boolean touchActive = false;
  /**
   * Favorites, history or notes overlay, created by IndexItemClickListener and shown again by
   * refreshOverlay.
   */
  ClearHistoryView overlay = null;
  private String currentUrl = "";
  /**
   * Title of the list page opened from the main menu. goBack sends it when it returns to that
   * page.
   */
  String currentTitle;
  // scrollbar methods to make the scrollbar visible all the time
  private Method fastScrollMethod;
  private Class listViewClass;

  /**
   * Inflates one of three layouts: the tablet layout, a DrawerLayout when the app is ready for
   * sync, or the plain phone layout. ss becomes urlHandler and also serves as the menu listener's
   * nav handler. th becomes targetHandler. sh, mh and fh go to the menu listener as its record,
   * medline and favorites handlers.
   */
  public IndexFlipper(UBActivity a, final ContentCategory category, Handler ss, 
      Handler sh, Handler mh, OnClickListener cl, Handler fh, final Handler ah, Handler th)
  {
    super (a);
    activity = a;
    urlHandler = ss;
    targetHandler = th;
    syncEnabled = UBActivity.isReadyForMain(a); 
    View main_layout;
    if (a.isTablet())
    {
      main_layout = (LinearLayout)a.getLayoutInflater().inflate(R.layout.index_node_tablet_layout, null);
    }
    else if (syncEnabled)
      main_layout = (DrawerLayout) a.getLayoutInflater().inflate(R.layout.index_node_sc_layout, null);
    else
      main_layout = (LinearLayout)a.getLayoutInflater().inflate(R.layout.index_node_layout, null);

    RelativeLayout top_for_tab_rl = (RelativeLayout)main_layout.findViewById(R.id.top_for_tab_rl); 
    Button close_b = null;
    Button sync_b = null;
    // The top tool bar shows only on tablets. On a tablet the sync button appears only when sync
    // is enabled.
    if (!a.isTablet() && syncEnabled)  // no tool bar for S&C on phone
    	top_for_tab_rl.setVisibility(View.GONE);
    else if (a.isTablet())
    {
    	top_for_tab_rl.setVisibility(View.VISIBLE);
      sync_b = (Button)main_layout.findViewById(R.id.sync_tab_b);
      sync_b.setVisibility(syncEnabled ? View.VISIBLE : View.GONE);
    }
    else if (!a.isTablet())
    	top_for_tab_rl.setVisibility(View.GONE);
    if (sync_b != null)
      if (sync_b.getVisibility() == View.VISIBLE)
        sync_b.setOnClickListener(new SyncClickListener(this, a));
    if (close_b != null)
      if (close_b.getVisibility() == View.VISIBLE)
        close_b.setOnClickListener(new CloseClickListener(this, a));
    indexList = (ListView)main_layout.findViewById(R.id.index_node_lv);
    indexList.setOnItemClickListener(new IndexItemClickListener(this, a, sh, mh, fh, ss, category, th));
    // The main layout becomes child 0. addListPage and setCategory never remove it.
    addView(main_layout, new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
    // setCategory needs indexList to be found already, because it sets that list's adapter.
    setCategory(category);
  }
  

  /**
   * Builds a list page backed by contentAdapter and adds it right after the shown child. Callers
   * then call showNext to move to it.
   */
  final void addListPage(String title, ContentCategory category)
  {
    RelativeLayout new_layout = (RelativeLayout)activity.getLayoutInflater().inflate(R.layout.index_list_layout, null);
    // Drops the pages beyond the shown one, so the new page lands at index depth+1. Example: at
    // depth 1 with children menu, page1 and page2, the count is 3 and 3-1=2 > 1, so page2 is
    // removed and the new page takes index 2.
    while (this.getChildCount() - 1 > depth)  // -1 because of the first view in flipper is main menu and it's not in stack.
      this.removeViewAt(getChildCount()-1);   
    this.addView(new_layout, new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
    FrameLayout fl = (FrameLayout)new_layout.findViewById(R.id.index_list_fl);
    LayoutInflater lf = activity.getLayoutInflater();
    ListView lv = (ListView)lf.inflate(R.layout.lv, null);
    fl.addView(lv, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
    lv.setAdapter(contentAdapter);
    lv.setOnItemClickListener(new ContentItemClickListener(this, category));
    RelativeLayout rl = (RelativeLayout)new_layout.findViewById(R.id.jump_to_group);
    jumpToEdit = (EditText)new_layout.findViewById(R.id.jump_to_edit_text);
    // Fast scroll and the jump-to field are offered only for a sorted list with at least 60
    // entries.
    if (contentAdapter.isSorted() && contentAdapter.getCount() >= 60)
    {
      lv.setFastScrollEnabled(true);
      // make the scrollbar visible all the time, only on versions newer than HoneyComb
      if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
      {
        // use reflexion to setFastScrollAlwaysVisible(true)
        try
        {
          // get ListView class
          listViewClass = Class.forName("android.widget.ListView");
          // get method
          fastScrollMethod = listViewClass.getMethod("setFastScrollAlwaysVisible", boolean.class);
          // invoke method passing true
          fastScrollMethod.invoke(lv, true);
        }
        catch (ClassNotFoundException e) { e.printStackTrace(); }
        catch (NoSuchMethodException e) { e.printStackTrace(); }
        catch (IllegalAccessException e) { e.printStackTrace(); }    
        catch (IllegalArgumentException e) { e.printStackTrace(); }
        catch (InvocationTargetException e) { e.printStackTrace(); }
      }
      // The watcher keeps the field to prefixes that the adapter can find, and scrolls this list
      // to each match.
      rl.setVisibility(View.VISIBLE);
      jumpToEdit.addTextChangedListener(new JumpTextWatcher(this, lv));
    }
    else 
      rl.setVisibility(View.GONE);
    
    // The limits scale with screen density. At 320 dpi, a back swipe may drift at most 640 px
    // vertically and must move faster than 640 px per second horizontally.
    DisplayMetrics dm = UBActivity.getDisplayMetrics(activity);
    int mdd = dm.densityDpi * 2;  // max vertical drift of a back swipe
    // A phone 1080 px wide needs a swipe longer than 270 px. On a tablet the width is fixed at
    // 310, so 310/4 gives 77 px.
    int mdv = listWidth(activity) / 4;  // min horizontal distance of a back swipe
    int mvv = dm.densityDpi * 2;  // min horizontal velocity of a back swipe
    GestureDetector gestureDetector = new GestureDetector(new BackSwipeListener(this, mdd, mdv, mvv));
    lv.setOnTouchListener(new FlingTouchListener(this, gestureDetector));
  }


  /**
   * Returns a fixed 310 on a tablet and the full screen width in pixels on a phone.
   */
  private int listWidth(UBActivity a)
  {
    int ret = 0;
    if (a.isTablet())
      ret = 310;
    else
      ret = UBActivity.getDisplayMetrics(a).widthPixels;
    return ret;
  }


  /**
   * Does nothing when the new category has the current name. Otherwise it returns to the main
   * menu, removes every list page and builds fresh adapters for both the menu and the list pages.
   */
  public void setCategory(ContentCategory c)
  {
    if (!categoryName.equals(c.getName()))
    {
      categoryName = c.getName();
      // Stepping back first brings depth to 0, which matches the single child that is left after
      // the removals.
      clearBackStack();
      while (getChildCount() > 1)
        removeViewAt(1);
      currentTitle = "";
      indexAdapter = new CategoryListAdapter2(activity, c);
      indexList.setAdapter(indexAdapter);
      contentAdapter = new ContentListAdapter(activity, c);
      onContentLoaded();
    }
  }

  public boolean canGoBack()
  {
    return (depth > 0);
  }
  
  public EditText getCurJumpToEditText()
  {
    return jumpToEdit;
  }

  public String getCurURL()
  {
    return currentUrl;
  }

  /**
   * Steps back one page and sends targetHandler the title to show. That is currentTitle when a
   * list page is still shown, and null when returning to the main menu. At depth 0 the message
   * carries no object and showPrevious does nothing.
   */
  public void goBack()
  {
    Message msg = new Message();
    if (depth > 1)
    {
      // Undoes the pushLevel that ContentItemClickListener did when it opened the nested page.
      contentAdapter.popLevel();
      msg.obj = currentTitle;
    }
    else if (depth == 1)
    {
      // Back at the main menu, so no list entry stays highlighted.
      contentAdapter.setSelectedPosition(-1);
      msg.obj = null;
    }
    msg.setTarget(targetHandler);
    msg.sendToTarget();
    this.showPrevious();
  }

  public void onContentLoaded()
  {
    // empty hook, called after a new category is set
  }

  /**
   * Shows the overlay again with a null list source, if an overlay has been created.
   */
  public void refreshOverlay()
  {
    if (overlay != null)
      overlay.show(activity, null);
  }

  /**
   * Steps back only visually. Unlike goToRoot, it pops no adapter levels and sends no messages.
   */
  public void clearBackStack()
  {
    while (depth > 0)
      this.showPrevious();
  }

  /**
   * Each goBack pops one level and sends one message. From depth 3 this makes three messages, and
   * the last one has a null title.
   */
  public void goToRoot()
  {
    while (canGoBack())
      goBack();
  }

  public void setCurURL(String curURL)
  {
    currentUrl = curURL;
  }

  @Override
  public void showNext()
  {
    // Moves only when a child exists after the shown one, so depth never passes getChildCount()-1.
    if (depth < getChildCount() - 1)
    {
      setInAnimation(AnimationUtils.loadAnimation(activity, R.anim.slideleftin));
      setOutAnimation(AnimationUtils.loadAnimation(activity, R.anim.slideleftout));
      ++depth;
      super.showNext();
    }
  }

  @Override
  public void showPrevious()
  {
    // Does nothing at the main menu, so depth never drops below 0.
    if (depth > 0)
    {
      setInAnimation(AnimationUtils.loadAnimation(activity, R.anim.sliderightin));
      setOutAnimation(AnimationUtils.loadAnimation(activity, R.anim.sliderightout));
      --depth;
      super.showPrevious();
    }
  }
}

package com.quanetix.android.ubapl.view;

import android.content.res.Configuration;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.quanetix.android.ubapl.FavoritesActivity;
import com.quanetix.android.ubapl.UBActivity;
import com.quanetix.android.ubapl.category.Category;
import com.quanetix.android.ubapl.category.ContentCategory;
import com.quanetix.android.ubapl.category.DrugInteractionsCategory;
import com.quanetix.android.ubapl.category.GraspCategory;
import com.quanetix.android.ubapl.category.JournalCategory;
import com.quanetix.android.ubapl.category.MedlineCategory;
import com.quanetix.android.ubapl.medline.MedlineSearchView;
import com.quanetix.android.ubapl.notes.NotesActivity;

import java.util.HashMap;

/**
 * The left panel of the split screens: the view of a category (a book's index, journals,
 * decks, drug interactions, the Medline search form) or the favorites/history/notes lists.
 * In landscape it stays open beside the content; in portrait it lies over the content,
 * which recordBlack darkens while it is open, and a swipe towards its edge closes it.
 *
 * Handlers: indexEvent gets the deck picked; page the url of a topic picked in the index;
 * link a Record picked (favorites, history, journals); selection a saved Medline item;
 * content the "view all" of a list; nav the title of the index page shown; index the
 * changes of the lists. The Medline form gets selection, nav, content and index as its
 * submit, fetch-complete, search and refresh handlers.
 */
public class IndexView extends FrameLayout
{
  // width of the panel in portrait, dp
  private static final int PANEL_WIDTH = 320;

  UBActivity activity;
  private Category category;
  private ListSource listSource;
  private View content;
  private RelativeLayout recordBlack;
  private Handler indexEventHandler;
  private Handler pageHandler;
  private Handler linkHandler;
  private Handler selectionHandler;
  private Handler contentHandler;
  private Handler navHandler;
  private Handler indexHandler;
  private boolean open;
  private GestureDetector gestureDetector;

  // swipe state, also moved by SwipeGestureListener
  SwipeState swipeState = SwipeState.READY;
  int orientation = 0;  // 1 is vertical
  int edge = Edge.left.ordinal();
  float maxOffsetX;
  float maxOffsetY;
  float dragX;
  float dragY;
  float flingVelocity;
  Runnable flingRunnable = new IndexFlingRunnable(this);

  public IndexView(Category category, UBActivity a, Handler indexEvent, Handler page, Handler link,
      Handler selection, Handler content, Handler nav, ListSource listSource, RelativeLayout recordBlack,
      Handler index)
  {
    super(a);
    activity = a;
    this.category = category;
    this.listSource = listSource;
    indexEventHandler = indexEvent;
    pageHandler = page;
    linkHandler = link;
    selectionHandler = selection;
    contentHandler = content;
    navHandler = nav;
    indexHandler = index;
    open = UBActivity.isLandscape(a);
    gestureDetector = new GestureDetector(a, new SwipeGestureListener(this));
    buildContent();
    setRecordBlack(recordBlack);
  }

  private void buildContent()
  {
    removeAllViews();
    if (category instanceof MedlineCategory)
      content = new MedlineSearchView(activity, (MedlineCategory)category, selectionHandler, navHandler,
          contentHandler, indexHandler);
    else if (listSource != null)
    {
      RelativeLayout rl = new RelativeLayout(activity);
      HashMap<PanelAction, Handler> hm = new HashMap<PanelAction, Handler>();
      hm.put(PanelAction.rec_click, linkHandler);
      hm.put(PanelAction.medline_click, selectionHandler);
      hm.put(PanelAction.view_all, contentHandler);
      FavsHistoryPanel panel = new FavsHistoryPanel(activity, rl, hm);
      hm.put(PanelAction.fav_popup_dialog, FavoritesActivity.getFavoritesPopupHandler(activity, panel, indexHandler));
      hm.put(PanelAction.notes_popup_dialog, NotesActivity.getNotesPopupHandler(activity, panel, indexHandler));
      panel.setup(activity, listSource);
      content = rl;
    }
    else if (category instanceof JournalCategory)
      content = new JournalView(activity, (JournalCategory)category, linkHandler, null, null);
    else if (category instanceof GraspCategory)
      content = new DecksView(activity, (GraspCategory)category, indexEventHandler, null);
    else if (category instanceof DrugInteractionsCategory)
      content = new DrugInteractionsView(activity, (DrugInteractionsCategory)category, pageHandler, null, null);
    else
      content = new IndexFlipper(activity, (ContentCategory)category, pageHandler, linkHandler,
          selectionHandler, null, indexHandler, contentHandler, navHandler);
    addView(content, new LayoutParams(panelWidth(), LayoutParams.MATCH_PARENT));
  }

  private int panelWidth()
  {
    if (UBActivity.isLandscape(activity))
      return LayoutParams.MATCH_PARENT;
    return (int)(PANEL_WIDTH * UBActivity.getDisplayMetrics(activity).density);
  }

  /**
   * Shows another category or list; nothing changes for a null category or the same one.
   * @return true if the panel's view was replaced
   */
  public boolean update(Category c, ListSource ls)
  {
    if (c == null || (c == category && ls == listSource))
      return false;
    category = c;
    listSource = ls;
    buildContent();
    return true;
  }

  // builds the panel's view again, e.g. after decks or contents changed
  public void reload()
  {
    buildContent();
  }

  // lays the panel out again for the current orientation
  public void refresh(UBActivity a)
  {
    content.setLayoutParams(new LayoutParams(panelWidth(), LayoutParams.MATCH_PARENT));
    dragX = open ? 0 : -maxOffsetX;
    updateVisibility();
  }

  public void applyConfiguration(Configuration config)
  {
    if (config.orientation == Configuration.ORIENTATION_LANDSCAPE)
      open = true;
    refresh(activity);
  }

  public void setRecordBlack(RelativeLayout recordBlack)
  {
    this.recordBlack = recordBlack;
    updateVisibility();
  }

  public Category getCategory()
  {
    return category;
  }

  public boolean isOpen()
  {
    return open;
  }

  /**
   * Opens or closes the panel, at once or sliding.
   */
  public void setOpen(boolean open, boolean immediate)
  {
    maxOffsetX = PANEL_WIDTH * UBActivity.getDisplayMetrics(activity).density;
    if (immediate)
    {
      settle(open);
      return;
    }
    if (open && !this.open)
    {
      dragX = -maxOffsetX;
      setVisibility(VISIBLE);
    }
    this.open = open;
    flingVelocity = open ? 1 : -1;
    swipeState = SwipeState.FLYING;
    post(flingRunnable);
  }

  // ends a slide or swipe with the panel open or closed
  final void settle(boolean open)
  {
    this.open = open;
    swipeState = SwipeState.READY;
    dragX = open ? 0 : -maxOffsetX;
    updateVisibility();
  }

  private void updateVisibility()
  {
    boolean landscape = UBActivity.isLandscape(activity);
    setVisibility(open || landscape ? VISIBLE : GONE);
    if (recordBlack != null)
      recordBlack.setVisibility(open && !landscape ? VISIBLE : GONE);
    invalidate();
  }

  public boolean canGoBack()
  {
    if (content instanceof IndexFlipper)
      return ((IndexFlipper)content).canGoBack();
    if (content instanceof DrugInteractionsView)
      return ((DrugInteractionsView)content).canGoBack();
    return false;
  }

  /**
   * Steps back within the panel's view.
   * @return true if there was a step to go back
   */
  public boolean navigateBack()
  {
    boolean back = canGoBack();
    if (back && content instanceof IndexFlipper)
      ((IndexFlipper)content).goBack();
    else if (back)
      ((DrugInteractionsView)content).goBack();
    return back;
  }

  // the Medline search form
  public void setSearchText(String text)
  {
    ((MedlineSearchView)content).setSearchText(text);
  }

  public boolean isSelectionActive()
  {
    return ((MedlineSearchView)content).isSelectionActive();
  }

  public void clickAboutButton()
  {
    ((MedlineSearchView)content).clickAboutButton();
  }

  public void clearSelection()
  {
    ((MedlineSearchView)content).clearSelection();
  }

  // swiping
  final void prepareTracking()
  {
    removeCallbacks(flingRunnable);
    maxOffsetX = PANEL_WIDTH * UBActivity.getDisplayMetrics(activity).density;
    maxOffsetY = getHeight();
    swipeState = SwipeState.READY;
  }

  final float clamp(float value, float min, float max)
  {
    return Math.max(min, Math.min(max, value));
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev)
  {
    // in portrait the open panel can be swiped away
    if (open && !UBActivity.isLandscape(activity))
    {
      gestureDetector.onTouchEvent(ev);
      int action = ev.getAction();
      if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
          && swipeState == SwipeState.TRACKING)
      {
        // released: slide to the nearer end
        flingVelocity = dragX < -maxOffsetX / 2 ? -1 : 1;
        swipeState = SwipeState.FLYING;
        post(flingRunnable);
      }
    }
    return super.dispatchTouchEvent(ev);
  }

  @Override
  protected void dispatchDraw(Canvas canvas)
  {
    canvas.save();
    canvas.translate(dragX, dragY);
    super.dispatchDraw(canvas);
    canvas.restore();
  }
}

package com.quanetix.android.ubapl.medline;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.quanetix.android.ubapl.ExtraKey;
import com.quanetix.android.ubapl.R;
import com.quanetix.android.ubapl.UBActivity;
import com.quanetix.android.ubapl.WebActivity;
import com.quanetix.android.ubapl.category.MedlineCategory;
import com.quanetix.android.ubapl.view.IndexView;

import java.util.Iterator;
import java.util.Stack;

// this call stack doesn't include any java <web> views

public class MedlineView extends RelativeLayout
{
    // a ViewFlipper with transition animations
    private ViewFlipper flipper = null;
    /**
     * Index of the flipper child on screen; 0 is the first page.
     */
    int pageIndex = 0;
    /**
     * queryStack and pageStack run parallel to the flipper's children, so entry i belongs to child
     * i. Every push or pop must touch all three together.
     */
    private Stack queryStack = new Stack(); // remember queries
    private Stack pageStack = new Stack(); // remember pages

    MedlineCategory category;
    UBActivity activity;
    private IndexView listener;
    /**
     * Link messages are handled on the thread that creates this view.
     */
    Handler overrideUrlHandler = new Handler(new LinkHandler(this));

    public MedlineView(UBActivity activity, MedlineCategory cat, SearchData searchData, IndexView listener)
    {
        super(activity);
        this.activity = activity;
        this.category = cat;
        this.listener = listener;

        // The standalone search page is added directly. The first pushPage replaces it with the
        // flipper, so that page is never on the page stack.
        if (searchData == null)
        {
            int layoutId = (activity.isTablet()) ? R.layout.medline_results_ll_tab : R.layout.medline_results_ll;
            LinearLayout layout = (LinearLayout) activity.getLayoutInflater().inflate(layoutId, null);
            SearchResultsPage viewHost = new SearchResultsPage(activity, this, layout, cat, null);
            // show the search page directly, without the page stack
            addView(viewHost.getLayout());
        }
        else showSearch(searchData); // method creates a new searchPage
    }

    /**
     * On a phone, opens the url in a WebActivity. On a tablet, opens it in a full-screen dialog
     * whose picked links are sent back to caller.
     */
    public static void openLink(String url, UBActivity activity, MedlineCategory category, Handler caller)
    {
        // on phone, launch sub activity in a new web view
        if (!activity.isTablet())
        {
            Intent intent = new Intent();
            intent.setClass(activity, WebActivity.class);
            intent.putExtra(ExtraKey.url.name(), url);
            intent.putExtra(ExtraKey.category.name(), category);
            activity.startActivityForResult(intent, 1);
        }
        else
        {
            // on a tablet, pop a dialog

            Dialog dialog = new Dialog(activity, R.style.large_dialog_style);

            // No title bar
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            MedlineNavigationView medlineView = new MedlineNavigationView(activity, category, new Handler(
                new GrapherenceCallback(caller, dialog)));
            medlineView.setDoneButtonListener(new DismissListener(dialog));
            medlineView.navigateTo(activity, url);
            dialog.setContentView(medlineView);

            // The dialog window is stretched to fill the screen in both directions.
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.width = WindowManager.LayoutParams.FILL_PARENT;
            lp.height = WindowManager.LayoutParams.FILL_PARENT;
            dialog.getWindow().setAttributes(lp);
            dialog.show();
        }
    }

    /**
     * Enablement reflects canGoBack at the moment the page is pushed.
     */
    private void setBackButtonOnClickListener(Button backButton)
    {
        if (backButton != null)
        {
            if (canGoBack())
            {
                backButton.setEnabled(true);
                backButton.setOnClickListener(new PreviousPageListener(this));
            }
            else backButton.setEnabled(false);
        }
    }

    private void setUpButtonOnClickListener(LinearLayout upLayout)
    {
        if (upLayout != null) upLayout.setOnClickListener(new BackOrUpListener(this));
    }

    // Begin a new search with the given parameters; start a new search page
    public void showSearch(SearchData searchData)
    {
        int layoutId = (activity.isTablet()) ? R.layout.medline_results_ll_tab : R.layout.medline_results_ll;
        LinearLayout layout = (LinearLayout) activity.getLayoutInflater().inflate(layoutId, null);
        SearchResultsPage searchResultsPage = new SearchResultsPage(activity, this, layout, category, searchData);
        pushPage(searchResultsPage, searchData.getQueryOrParams(), false);
    }

    /**
     * Shows viewHost as the next page, keyed by queryKey. If queryKey is already stacked, the
     * pages above it are dropped and viewHost is not added. goBack true slides the page in; false
     * fades it.
     */
    public void pushPage(ViewHost viewHost, String queryKey, boolean goBack)
    {
        boolean empty = false;

        // install the first flipper if necessary
        if (flipper == null)
        {
            // The first push swaps out the directly shown view. empty suppresses the transition,
            // since the first child is already visible.
            flipper = new ViewFlipper(activity);
            removeAllViews();
            addView(flipper);
            empty = true;
        }

        // if we have gone back from the back stack, remove any pages pushed beyond
        // the current page index. this way, if we use back to browse, backing up
        // and then clicking forward after hitting search again, the search results
        // aren't shown several times

        while (flipper.getChildCount() > pageIndex + 1)
        {
            // For example, with 4 pages and pageIndex 1, pages 3 and 2 are dropped, leaving 2
            // children.
            queryStack.pop();
            pageStack.pop();
            flipper.removeViewAt(flipper.getChildCount() - 1);
        }

        // if this page is already in the query stack
        if (queryKey != null && flipper.getChildCount() > 0 && queryStack.contains(queryKey))
        {
            // then navigate up to that page
            while (queryStack.size() > 0 && !queryKey.equals(queryStack.peek()))
            {
                // pageIndex falls with each removed page. For example, with stack [a, b, c] at
                // index 2, pushing b pops c and leaves index 1 on b.
                queryStack.pop();
                pageStack.pop();
                flipper.removeViewAt(flipper.getChildCount() - 1);
                pageIndex--;
            }
        }

        // otherwise, it's a new page
        else
        {
            // remember the query and page stacks
            queryStack.push(queryKey);
            pageStack.push(viewHost);

            // get it's layout
            ViewGroup pageLayout = viewHost.getContainer();

            // add it to the flipper
            flipper.addView(pageLayout);

            // show the latest page (if there's more than one)
            if (!empty) if (goBack) showNextPage();
            else fadeToNextPage();

            // set the on click listeners for back and previous buttons

            Button backButton = (Button) pageLayout.findViewById(R.id.back_b);
            // Each page gets its own listeners, because its buttons live in its own layout.
            setBackButtonOnClickListener(backButton);

            LinearLayout hdrLl = (LinearLayout) pageLayout.findViewById(R.id.up_ll);
            setUpButtonOnClickListener(hdrLl);
        }
    }

    /**
     * False on the first page, where the up control finishes the activity instead.
     */
    public boolean canGoBack()
    {
        return pageIndex > 0;
    }

    /**
     * Slides to the next child; does nothing on the last one.
     */
    public void showNextPage()
    {
        if (pageIndex < flipper.getChildCount() - 1)
        {
            flipper.setInAnimation(AnimationUtils.loadAnimation(activity, R.anim.slideleftin));
            flipper.setOutAnimation(AnimationUtils.loadAnimation(activity, R.anim.slideleftout));
            pageIndex++;
            flipper.showNext();
        }
    }

    /**
     * Slides back one page. The later pages stay in the flipper until the next pushPage trims
     * them.
     */
    public void showPreviousPage()
    {
        if (pageIndex > 0)
        {
            flipper.setInAnimation(AnimationUtils.loadAnimation(activity, R.anim.sliderightin));
            flipper.setOutAnimation(AnimationUtils.loadAnimation(activity, R.anim.sliderightout));
            pageIndex--;
            flipper.showPrevious();
        }
    }

    /**
     * Fade variant of showNextPage, used when pushPage is called with goBack false.
     */
    public void fadeToNextPage()
    {
        if (pageIndex < flipper.getChildCount() - 1)
        {
            flipper.setInAnimation(AnimationUtils.loadAnimation(activity, R.anim.fade_in));
            flipper.setOutAnimation(AnimationUtils.loadAnimation(activity, R.anim.fade_out));
            pageIndex++;
            flipper.showNext();
        }
    }
    
    public Handler getOverrideUrlHandler()
    {
        return overrideUrlHandler;
    }

    /**
     * Refreshes the index listener and every stacked page, including pages off screen, so shared
     * favorite state stays consistent.
     */
    public void refresh()
    {
        if (listener != null) listener.refresh(activity);
        for (Iterator pages = pageStack.iterator(); pages.hasNext();)
        {
            ViewHost page= (ViewHost)pages.next();
            page.refresh();
        }
    }
}

/*
 * Displays one Record in a RecordView and lays popup dialogs over it: heading and link lists,
 * crosslinked records, text and glimpse views, and a web form for a category's questions. onCreate
 * reads the Record from the launch intent, builds the screen through onPostSetup, and sets the
 * action bar title and category icon. onPostSetup runs again on configuration changes, reinflating
 * the portrait or landscape layout and handing it to the same RecordView. Every show method shares
 * the dialog field and dismisses whatever it holds before replacing it. Handlers built around
 * callback classes carry messages from the view and the connection watcher back into this
 * activity.
 */
package com.quanetix.android.ubapl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quanetix.android.ubapl.adapters.RecordListAdapter;
import com.quanetix.android.ubapl.cache.CategoryIcon;
import com.quanetix.android.ubapl.category.Category;
import com.quanetix.android.ubapl.glimpse.ConnectionWatcher;
import com.quanetix.android.ubapl.data.ContentEntry;
import com.quanetix.android.ubapl.data.ContentTemplate;
import com.quanetix.android.ubapl.data.ResourceLoader2;
import com.quanetix.android.ubapl.record.Record;
import com.quanetix.android.ubapl.view.HeadingListView;
import com.quanetix.android.ubapl.view.RecordView;
import com.quanetix.android.ubapl.view.TextGlimpseView;

import java.util.ArrayList;

public class RecordActivity extends UBActivity {
  /**
   * Created once, by the first onPostSetup, then reused; later calls only swap its layout, so
   * record state survives reinflation.
   */
  com.quanetix.android.ubapl.view.RecordView recordView = null;
  /**
   * Stays null when the launch intent has no extras or the watcher reports itself disabled;
   * onCreateContextMenu and onDestroy check for null first.
   */
  private ConnectionWatcher glimpseManager = null;
  /**
   * The single dialog slot shared by every show method and the survey action.
   */
  Dialog dialog = null;
  /**
   * Built as fields so they exist before onPostSetup passes them to the RecordView; each is bound
   * to the looper of the thread that constructs the activity.
   */
  private Handler connectionHandler = new Handler(new ConnectionCallback(this));

  private Handler recordHandler = new Handler(new RecordMessageCallback(this));
  private Handler actionHandler = new Handler(new ActionCallback(this));
  private Handler eventHandler = new Handler(new EventCallback(this));
  private Handler navigationHandler = new Handler(new NavigationCallback(
      this));
 
  /**
   * Looks up the category's "CCL" entry, whose trimmed value is parsed as an integer template id
   * (a non-numeric value throws NumberFormatException). A non-empty template yields a page made
   * from its "an.css" part inside a style tag followed by its "form.xml" part, and the entry's
   * extra text is appended to results. With no entry or an empty template, the WebView gets a bare
   * html page and a null entry.
   */
  private LinearLayout buildWebLayout(Activity a, String catName, StringBuffer results, int id, String source){
    String html = "<html></html>";
    ResourceLoader2 r = ResourceLoader2.getInstance(a);
    ContentEntry ce = r.findEntry(a, catName, "CCL");
    String entry = null;
    if (ce != null){
      entry = ce.getValue().trim();
      ContentTemplate ct = ContentTemplate.load(a, Integer.parseInt(entry));
      if (!ct.isEmpty()) { 
        html = "<html><head><style type=\"text/css\">" + (String)ct.get("an.css");
        html += "</style></head>";
        html += (String)ct.get("form.xml");  
        html += "</html>";
        results.append(r.getEntry(a, Integer.parseInt(entry)).getExtra());
      }
    }
    WebView wv = new WebView(a);
		// The link client receives the id, source and entry so it can act on links clicked in the
		// form.
		wv.setWebViewClient(new WebLinkClient(this, a, id, source, entry));
		wv.getSettings().setJavaScriptEnabled(true);
		wv.loadData(html,  "text/html", "utf-8");
		LinearLayout testLayout = new LinearLayout(a);
		testLayout.setOrientation(LinearLayout.VERTICAL);
		testLayout.addView(wv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)); 
		return testLayout;
  }
    

  void showListDialog(ArrayList headings) {
    if ((this.dialog != null) && (this.dialog.isShowing()))
      this.dialog.dismiss();
    this.dialog = new Dialog(this, R.style.heading_dialog_style);

    // The same headings list goes to the selection callback, so a picked position maps back to its
    // heading.
    LinearLayout listLayout = HeadingListView.buildLinkList(this, headings,
        new ListSelectCallback(this, headings));
    this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    this.dialog.setContentView(listLayout);
    this.dialog.setCanceledOnTouchOutside(true);
    WindowManager.LayoutParams wlp = this.dialog.getWindow().getAttributes();

    DisplayMetrics dm = getDisplayMetrics(this);
    // Height is the smaller of 2.5 inches in pixels and the screen height less 40; at 320 dpi on a
    // 1280-pixel screen that is min(800, 1240) = 800, and at 240 dpi on a 480-pixel screen it is
    // min(600, 440) = 440.
    wlp.height = (Math.min((int)(2.5D * dm.densityDpi),
        dm.heightPixels - 40));
    wlp.gravity = Gravity.CENTER;
    wlp.dimAmount = 0.5F;
    // Without a limit on layout, the window may extend over system decorations, and everything
    // behind it is dimmed to half.
    wlp.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
    this.dialog.getWindow().setAttributes(wlp);

    this.dialog.show();
  }

  void showCrosslinksDialog(ArrayList xlinks){
    if ((this.dialog != null) && (this.dialog.isShowing()))
      this.dialog.dismiss();
    this.dialog = new Dialog(this, R.style.heading_dialog_style);
    LinearLayout xl_ll = (LinearLayout) getLayoutInflater().inflate(R.layout.crosslinks_ll, null);
    ListView xl_lv = (ListView) xl_ll.findViewById(R.id.crosslinks_lv);
    RecordListAdapter rla = new RecordListAdapter(this);
    // The adapter is filled with the crosslinked records, and a tap goes to
    // CrosslinkClickListener.
    rla.restoreRecords(xlinks);
    xl_lv.setAdapter(rla);
    xl_lv.setOnItemClickListener(new CrosslinkClickListener(this));
    this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    this.dialog.setContentView(xl_ll);
    this.dialog.setCanceledOnTouchOutside(true);
    WindowManager.LayoutParams wlp = this.dialog.getWindow().getAttributes();

    DisplayMetrics dm = getDisplayMetrics(this);
    wlp.height = (Math.min((int)(2.5D * dm.densityDpi),
        dm.heightPixels - 40));
    wlp.gravity = Gravity.CENTER;
    wlp.dimAmount = 0.5F;
    wlp.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
    this.dialog.getWindow().setAttributes(wlp);

    this.dialog.show();
  }
  
  final void showRecordDialog() {
    if ((this.dialog != null) && (this.dialog.isShowing()))
      this.dialog.dismiss();
    this.dialog = new Dialog(this, R.style.heading_dialog_style);

    // When buildHeadingList returns null, nothing is shown, but the field already holds the new
    // dialog, which is never shown.
    LinearLayout listLayout = HeadingListView.buildHeadingList(this, this.recordView, new Handler(new RecordPopupCallback(this)));
    if (listLayout != null) {
	    this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    this.dialog.setContentView(listLayout);
	    this.dialog.setCanceledOnTouchOutside(true);
	    WindowManager.LayoutParams wlp = this.dialog.getWindow().getAttributes();
	
	    DisplayMetrics dm = getDisplayMetrics(this);
	    wlp.height = (Math.min((int)(2.5D * dm.densityDpi),
	        dm.heightPixels - 40));
	    wlp.gravity = Gravity.CENTER;
	    wlp.dimAmount = 0.5F;
	    wlp.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
	    this.dialog.getWindow().setAttributes(wlp);
	    this.dialog.show();
    }
  }

  void showTextDialog(String t){
    if ((this.dialog != null) && (this.dialog.isShowing()))
      this.dialog.dismiss();
    // Neither height nor gravity is set here, so the window keeps the sizes given by
    // no_heading_dialog_style.
    TextGlimpseView tgv = new TextGlimpseView(this, t);
    this.dialog = new Dialog(this, R.style.no_heading_dialog_style);
    FrameLayout fl = new FrameLayout(this);
    fl.addView(tgv.getLayout());
    this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    this.dialog.setContentView(fl);
    this.dialog.setCanceledOnTouchOutside(true);
    WindowManager.LayoutParams wlp = this.dialog.getWindow().getAttributes();
    wlp.dimAmount = 0.5F;
    wlp.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
    this.dialog.getWindow().setAttributes(wlp);
    // The listener receives the text view so it can act on it once the dialog closes.
    this.dialog.setOnDismissListener(new TextDismissListener(this, tgv));
    this.dialog.show();
  }
  
  void showGlimpseDialog(String glimpse) {
    if ((this.dialog != null) && (this.dialog.isShowing()))
      this.dialog.dismiss();

    LinearLayout gl = (LinearLayout) getLayoutInflater().inflate(R.layout.glimpse_ll, null);
    // The watcher fills the inflated glimpse layout before it is wrapped in the frame and given to
    // the dialog.
    this.glimpseManager.loadGlimpse(gl, glimpse);
    FrameLayout fl = new FrameLayout(this);
    fl.removeAllViews();
    fl.addView(gl);
    this.dialog = new Dialog(this, R.style.no_heading_dialog_style);
    this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    this.dialog.setContentView(fl);
    this.dialog.setCanceledOnTouchOutside(true);
    WindowManager.LayoutParams wlp = this.dialog.getWindow().getAttributes();
    DisplayMetrics dm = getDisplayMetrics(this);
    wlp.height = (Math.min((int)(2.5D * dm.densityDpi), dm.heightPixels - 40));
    wlp.gravity = Gravity.CENTER;
    wlp.dimAmount = 0.5F;
    wlp.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
    this.dialog.getWindow().setAttributes(wlp);

    this.dialog.show();
  }

  @Override
  public void onPostSetup() {
	  // Picks the landscape or portrait layout from the current orientation, so it must run again
	  // after a rotation.
	  RelativeLayout recordTopLayout = null;
  	LayoutInflater li = getLayoutInflater();
  	if (isLandscape(this)){
      recordTopLayout = (RelativeLayout) li.inflate(R.layout.record_view_rl_land, null);
  	} else {
      recordTopLayout = (RelativeLayout) li.inflate(R.layout.record_view_rl, null);
  	}
  	
  	// without notification support the button row holds three slots
  	if (!UBActivity.isNotifSupported()){
  		LinearLayout buttons_ll = (LinearLayout)recordTopLayout.findViewById(R.id.rec_buttons_inner_ll);
  		if (buttons_ll != null){
  			buttons_ll.setWeightSum(3);
  		}
  	}
    setContentView(recordTopLayout);
    // Reusing the existing view keeps the record shown and its navigation across a layout swap.
    if (recordView == null)
      recordView = new RecordView(this, recordTopLayout, this.eventHandler, this.navigationHandler, this.recordHandler, this.actionHandler);
    else
      recordView.setLayout(recordTopLayout);
    // Attaching after setContentView ties the view to this activity once the new layout is on
    // screen.
    recordView.attach(this);
  }
  
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data){
    // Marks in the inherited flag that a result came back.
    this.resultReceived = true;
    Bundle b = null;
    if (data != null)
      b = data.getExtras();
    if (b != null) {
      // A record in the returned extras replaces the one shown; the title changes only when the
      // record is non-null.
      final Record r = (Record)b.get(ExtraKey.record.name());
      recordView.setRecord(r);
      if (r != null)
     	getSupportActionBar().setTitle(r.getTitle(getApplicationContext()));
    }
    // Results for the default request code make the view reload its content.
    if (requestCode == defaultRequestCode){
      recordView.reload();
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig){
	  // The open dialog was sized from the old display metrics, so it is closed before the layout
	  // is rebuilt for the new orientation.
	  if ((this.dialog != null) && (this.dialog.isShowing()))
		this.dialog.dismiss();
	onPostSetup();
  	super.onConfigurationChanged(newConfig);
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    // With no extras, onPostSetup never runs, so there is no content, recordView stays null, and
    // no watcher is created.
    super.onCreate(savedInstanceState);
    this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    Bundle b = getIntent().getExtras();
    if (b != null) {
      onPostSetup();
      this.glimpseManager = new ConnectionWatcher(this, this.connectionHandler, this.eventHandler);
      // A disabled watcher is dropped, so null stands for "no glimpse support" everywhere else.
      if (!this.glimpseManager.isEnabled())
        this.glimpseManager = null;
      Record r = (Record) b.get(ExtraKey.record.name());
      
      this.recordView.setRecord(r);
    	this.getSupportActionBar().setTitle(r.getTitle(getApplicationContext()));
    	
      Category category = r.getCategory(this.getApplicationContext());
      // The category icon goes into the action bar; a missing category is only logged.
      if (category != null){
		    CategoryIcon catIcon = new CategoryIcon(this, category.getName(), -1, false);
		    getSupportActionBar().setIcon(catIcon.getScaledIcon());
      }
      else{
    	  Log.e("jjj", "RecordActivity onCreate, cat is null");
      }
    }    
  }

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo){
		// The copy hint shows only when the glimpse watcher exists.
		if (this.glimpseManager != null){
			Toast.makeText(this, getString(R.string.copy_text), Toast.LENGTH_LONG).show();
		}
		super.onCreateContextMenu(menu, v, menuInfo);
		
	}
	
  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog;
    // The dialog id is an ordinal into DialogId; an id outside that range throws
    // ArrayIndexOutOfBoundsException.
    switch (DialogId.values()[id]) {
      case no_connection:
       dialog = buildDefaultNoConnection(this);
       break;
      default:      
       dialog = super.onCreateDialog(id);    	
    }
    return dialog;
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
  	super.onCreateOptionsMenu(menu);
    getMenuInflater().inflate(R.menu.main, menu);
    
    // Tablets show the home item from the inflated menu; other devices get a MenuAction.home item
    // instead.
    if (this.isTablet()){
    	menu.findItem(R.id.home_button).setVisible(true);
    }else{   
	    addMenuItem(menu, MenuAction.home, getString(R.string.action_home_button), R.drawable.btn_home_normal);
    }
		
		if (this.isUbAndroidApp() || UBActivity.isInhouseBuild(this))
		  menu.findItem(R.id.action_write_record).setVisible(true);
		
		Record rec = recordView.getRecord();
		if (rec != null){
		  Category cat = rec.getCategory(this);
		  
		  if (cat != null){
		    ResourceLoader2 r = ResourceLoader2.getInstance(this);
		    
		    // The survey item appears only when the record's category has a "CCL" entry, the same
		    // lookup buildWebLayout relies on to build the form.
		    if (r.findEntry(this, cat.getName(), "CCL") != null){
		      addMenuItem(menu, MenuAction.survey, "CME Questions", R.drawable.cme);
		    }
		  }
		}
	
    // Find on page is offered only above API level 10.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1){
        addMenuItem(menu, MenuAction.find_on_page, getString(R.string.find), R.drawable.search_icon);
    }
    
    return true;
  }
  
  @Override
  public void onDestroy(){
  	// The watcher is unregistered before the activity is destroyed.
  	if (this.glimpseManager != null)
  		this.glimpseManager.unregister();
  	super.onDestroy();
  }
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean handled = false;
    // Back first steps back through the record view's own history and leaves the activity only
    // when there is none.
    if ((keyCode == KeyEvent.KEYCODE_BACK) && (this.recordView.canGoBack())) {
      this.recordView.goBack();
      handled = true;
    } else {
      handled = super.onKeyDown(keyCode, event);
    }
    return handled;
  }

  @Override 
  public boolean onOptionsItemSelected(MenuItem item) {
  	int id = item.getItemId();
  	boolean handled = false;
		if (id == android.R.id.home){
			finish();
			handled = true;
			
    } else if (id == R.id.home_button){
			Intent i = new Intent();
			i.setClass(this, MainActivity.class);
			i.putExtra(ExtraKey.bypass_splash_screen.name(), ExtraKey.bypass_splash_screen.name());
			startActivity(i);
			finish();
			handled = true;
    }  else if (id == R.id.action_write_record){
      recordView.getRecord().exportContent(this.getApplicationContext());
      handled = true;
		}else if (id == R.id.action_search){
  		// The record extra marks the search as coming from a record (SearchActivity sets
  		// fromRecord from it); request code 0 sends results back through onActivityResult.
  		Intent i = new Intent();
  		i.setClass(this, SearchActivity.class);
  		i.putExtra(ExtraKey.record.name(), ExtraKey.record.name());
  		this.startActivityForResult(i, 0);
  		handled = true;
  	}  
  	else {
      // Any other item id is taken as a MenuAction ordinal, and whatever the action, the
      // superclass's return value becomes the result.
      MenuAction action = MenuAction.values()[item.getItemId()];
      switch (action) {
    	case survey:{
        	// Opens the category's question form in a plain dialog; the result buffer is
        	// discarded.
        	this.dialog = new Dialog(this);
        	this.dialog.setContentView(buildWebLayout(this, recordView.getRecord().getCategory(this).getName(), new StringBuffer(), 0, "ui"));
        	this.dialog.show();
        	break;
         }

    	default:
      break;
  	case find_on_page:
  		// Exports the record's content before the view's find bar is shown.
  		this.recordView.getRecord().exportContent(this.getApplicationContext());
  		this.recordView.showFindOnPage();
      }
      handled = super.onOptionsItemSelected(item);
    } 
    return handled;
  }

  @Override
  public void onStart() {
    // Only delegates to the superclass.
    super.onStart();
  }
}

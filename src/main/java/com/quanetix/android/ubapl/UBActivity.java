/*
 * Base activity for the app's screens, with the static helpers they share. It builds the common
 * menus and dialogs (about, browse, no connection, update, rating) and passes navigation results
 * up the activity stack as result intents that carry ExtraKey markers. It also decides from the
 * sync state whether a screen counts as the main screen. onCreate measures the display to set
 * tabletFlag and, in pre-login mode, binds the billing service; onStart and onResume then drive
 * usage counting, the update prompt and the rating prompt. Build flags come from the
 * pipe-separated "flags" string resource, and several of them can be overridden through
 * AppSettings.
 */
package com.quanetix.android.ubapl;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.ActionBarActivity;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.quanetix.android.ubapl.billing.InAppAction;
import com.quanetix.android.ubapl.adapters.CategoryAdapter;
import com.quanetix.android.ubapl.category.Category;
import com.quanetix.android.ubapl.data.ContentEntry;
import com.quanetix.android.ubapl.data.ResourceLoader2;
import com.quanetix.android.ubapl.sync.Profile;
import com.quanetix.android.ubapl.utility.AppSettings;
import com.quanetix.android.ubapl.utility.AppState;
import com.quanetix.android.ubapl.utility.CryptoHelper;
import com.quanetix.android.ubapl.utility.LifecycleHelper;
import com.quanetix.android.ubapl.utility.Updater;
import com.quanetix.android.ubapl.view.AboutView;
import com.quanetix.android.ubapl.view.CategoryListLayout;
import com.quanetix.android.ubapl.view.WebPageView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class UBActivity extends ActionBarActivity {
  public final int defaultRequestCode = 7;
  private final String TAG = "UBActivity";
  /**
   * Static, so it is shared by all screens and rewritten on every onCreate; it is true only when
   * the "NTS" resource exists and the SDK is Honeycomb or newer.
   */
  static boolean notifSupported;
  private AboutView aboutView = null;
  /**
   * Created lazily, together with httpContext, by getHttpContext and shared by every instance, so
   * cookies persist across screens for the life of the process.
   */
  private static CookieStore cookieStore = null;
  private static HttpContext httpContext = null;
  IInAppBillingService inAppHelper = null;
  private ServiceConnection billingConnection = null;
  /**
   * The one prompt dialog tracked by showRatingDialog and promptUpdate. Each of them dismisses a
   * showing dialog before replacing it, so at most one of these prompts is visible.
   */
  Dialog currentDialog = null;
  boolean tabletFlag = false;
  protected boolean isKindle = false;
  /**
   * Set by onActivityResult so that the next onStart skips usage counting and prompts for that one
   * return from a child; onStart then clears it.
   */
  protected boolean resultReceived = false;
  /**
   * Stays false until the first onStart, so handleForeground runs only on later starts, never on
   * the first one.
   */
  protected boolean startedOnce = false;
  /**
   * Cache for isSyncComplete: -1 means not computed, 1 means exactly one category with a positive
   * count, 0 means anything else. It is static, so every activity sees the same value until a
   * refresh recomputes it.
   */
  private static int singleSourceFlag = -1;
  protected LifecycleHelper lifecycleHelper;

  // ----------------------------------------------------------------------------------------------

  public static boolean isMedlineMode(Context context) {
    // Compares the effective inventory id (the setting if present, else the string resource) with
    // "medl".
    return getInventoryId(context).equals("medl");
  }

  /**
   * && binds tighter than ||, so a MainActivity always counts as the main screen, while the two
   * index activities count only once isReadyForMain is true.
   */
  private static boolean isMainScreen(UBActivity ubActivity) {
    // it is the "main" screen if class qualifies and we have data and category list
    return isReadyForMain(ubActivity) &&
        (ubActivity instanceof IndexAndRecActivity || ubActivity instanceof IndexActivity) ||
        ubActivity instanceof MainActivity;
  }

  // if it is the main screen, delegate to SyncActivity
  //  else finish with sync_start
  protected static void finishWithSync(UBActivity pThis) {
    // A main screen starts SyncActivity itself. Any other screen returns result code 1 with the
    // sync_start marker and finishes, and onActivityResult below forwards that marker up again on
    // each UBActivity it reaches.
    if (isMainScreen(pThis))
      startSyncActivity(pThis, false, false);
    else {
      Intent returnIntent = new Intent();
      returnIntent.putExtra(ExtraKey.sync_start.name(), ExtraKey.sync_start.name());
      pThis.setResult(1, returnIntent);
      pThis.finish();
    }
  }

  /**
   * The cancel listener and the OK listener get the same handler, activity and finishWithResult,
   * so back-press and OK are handled alike; the positive button goes to the device settings
   * instead.
   */
  public static Dialog buildNoConnectionDialog(final Activity callingActivity,
                                               final Handler callbackHandler,
                                               final boolean finishWithResult) {
    android.app.AlertDialog.Builder builder =
        new android.app.AlertDialog.Builder(callingActivity);
    builder.setTitle(R.string.notice);
    builder.setMessage(R.string.no_connection_msg);
    builder.setOnCancelListener(new FinishOnCancelListener(callbackHandler, finishWithResult,
        callingActivity));
    builder.setNeutralButton("OK", new FinishOnClickListener(callbackHandler, finishWithResult,
        callingActivity));
    builder.setPositiveButton(R.string.device_settings, new OpenSettingsClickListener(callingActivity,
        finishWithResult));
    return builder.create();
  }

  /**
   * dismissHandler is optional. A BadTokenException from show() is swallowed, so calling this
   * after the activity's window is gone just shows nothing.
   */
  public static void showNoticeDialog(Context context, String message, Handler dismissHandler) {
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setTitle(R.string.notice);
    builder.setMessage(message);
    builder.setNeutralButton("OK", new CloseDialogClickListener());
    Dialog dialog = builder.create();
    if (dismissHandler != null) {
      dialog.setOnDismissListener(new HandlerDismissListener(dismissHandler));
    }
    try {
      dialog.show();
    } catch (WindowManager.BadTokenException e) {
      // the activity is no longer running
    }
  }

  // ----------------------------------------------------------------------------------------------
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean retVal;
    // addMenuItem uses action.ordinal() as the item id, so the id maps straight back to a
    // MenuAction; any id outside 0..values().length-1 yields null.
    MenuAction action =
        item.getItemId() >= 0 && item.getItemId() < MenuAction.values().length ?
            MenuAction.values()[item.getItemId()] : null;

    // This resource id is checked before the action, so it wins even if its value happens to fall
    // inside the ordinal range.
    if (item.getItemId() == R.id.home_button) {
      Intent returnIntent = new Intent();
      returnIntent.putExtra(ExtraKey.go_home.name(), ExtraKey.go_home.name());
      setResult(1, returnIntent);
      finish();
      retVal = true;
    } else if (action == null) {
      // Ids with no matching action are reported as handled and never reach super.
      retVal = true;

    } else {
      switch (action) {
        case ubandroid_options:
          Updater.showOptionsDialog(this, new Handler(new RefreshHandler(this)));
          retVal = true;
          break;
        case browse:
          final Dialog bDialog = new Dialog(this, R.style.heading_dialog_style);
          // Inflated without a parent; CategoryListLayout places the list into this layout under
          // R.id.browse_lv, and the BrowseCallback handler gets bDialog so a choice can close it.
          ViewGroup parent = (ViewGroup) getLayoutInflater().inflate(R.layout.browse_ll, null);
          CategoryListLayout categoryList = new CategoryListLayout(UBActivity.this,
              new Handler(
                  new BrowseCallback(this, bDialog)),
              parent, R.id.browse_lv);
          bDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
          bDialog.setContentView(categoryList);

          bDialog.setCanceledOnTouchOutside(true);
          WindowManager.LayoutParams wmlp = bDialog.getWindow().getAttributes();
          DisplayMetrics metrics = getDisplayMetrics(this);
          // The height is capped at 2.5 inches (2.5 × densityDpi) but never more than the screen
          // height minus 40 px. For example, at 160 dpi on a 480 px tall screen it is min(400,
          // 440) = 400 px.
          wmlp.height = Math.min((int) (2.5 * metrics.densityDpi), metrics.heightPixels - 40);
          wmlp.gravity = Gravity.CENTER;
          wmlp.dimAmount = 0.5f;
          wmlp.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_DIM_BEHIND;

          bDialog.getWindow().setAttributes(wmlp);
          bDialog.show();

          retVal = true;
          break;
        case home:
          // Same go_home result as the home_button branch above; the caller's onActivityResult
          // passes it further up.
          Intent returnIntent = new Intent();
          returnIntent.putExtra(ExtraKey.go_home.name(), ExtraKey.go_home.name());
          setResult(1, returnIntent);
          finish();
          retVal = true;
          break;
        case about:
          // The dialog id is the DialogId ordinal, which onCreateDialog maps back with
          // DialogId.values()[id].
          showDialog(DialogId.about.ordinal());
          retVal = true;
          break;
        default:
          retVal = super.onOptionsItemSelected(item);
          break;
      }  // end of switch
    }

    return retVal;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Menu choice: in medl mode only MedlineActivity gets items. Otherwise the main-screen test
    // from isMainScreen, widened to SyncActivity, gets settings (in-house builds only) plus about,
    // and every other screen gets browse.
    if (isMedlineMode(this)) {
      if (this instanceof MedlineActivity) {
        if (isInhouseBuild(this)) {
          addMenuItem(menu, MenuAction.ubandroid_options, getString(R.string.settings),
              R.drawable.ic_menu_about);
        }
        addMenuItem(menu, MenuAction.about, getString(R.string.about), R.drawable.ic_menu_about);
      }
    } else if (isReadyForMain(this) &&
        (this instanceof IndexAndRecActivity || this instanceof IndexActivity) ||
        this instanceof MainActivity || this instanceof SyncActivity) {
      if (isInhouseBuild(this)) {
        addMenuItem(menu, MenuAction.ubandroid_options, getString(R.string.settings),
            R.drawable.ic_menu_about);
      }
      addMenuItem(menu, MenuAction.about, getString(R.string.about), R.drawable.ic_menu_about);
    } else {
      addMenuItem(menu, MenuAction.browse, getString(R.string.browse), R.drawable.ic_menu_browse);
    }
    return super.onCreateOptionsMenu(menu);
  }

  // ----------------------------------------------------------------------------------------------

  public static void setChildrenEnabled(ViewGroup vg, boolean enable, boolean skipInputs) {
    // Depth-first: each child ViewGroup has its own children handled before the child itself is
    // set. With skipInputs, EditText and Button children keep their current state, and the group
    // itself is set last.
    for (int i = 0; i < vg.getChildCount(); i++) {
      View child = vg.getChildAt(i);
      if (child instanceof ViewGroup) {
        setChildrenEnabled((ViewGroup) child, enable, skipInputs);
      }
      if (!(skipInputs && (child instanceof EditText || child instanceof Button)))
        child.setEnabled(enable);
    }
    vg.setEnabled(enable);
  }  // end of setChildrenEnabled() method def

  public static void setViewGroupEnabled(ViewGroup vg, boolean enable) {
    setChildrenEnabled(vg, enable, false);
  }

  // ----------------------------------------------------------------------------------------------

  public static String buildStoragePath(String storageDir, String creatorId) {
    // Gives <external storage>/<storageDir>/<creatorId>/ with a trailing slash; for example,
    // storageDir "ub" and creatorId "X1" end in "/ub/X1/".
    return Environment.getExternalStorageDirectory() + "/" + storageDir +
        "/" + creatorId + "/";
  }

  /**
   * Files are removed before their directory, since File.delete fails on a non-empty directory.
   * Each recursive call has its own try, so a null listFiles in a subdirectory ends only that
   * call, and the parent's loop goes on with the remaining siblings.
   */
  public static void deleteDir(File dir) {
    try {
      for (File file : dir.listFiles()) {
        if (file.isDirectory()) {
          deleteDir(file);
        }
        file.delete();
      }
      dir.delete();
    } catch (SecurityException e) {
      Log.e("ub", "deleteDir(): " + e);
    } catch (NullPointerException e) {
      // listFiles() returns null when the path is not a readable directory
    }
  }

  /**
   * Empty hook for subclasses to override.
   */
  protected void onPostSetup() {
  }

  public boolean isTablet() {
    // Computed in onCreate, so it is valid only after super.onCreate has run in a subclass.
    return tabletFlag;
  }

  public ActionBar getAppActionBar() {
    return getSupportActionBar();
  }

  public void refreshOptionsMenu() {
    // Makes the support library rebuild the menu through onCreateOptionsMenu; addMenuItem skips
    // ids already present, so rebuilding adds no duplicates.
    supportInvalidateOptionsMenu();
  }

  // hides the soft keyboard before a content view replaces the form
  public void prepareForContent() {
    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    View focus = getCurrentFocus();
    if (imm != null && focus != null)
      imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
  }


  public IInAppBillingService getInAppHelper() {
    return inAppHelper;
  }


  public static void dialPhone(String uriString, Activity activity) {
    // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
    Intent launchIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(uriString));
    activity.startActivity(launchIntent);
  }

  public static boolean isReadyForMain(Context context) {
    // Uses the cached singleSourceFlag rather than reloading categories.
    return isSyncComplete(context, false);
  }

  /**
   * In medl mode this is always true. Otherwise "donesyncing" must be "true" and the category list
   * must hold exactly one category with a positive count. For example, if donesyncing is true but
   * three categories load, the flag becomes 0 and the method returns false until a call with
   * refresh=true reloads the list.
   */
  public static boolean isSyncComplete(Context context, boolean refresh) {
    boolean retVal = true;
    if (isMedlineMode(context)) {
      // nop, ready to proceed with main
    } else {
      // it is not medline app
      AppSettings appSettings = AppSettings.getInstance(context);
      retVal = appSettings.getProperty("donesyncing", "false").equals("true");
      if (retVal) {
        // the category list is only reloaded the first time or when a refresh is requested
        if (singleSourceFlag == -1 || refresh) {
          ArrayList<Category> catAL = new ArrayList<Category>();
          int categoryCount = CategoryAdapter.loadCategories(catAL, context);
          // The size check uses the list filled by loadCategories, and the count check uses its
          // return value; both must agree for the flag to be 1.
          singleSourceFlag = (catAL.size() == 1 && categoryCount > 0) ? 1 : 0;
        }
        retVal = (singleSourceFlag == 1);
      }
    }
    return retVal;
  }

  public static Dialog buildDefaultNoConnection(final Activity callingActivity) {
    return UBActivity.buildNoConnectionDialog(callingActivity, null, false);
  }

  protected static void startSyncActivity(UBActivity activity, boolean previewSyncingFlag,
                                          boolean iapLoginSyncingFlag) {
    // The two flags are sent as presence-only extras whose value equals the key name, which
    // matches how the other markers in this class are sent; request code 1.
    Intent syncIntent = new Intent();
    syncIntent.setClass(activity, SyncActivity.class);

    if (previewSyncingFlag) syncIntent.putExtra(ExtraKey.preview_syncing.name(),
        ExtraKey.preview_syncing.name());
    if (iapLoginSyncingFlag) syncIntent.putExtra(ExtraKey.iap_login_syncing.name(),
        ExtraKey.iap_login_syncing.name());
    activity.startActivityForResult(syncIntent, 1);
  }

  /**
   * The URL is the base URL + "apis/keysum?ck=" + customer key + "&pl=an". The fetch runs on a new
   * thread with callbackHandler handed to UrlFetchTask, so this method returns true at once,
   * before any response.
   */
  private boolean fetchApiKey(Handler callbackHandler) {
    AppSettings appSettings = AppSettings.getInstance(this);
    String urlString = appSettings.getBaseUrl(this) + "apis/keysum?ck=" +
        appSettings.getCustomerKey(this) +
        "&pl=an";
    new Thread(new UrlFetchTask(this, urlString, callbackHandler)).start();
    return true;
  }

  public static HttpContext getHttpContext() {
    // The cookie store is attached under "http.cookie-store", the attribute name Apache HttpClient
    // reads for the context's cookie store, so requests that use this context share cookies.
    if (cookieStore == null) {
      cookieStore = new BasicCookieStore();
      httpContext = new BasicHttpContext();
      httpContext.setAttribute("http.cookie-store", cookieStore);
    }
    return httpContext;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    resultReceived = true;
    Bundle bundle = data != null ? data.getExtras() : null;

    if (bundle != null) {
      Category category = bundle.getParcelable(ExtraKey.category.name());

      if (category != null) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra(ExtraKey.category.name(), category);
        setResult(resultCode, returnIntent);
        finish();

        // else check for bought
      } else {
        // if something was bought, pass it back to the caller
        InAppAction inAppAction = bundle.getParcelable(ExtraKey.iap_buy.name());
        if (inAppAction != null) {
          Intent returnIntent = new Intent();
          returnIntent.putExtra(ExtraKey.iap_buy.name(), inAppAction);
          setResult(resultCode, returnIntent);
          finish();

        } else if (bundle.getString(ExtraKey.goto_favs_history.name()) != null) {
          // getInt returns 0 when the key is absent, so a missing id forwards as 0.
          int favoritesOrHistoryId =
              bundle.getInt(ExtraKey.favorites_or_history_or_notes.name());

          // this will get it out of onActivityResult() to where the app
          //  can switch to one of the lists
          Intent returnIntent = new Intent();
          returnIntent.putExtra(ExtraKey.goto_favs_history.name(),
              ExtraKey.goto_favs_history.name());
          returnIntent.putExtra(ExtraKey.favorites_or_history_or_notes.name(),
              favoritesOrHistoryId);
          setResult(resultCode, returnIntent);
          finish();

        } else if (bundle.getString(ExtraKey.go_home.name()) != null) {
          Intent returnIntent = new Intent();
          returnIntent.putExtra(ExtraKey.go_home.name(),
              ExtraKey.go_home.name());
          setResult(resultCode, returnIntent);
          finish();

        } else if (bundle.getString(ExtraKey.sync_start.name()) != null) {
          Intent returnIntent = new Intent();
          returnIntent.putExtra(ExtraKey.sync_start.name(),
              ExtraKey.sync_start.name());
          setResult(resultCode, returnIntent);
          finish();

        } else if (bundle.getString(ExtraKey.reset_app.name()) != null) {
          Intent returnIntent = new Intent();
          returnIntent.putExtra(ExtraKey.reset_app.name(),
              ExtraKey.reset_app.name());
          setResult(resultCode, returnIntent);
          finish();

        } else if (bundle.getString(ExtraKey.exit_app.name()) != null) {
          Intent returnIntent = new Intent();
          returnIntent.putExtra(ExtraKey.exit_app.name(),
              ExtraKey.exit_app.name());
          setResult(resultCode, returnIntent);
          finish();

        } else {
          super.onActivityResult(requestCode, resultCode, data);
        }
      }
    }  // end of have a bundle

    else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    if (aboutView != null) {
      // aboutView exists only after the about dialog has been created, and its height depends on
      // the new orientation.
      aboutView.updateHeight(this);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    lifecycleHelper = new LifecycleHelper(this);
    DisplayMetrics metrics = getDisplayMetrics(this);
    // Build brand, device and model, joined with dashes, which the device-name checks below
    // search.
    String userName = getUserName();
    // Kindle devices are always treated as tablets
    isKindle = userName.contains("Amazon-D01E-KFTT") || userName.contains("Kindle");
    // The longer screen side in inches must be at least 5.5. For example, 1280 px at 213 dpi is
    // about 6.0 (tablet), while 1920 px at 480 dpi is 4.0 (phone).
    tabletFlag = ((float) Math.max(metrics.widthPixels, metrics.heightPixels) / metrics.densityDpi >= 5.5) || isKindle;

    notifSupported = ResourceLoader2.getInstance(this).getResource(this, "NTS") != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    // Runs after the tablet and device-name test, so the force_phone_mode setting overrides both.
    if (isForcePhoneMode(this)) tabletFlag = false;

    // The billing service is bound only in pre-login mode; onDestroy unbinds only when
    // billingConnection was set here.
    if (isPreMethod(this)) {
      // setup connection to billing service
      billingConnection = new UBServiceConnection(this);
      Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
      // Setting the package makes the bind intent explicit to the Play Store package, which the
      // billing service requires.
      serviceIntent.setPackage("com.android.vending");
      bindService(serviceIntent, billingConnection, Context.BIND_AUTO_CREATE);
    }  // end of if we're in account pre-login mode
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog;
    // id must be a DialogId ordinal, as sent by showDialog(DialogId.x.ordinal()).
    final DialogId dialogId = DialogId.values()[id];

    switch (dialogId) {
      case about:
        // Kept in a field so onConfigurationChanged can resize it after rotation.
        aboutView = new AboutView(this, new Handler(new FavoriteOpenHandler(this)));
        dialog = new Dialog(this, R.style.no_heading_dialog_style);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(aboutView);
        dialog.setCanceledOnTouchOutside(true);

        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.gravity = Gravity.CENTER;
        wmlp.dimAmount = 0.5f;
        wmlp.flags = WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN | WindowManager.LayoutParams.FLAG_DIM_BEHIND;

        dialog.getWindow().setAttributes(wmlp);
        return dialog;

      case no_connection:
        dialog = buildDefaultNoConnection(this);
        return dialog;

      case update_available:
        AlertDialog.Builder updateDialogBuilder = new AlertDialog.Builder(this).
            setTitle(R.string.notice);
        updateDialogBuilder.setMessage(R.string.update_available);

        updateDialogBuilder.setPositiveButton(R.string.update,
            new DismissAndRefreshListener(this)).
            setNegativeButton(android.R.string.no,
                new DismissDialogListener(this));
        dialog = updateDialogBuilder.create();
        return dialog;

      case mem_card_unavailable:
        AlertDialog.Builder defaultDialogBuilder = new AlertDialog.Builder(this).
            setTitle(R.string.notice);

        defaultDialogBuilder.setMessage(R.string.no_storage_media);

        // Exit and cancel both use the finishing listeners with finishWithResult true and no
        // handler, so this notice cannot simply be dismissed.
        defaultDialogBuilder.setPositiveButton(getString(R.string.exit),
            new FinishOnClickListener(null, true, this));
        defaultDialogBuilder.setOnCancelListener(new FinishOnCancelListener(null, true, this));
        dialog = defaultDialogBuilder.create();
        return dialog;
    }

    // DialogId values with no case above fall through to the platform's default.
    return super.onCreateDialog(id);
  }

  @Override
  public void onDestroy() {
    if (billingConnection != null) {
      unbindService(billingConnection);
    }
    super.onDestroy();
  }

  @Override
  public void onRestart() {
    super.onRestart();
  }

  @Override
  public void onResume() {
    super.onResume();
    AppSettings appSettings = AppSettings.getInstance(this);
    // The notification-launch flag is consumed once: it is cleared and saved, so later resumes
    // count as normal.
    boolean notifLaunched = false;
    if (appSettings.isNotifLaunched()) {
      Log.i("jjj", "notif launched");
      notifLaunched = true;
      appSettings.setNotifLaunched(false, this);
    }
    // With a sync pending, a normal resume offers the update prompt, while a resume from a
    // notification goes straight to finishWithSync.
    if (appSettings.isDoASync()) {
      if (!notifLaunched) {
        promptUpdate();
      } else {
        finishWithSync(this);
      }
    }
  }

  @Override
  public boolean onSearchRequested() {
    // The search key clicks the layout's own search button when there is one; screens without
    // R.id.search_b get the default search.
    Button searchButton = (Button) findViewById(R.id.search_b);
    boolean retVal;
    if (searchButton != null) {
      searchButton.performClick();
      retVal = true;
    } else {
      retVal = super.onSearchRequested();
    }
    return retVal;
  }

  @Override
  public void onStart() {
    super.onStart();
    // A return from a child result skips the whole block once; the else branch re-arms it for the
    // next start.
    if (!resultReceived) {
      if (startedOnce && lifecycleHelper.isActive() &&
          lifecycleHelper.getAppState() == AppState.FG) {
        lifecycleHelper.handleForeground();
      }
      startedOnce = true;
      boolean mainScreen = isMainScreen(this);
      if (mainScreen) {
        incrementUsage();
      }
      // on the main screen an update prompt takes precedence over the rating prompt
      if (!(mainScreen && promptUpdate()) && (mainScreen || this instanceof MedlineActivity)) {
        maybeShowRating(new Handler(new NoOpMessageHandler(this)));
      }
    } else {
      resultReceived = false;
    }
  }


  // ----------------------------------------------------------------------------------------------

  private boolean maybeShowRating(Handler callbackHandler) {
    // Requires the rate flag; in pre-login mode the preview status must also be at least 3, and
    // rating_done must not be "true". It returns true only when the dialog was shown.
    boolean retVal = false;
    if (hasRateFlag(this)) {
      AppSettings appSettings = AppSettings.getInstance(this);
      // if pre-login and not productive yet, go no further
      if (!isPreMethod(this) ||
          appSettings.getPreviewStatus() >= 3) {
        // if the user has already said to not remind or not rate, return
        if (!appSettings.getProperty("rating_done", "false").equals("true")) {
          boolean remindLater = appSettings.getProperty("rating_remind_later", "false").
              equals("true");
          int raoc;
          // The counter defaults to "1", and an unparsable value is treated as 1.
          String raocStr = appSettings.getProperty("rating_open_ctr", "1");
          try {
            raoc = Integer.parseInt(raocStr);
          } catch (NumberFormatException e) {
            Log.e("ub", "MainActivity run(): " + e);
            raoc = 1;
          }
          // count the openings until the 10th one
          if ((remindLater && raoc < 10) || (!remindLater && raoc < 10)) {
            raoc++;
            appSettings.setProperty("rating_open_ctr", "" + raoc);
            appSettings.save(this);
            // else display the dialog
          } else {
            showRatingDialog(callbackHandler);
            retVal = true;
          }
        }
      }
    }
    return retVal;
  }

  // ----------------------------------------------------------------------------------------------

  private void showRatingDialog(Handler callbackHandler) {
    // Replaces any showing tracked prompt, so the rating and update dialogs never stack.
    if (currentDialog != null && currentDialog.isShowing())
      currentDialog.dismiss();

    currentDialog = new Dialog(this);

    LayoutInflater vi = getLayoutInflater();
    ScrollView scrollView = (ScrollView) vi.inflate(R.layout.rating_dialog_ll, null);
    String appName = getString(R.string.app_name);

    TextView tv = (TextView) scrollView.findViewById(R.id.rating_msg_tv);
    // Built as msg_1 + a space + the app name + msg_2; no space is inserted before msg_2.
    tv.setText(getString(R.string.review_app_msg_1) + " " + getString(R.string.app_name) +
        getString(R.string.review_app_msg_2));

    Button b = (Button) scrollView.findViewById(R.id.rate_now_b);
    b.setOnClickListener(new RatingRateListener(this));

    b = (Button) scrollView.findViewById(R.id.no_thanks_b);
    b.setOnClickListener(new RatingNoThanksListener(this));

    b = (Button) scrollView.findViewById(R.id.remind_me_later_b);
    b.setOnClickListener(new RatingDismissListener(this));

    final TextView contactSupportTV = (TextView) scrollView.findViewById(R.id.contact_support_tv);
    SpannableString str = new SpannableString(getString(R.string.contact_support));
    // The whole text is underlined so it reads as a link; the listeners below handle the click.
    str.setSpan(new UnderlineSpan(), 0, str.length(), 0);
    contactSupportTV.setText(str);
    contactSupportTV.setClickable(true);
    contactSupportTV.setOnClickListener(new UrlClickListener(this, appName));
    contactSupportTV.setFocusable(true);
    contactSupportTV.setOnFocusChangeListener(new FocusHighlightListener(this));
    LinearLayout ll = (LinearLayout) scrollView.findViewById(R.id.bottom_ll);
    // Touches anywhere on the bottom layout go through UrlTouchListener with the support text view
    // and app name, widening the tap area beyond the text.
    ll.setOnTouchListener(new UrlTouchListener(this, contactSupportTV, appName));

    currentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    currentDialog.setCanceledOnTouchOutside(true);

    currentDialog.setContentView(scrollView);
    // The handler passed to maybeShowRating reaches this dismiss listener.
    currentDialog.setOnDismissListener(
        new RatingReminderDismissListener(this, callbackHandler));
    WindowManager.LayoutParams wmlp =
        currentDialog.getWindow().getAttributes();
    DisplayMetrics metrics = getDisplayMetrics(this);
    // Width is min(2.5 inches, screen width − 40 px); for example, at 320 dpi on a 720 px wide
    // screen it is min(800, 680) = 680.
    wmlp.width = Math.min((int) (2.5 * metrics.densityDpi), metrics.widthPixels - 4 * 10);
    wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;

    wmlp.gravity = Gravity.CENTER;
    wmlp.dimAmount = 0.5f;
    wmlp.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
        WindowManager.LayoutParams.FLAG_DIM_BEHIND;
    // This later value overwrites the 0.5 above and is the one applied.
    wmlp.dimAmount = 0.7f;  // 0f none
    currentDialog.getWindow().setAttributes(wmlp);
    currentDialog.show();
  }

  // ----------------------------------------------------------------------------------------------

  protected void incrementUsage() {
    // Two counters both start at "0": "du" and "dustats". If "du" fails to parse, nothing is
    // changed; if "dustats" fails, "du" is set in memory but the save is skipped.
    try {
      AppSettings appSettings = AppSettings.getInstance(this);
      int usage, inHouseUsage;
      String usageStr = appSettings.getProperty("du", "0");
      usage = Integer.parseInt(usageStr);
      // increment the usage count
      usage++;
      appSettings.setProperty("du", "" + usage);

      // now increment the inhouse one
      usageStr = appSettings.getProperty("dustats", "0");
      inHouseUsage = Integer.parseInt(usageStr);
      inHouseUsage++;
      appSettings.setProperty("dustats", "" + inHouseUsage);
      Log.i("ub", "incremented NAO to: " + inHouseUsage);

      appSettings.save(this);
    } catch (NumberFormatException e) {
      Log.e("ub", "incrementNAO(): " + e);
    }
  }

  public void checkUpdateNow() {
    checkUpdate(false, null);
  }

  public void openUrl(final String url) {
    // getNetworkType returns -1 when offline, and that case only shows the no-connection dialog.
    int networkType = getNetworkType(this);

    if (networkType == -1) {
      buildDefaultNoConnection(this).show();
    } else {
      if (isTablet()) {
        final Dialog dialog = new Dialog(this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View urlView = new WebPageView(this, url).getLayout();
        dialog.setContentView(urlView);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(new UBDismissListener(this));
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        DisplayMetrics metrics = getDisplayMetrics(this);
        // A square dialog whose side is the shorter screen side minus 70 px; for example, 1280×800
        // gives 730×730.
        int smallerDimension = Math.min(metrics.widthPixels, metrics.heightPixels) - 70;
        wmlp.gravity = Gravity.CENTER;
        wmlp.width = smallerDimension;
        wmlp.height = smallerDimension;
        wmlp.dimAmount = 0.5f;
        wmlp.flags = WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN | WindowManager.LayoutParams.FLAG_DIM_BEHIND;

        dialog.getWindow().setAttributes(wmlp);
        dialog.show();
      } else {
        // On phones the page opens in WebActivity with request code 0, so its result comes back
        // through onActivityResult.
        Intent intent = new Intent();
        intent.putExtra(ExtraKey.url.name(), url);
        intent.setClass(this, WebActivity.class);
        startActivityForResult(intent, 0);
      }
    }
  }  // end of openUrl() method def

  protected boolean promptUpdate() {
    boolean updatePromptShownFlag = false;
    // The prompt is offered only when online and Profile.needsSync reports pending data. The
    // return value tells onStart whether to skip the rating prompt.
    if (getNetworkType(this) != -1) {
      boolean needsUpdate = Profile.needsSync(this);
      if (needsUpdate) {
        AlertDialog.Builder updateDialogBuilder = new AlertDialog.Builder(this).
            setTitle(R.string.notice);
        updateDialogBuilder.setMessage(R.string.new_update_avail_message);

        updateDialogBuilder.setPositiveButton(R.string.update, new DismissAndRefreshListener(this));
        updateDialogBuilder.setNegativeButton(R.string.not_now, new DismissDialogListener(this));

        if (currentDialog != null && currentDialog.isShowing())
          currentDialog.dismiss();

        currentDialog = updateDialogBuilder.create();
        currentDialog.show();
        updatePromptShownFlag = true;
      }
    }
    return updatePromptShownFlag;
  }

  public boolean isUbAndroidApp() {
    // we have a separate app name for the main UBM app
    return getString(R.string.app_name).equals("UBAndroid");
  }

  // ----------------------------------------------------------------------------------------------

  protected void checkUpdate(final boolean performRefreshFlag,
                             final Handler callbackHandler) {
    // The API key is fetched first, and UpdateCheckHandler gets the caller's handler and refresh
    // flag to act on the response.
    Handler apiKeyFetchHandler = new Handler(new UpdateCheckHandler(this, callbackHandler,
        performRefreshFlag));
    fetchApiKey(apiKeyFetchHandler);
  }

  protected void removeMenuItem(Menu menu, MenuAction action) {
    // The ordinal is the item id, matching addMenuItem.
    if (menu.findItem(action.ordinal()) != null)
      menu.removeItem(action.ordinal());
  }

  protected void addMenuItem(Menu menu, MenuAction action, String buttonName, int iconId) {
    // Skipping ids already present keeps repeated onCreateOptionsMenu calls from adding
    // duplicates. The ordinal serves as both id and sort order, in group 0.
    if (menu.findItem(action.ordinal()) == null) {
      menu.add(0, action.ordinal(), action.ordinal(), buttonName);
      menu.findItem(action.ordinal()).setIcon(iconId);
    }
  }

  // ----------------------------------------------------------------------------------------------
  // login methods and build flags, from the settings or from the "flags" string resource

  public static String getPartnerId(Context context) {
    // The setting wins; the string resource is the default.
    return AppSettings.getInstance(context).getProperty("partner_id",
        context.getString(R.string.partner_id));
  }

  public static String getInventoryId(Context context) {
    return AppSettings.getInstance(context).getProperty("inventory_id",
        context.getString(R.string.inventory_id));
  }

  public static boolean isBypassCentralSignIn(Context context) {
    return AppSettings.getInstance(context).getProperty("bypass_central_sign_in", "false").
        equals("true");
  }

  public static boolean isForcePhoneMode(Context context) {
    return AppSettings.getInstance(context).getProperty("force_phone_mode", "false").
        equals("true");
  }

  public static boolean isUpMethod(Context context) {
    return getLoginMethod(context).equals("up");
  }

  public static boolean isRegMethod(Context context) {
    return getLoginMethod(context).equals("reg");
  }

  public static boolean isRegoMethod(Context context) {
    return getLoginMethod(context).equals("rego");
  }

  public static boolean isPreMethod(Context context) {
    return getLoginMethod(context).equals("pre");
  }

  public static boolean hasLevelFlag(Context context) {
    // The flags resource is pipe-separated: [0] login method, [1] "lvl", [2] "rate", [4] build
    // channel ("inhouseonly", "mkt", "amzn"), [5] "gcm", [6] "sb". The pipe is escaped because
    // split takes a regex. split drops trailing empty fields, so any position read must hold text.
    final String[] flags = context.getString(R.string.flags).split("\\|");
    return flags[1].equals("lvl");
  }

  public static boolean hasRateFlag(Context context) {
    final String[] flags = context.getString(R.string.flags).split("\\|");
    return flags[2].equals("rate");
  }

  public static boolean isInhouseBuild(Context context) {
    final String[] flags = context.getString(R.string.flags).split("\\|");
    // Also true for the app named "UBAndroid", whatever field 4 holds.
    return flags[4].equals("inhouseonly") ||
        context.getString(R.string.app_name).equals("UBAndroid");
  }

  public static boolean hasSbFlag(Context context) {
    final String[] flags = context.getString(R.string.flags).split("\\|");
    return flags[6].equals("sb");
  }

  public static boolean isMarketBuild(Context context) {
    final String[] flags = context.getString(R.string.flags).split("\\|");
    return flags[4].equals("mkt");
  }

  public static boolean isAmazonBuild(Context context) {
    final String[] flags = context.getString(R.string.flags).split("\\|");
    return flags[4].equals("amzn");
  }

  public static boolean hasGcmFlag(Context context) {
    final String[] flags = context.getString(R.string.flags).split("\\|");
    return flags[5].equals("gcm");
  }

  public static String getLoginMethod(Context context) {
    final String[] flags = context.getString(R.string.flags).split("\\|");
    // The login_method setting overrides field 0; the up, reg, rego and pre checks all compare
    // against this value.
    return AppSettings.getInstance(context).getProperty("login_method", flags[0]);
  }

  public static String getFavoritesLabel(Context context) {
    // Creator id "CQfd" gets its own favorites label string, and any other id gets the default.
    return context.getString(
        AppSettings.getCreatorId(context).equals("CQfd") ? R.string.favorites_cqfd : R.string.favorites_default);
  }

  // -----------------------------------------------------------------------------------------------
  public static String getDataDirPath(Context context) {
    // The app's private data directory with a trailing slash, so file names can be appended
    // directly.
    return context.getApplicationInfo().dataDir + "/";
  }

  // the cached profile ("profilefile") is kept with the settings
  public static String getProfileDir(Context context) {
    return getDataDirPath(context);
  }

  public static String getBaseDataDir(Context context) {
    // External path from buildStoragePath, using the base_data_dir resource and the creator id.
    return buildStoragePath(context.getString(R.string.base_data_dir), AppSettings.getCreatorId(context));
  }

  // returns the stored usage count for the stats and resets it to 1
  public static int takeUsageStat(Context context) {
    // Resets to "1", not 0. For example, a stored "5" returns 5 and leaves "1", so the next
    // incrementUsage makes it 2. A parse failure returns 1 and leaves the stored value unchanged.
    int retVal = 1;
    try {
      AppSettings appSettings = AppSettings.getInstance(context);
      String usageStr = appSettings.getProperty("dustats", "1");
      retVal = Integer.parseInt(usageStr);
      appSettings.setProperty("dustats", "1");
      appSettings.save(context);
    } catch (NumberFormatException e) {
      Log.e("ub", "getNAOForStats(): " + e);
    }
    return retVal;
  }

  public static boolean verifyPassword(Context context, String password, String layer) {
    // check the password against the key entry with id 2; on mismatch the loader is cleared
    ContentEntry contentEntry = ResourceLoader2.getInstance(context).getEntry(context, 2);
    // With no entry 2 there is nothing to check and the password is accepted; layer is compared
    // lower-cased.
    if (contentEntry != null) {
      byte[] _key = contentEntry.getBytes();
      byte[] _iv = new byte[contentEntry.getSize() + 2];

      CryptoHelper cryptoHelper = new CryptoHelper();
      boolean goodPass = cryptoHelper.verify(_key, _iv, password, layer.toLowerCase());
      if (!goodPass) {
        Log.e("jjj", "nay you are bad");
        ResourceLoader2.getInstance(context).clear();
        return false;
      }  // end of if password didnt match
    }  // end of if have key entry
    Log.i("jjj", "yea all is ok");
    return true;
  }

  public static String getUserName() {
    // Pipes and spaces become dashes so the name can sit inside pipe- and semicolon-separated
    // strings; for example, brand "b", device "d", model "M 7" gives "b-d-M-7".
    return (Build.BRAND + "-" + Build.DEVICE + "-" + Build.MODEL).replace("|", "-").
        replace(" ", "-");
  }

  public static String buildUserAgent(UBActivity ubActivity) {
    // Format: "<an|antab> (<package>; <creator id>; <version name>; <device name>; <device
    // version>)".
    return getPlatformCode(ubActivity.isTablet()) + " (" +
        ubActivity.getPackageName() + "; " + AppSettings.getCreatorId(ubActivity) +
        "; " + getBuildVersion(ubActivity) + "; " + getUserName() + "; " +
        getDeviceVersion(ubActivity) + ")";
  }

  public static String getDeviceIdOrAndroidId(Context context) {
    TelephonyManager manager = (TelephonyManager) context.getSystemService(
        Context.TELEPHONY_SERVICE);
    // Needs the phone-state permission; devices without a device id fall back to ANDROID_ID below.
    String hashDeviceId = manager.getDeviceId();

    // without a device id, use the Android id
    if (hashDeviceId == null) {
      hashDeviceId = Settings.Secure.getString(context.
          getContentResolver(), Settings.Secure.ANDROID_ID);

    } else {
      // on Amazon builds, hide the real device id by xor-encoding it
      //  with a string and then replacing characters that would break parameter strings
      if (UBActivity.isAmazonBuild(context)) {
        String marketingString = "Sample Health develops next-generation knowledge management " +
            "systems for healthcare. The company's handheld and Web-based " +
            "technology platform and information architecture services provide " +
            "the infrastructure and tools to deploy advanced systems for " +
            "acquiring, managing, and sharing knowledge.";
        byte[] mkB = marketingString.getBytes();
        byte[] hdB = hashDeviceId.getBytes();
        // n is the shorter length, so neither array is indexed past its end and only the first n
        // bytes of the id change. new String uses the platform's default charset.
        int n = Math.min(mkB.length, hdB.length);
        for (int i = 0; i < n; i++)
          hdB[i] ^= mkB[i];

        hashDeviceId = new String(hdB);
        hashDeviceId = hashDeviceId.replace('|', 'a');
        hashDeviceId = hashDeviceId.replace('&', 'b');
        hashDeviceId = hashDeviceId.replace('%', 'c');
      }
    }

    return hashDeviceId;
  }

  // url-encoded os name, version, architecture and device software version
  public static String getUserAgentEncoded(Context context) {
    String deviceName = System.getProperty("os.name") + "|" +
        System.getProperty("os.version") + "|" + System.getProperty("os.arch") +
        "|OS." + getDeviceVersion(context);
    try {
      // Pipes become %7C and spaces become +; since UTF-8 is always supported, the catch should
      // leave the raw string only in theory.
      deviceName = URLEncoder.encode(deviceName, "UTF-8");
    } catch (UnsupportedEncodingException e) {
    }
    return deviceName;
  }

  // the device software version with dashes instead of pipes, or the SDK version
  private static String getDeviceVersion(Context context) {
    TelephonyManager manager =
        (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    String deviceVersion = manager.getDeviceSoftwareVersion();
    if (deviceVersion != null) {
      // replace the pipes because they are used as separators
      deviceVersion = deviceVersion.replace("|", "-");
    } else {
      // Fallback is the SDK level as a string.
      deviceVersion = Build.VERSION.SDK;
    }
    return deviceVersion;
  }

  public static DisplayMetrics getDisplayMetrics(Activity activity) {
    DisplayMetrics metrics = new DisplayMetrics();
    // Metrics of the default display, filled into a fresh object on each call.
    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
    return metrics;
  }

  public static float getXdpi(Activity activity) {
    DisplayMetrics metrics = getDisplayMetrics(activity);
    return metrics.xdpi;
  }

  public static boolean isLandscape(Activity activity) {
    DisplayMetrics metrics = getDisplayMetrics(activity);
    // Strictly wider counts as landscape; a square screen counts as portrait.
    return metrics.heightPixels < metrics.widthPixels;
  }

  // returns the type of the active network, or -1 if there is no connection
  public static int getNetworkType(Activity activity) {
    int networkType = -1;
    ConnectivityManager conMan = (ConnectivityManager) activity.getSystemService(
        Context.CONNECTIVITY_SERVICE);
    if (conMan != null) {
      NetworkInfo netInfo = conMan.getActiveNetworkInfo();
      // netInfo is null when no network is active, so -1 remains.
      if (netInfo != null) networkType = netInfo.getType();
    }
    return networkType;
  }

  public static String getPlatformCode(boolean isTabletFlag) {
    // The same codes appear at the start of buildUserAgent; fetchApiKey always sends "an".
    return isTabletFlag ? "antab" : "an";
  }

  // ----------------------------------------------------------------------------------------------

  // opens an email chooser addressed to support, with the given name in the subject
  public void emailSupport(String callingClass) {
    final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
    emailIntent.setType("plain/text");
    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
        new String[]{"support@app-vendor.example"});
    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
        callingClass + " Android support");
    // The chooser lets the user pick a mail app; the subject is the given name followed by "
    // Android support".
    startActivity(Intent.createChooser(emailIntent, getString(R.string.send_mail)));
  }

  public static void openPublisherSearch(Activity cah) {
    String publisherName = cah.getString(R.string.company_name_for_store_search);
    // The + inside the else branch joins the two market parts first, and publisherName is then
    // appended to whichever store prefix was chosen.
    String uri =
        (isAmazonBuild(cah) ? "http://www.amazon.com/gp/mas/dl/android?s=" : "market://search?c=apps&" +
            "q=pub:") + publisherName;
    try {
      // When no app can handle the URI, the exception is logged and nothing opens.
      cah.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    } catch (ActivityNotFoundException ex) {
      Log.e("ub", "marketLaunch(): " + ex);
    }
  }

  public static void openMarketListing(Activity activity) {
    String packageName = activity.getPackageName();
    // The store prefix comes from the build flag, and the package name is appended to either one.
    String marketLaunch = (UBActivity.isAmazonBuild(activity) ? "http://www.amazon.com/gp/mas/dl/android?p=" : "market://details?id=") +
        packageName;
    try {
      activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketLaunch)));
    } catch (ActivityNotFoundException ex) {
      Log.e("ub", "marketLaunch(): " + ex);
    }
  }

  // ----------------------------------------------------------------------------------------------

  public static String getBuildVersion(Context context) {
    String buildString = "NA";
    try {
      PackageManager manager = context.getPackageManager();
      PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
      // Stays "NA" when the package lookup fails.
      buildString = info.versionName;
    } catch (PackageManager.NameNotFoundException e) {
      Log.e("ub", "getBuildString: " + e);
    }
    return buildString;
  }

  // ----------------------------------------------------------------------------------------------

  public static boolean isNotifSupported() {
    return notifSupported;
  }

  // parses the subject and body out of a mailto link and opens an email chooser
  public static void sendEmailFromLink(String emailLink,
                                       Activity activity) {
    // Only %20 and %0D are decoded. The search starts at '?', and with no '?' the index −1 is
    // treated as 0 by indexOf, so the whole string is searched.
    String emailText = emailLink.replace("%20", " ").replace("%0D", "\n");
    int dI = emailText.indexOf('?');
    int startIndex = emailText.indexOf("subject=", dI) + "subject=".length();
    int endIndex = emailText.indexOf('&', startIndex);
    // A missing key makes indexOf −1, so startIndex falls below the key length and the field is
    // empty. For example, "mailto:x?subject=Hi%20there&body=Yo" gives subject "Hi there" and body
    // "Yo".
    String subjectStr = startIndex < "subject=".length() ? "" :
        endIndex == -1 ? emailText.substring(startIndex) : emailText.substring(startIndex, endIndex);

    startIndex = emailText.indexOf("body=", dI) + "body=".length();
    endIndex = emailText.indexOf('&', startIndex);
    String bodyStr = startIndex < "body=".length() ? "" :
        endIndex == -1 ? emailText.substring(startIndex) : emailText.substring(startIndex, endIndex);

    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
    emailIntent.setType("plain/text");
    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subjectStr);
    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, bodyStr);
    activity.startActivity(
        Intent.createChooser(emailIntent, activity.getString(R.string.send_mail)));
  }

}

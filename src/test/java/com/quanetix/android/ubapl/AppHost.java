package com.quanetix.android.ubapl;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.text.Html;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import standin.PublisherServer;

/**
 * Plays the Android system for the app under Robolectric: starts the activities the app starts and
 * hands their results back when they finish, binds the app's services for real, runs the main
 * looper while the app's own threads work, and reads what the screen shows. Intents for other apps
 * (browser, mail, dialer, store) are kept in {@link #outside}. It plays the browser engine too
 * ({@link Engine}): a page given to a WebView finishes, its links and forms work, the app's scripts run.
 */
public class AppHost {
  static class Entry {
    final ActivityController<? extends Activity> controller;
    final int requestCode;

    Entry(ActivityController<? extends Activity> controller, int requestCode) {
      this.controller = controller;
      this.requestCode = requestCode;
    }
  }

  public final ArrayList<Entry> stack = new ArrayList<Entry>();
  public final ArrayList<Intent> outside = new ArrayList<Intent>();
  // the request codes of the intents for other apps started for a result
  private final java.util.HashMap<Intent, Integer> outsideRequests = new java.util.HashMap<Intent, Integer>();
  public final Application app = RuntimeEnvironment.getApplication();
  public PublisherServer server;

  /** A device with storage, network, an id, and the app pointed at the server stand-in. */
  public static AppHost device(PublisherServer server, String... settings) throws Exception {
    forgetSingletons();
    AppHost host = new AppHost();
    host.server = server;
    System.setProperty("robolectric.bindRealServices", "true");
    System.setProperty("robolectric.useRealSpinnerSelection", "true");
    shadowOf(host.app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    Settings.Secure.putString(host.app.getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric0001");
    File external = Environment.getExternalStorageDirectory();
    external.mkdirs();
    ShadowStatFs.registerStats(external, 100000, 100000, 100000);
    Properties properties = new Properties();
    if (server != null) properties.setProperty("base_url", server.getBaseUrl());
    for (String setting : settings) {
      int eq = setting.indexOf('=');
      properties.setProperty(setting.substring(0, eq), setting.substring(eq + 1));
    }
    File file = new File(UBActivity.getDataDirPath(host.app) + "unbound.properties");
    file.getParentFile().mkdirs();
    FileOutputStream out = new FileOutputStream(file);
    properties.store(out, null);
    out.close();
    return host;
  }

  /**
   * A new process: the app's singletons (a static field of the class's own type) and its static
   * caches are gone, as they would be when the app starts again.
   */
  static void forgetSingletons() throws Exception {
    String marker = "com/quanetix/android/ubapl/UBActivity.class";
    for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
      File root = new File(entry);
      if (!new File(root, marker).exists()) continue;
      ArrayList<File> files = new ArrayList<File>();
      files.add(new File(root, "com/quanetix/android/ubapl"));
      while (!files.isEmpty()) {
        File file = files.remove(files.size() - 1);
        if (file.isDirectory()) {
          files.addAll(java.util.Arrays.asList(file.listFiles()));
        } else if (file.getName().endsWith(".class")) {
          String name = file.getPath().substring(root.getPath().length() + 1).replace('/', '.');
          Class<?> cls = Class.forName(name.substring(0, name.length() - 6), false,
              AppHost.class.getClassLoader());
          for (java.lang.reflect.Field field : cls.getDeclaredFields()) {
            int mod = field.getModifiers();
            if (java.lang.reflect.Modifier.isStatic(mod) && !java.lang.reflect.Modifier.isFinal(mod) &&
                (field.getType() == cls || field.getType().getName().startsWith("org.apache.http"))) {
              field.setAccessible(true);
              field.set(null, null);
            }
          }
        }
      }
    }
    java.lang.reflect.Field flag = UBActivity.class.getDeclaredField("singleSourceFlag");
    flag.setAccessible(true);
    flag.setInt(null, -1);
  }

  /** Starts the launcher activity as the home screen does, and lets it settle. */
  public AppHost launch() {
    Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    return start(intent);
  }

  public AppHost start(Intent intent) {
    return startUntil(intent, null);
  }

  /** Starts the activity and runs until the condition holds (see settleUntil). */
  public AppHost startUntil(Intent intent, java.util.concurrent.Callable<Boolean> condition) {
    open(intent, -1);
    return settleUntil(condition);
  }

  public Activity top() {
    return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
  }

  @SuppressWarnings("unchecked")
  private void open(Intent intent, int requestCode) {
    Activity below = top();
    Class<? extends Activity> cls;
    try {
      if (intent.getComponent() == null ||
          !intent.getComponent().getPackageName().equals(app.getPackageName())) {
        outside.add(intent);
        outsideRequests.put(intent, requestCode);
        return;
      }
      cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    } catch (ClassNotFoundException e) {
      throw new RuntimeException(e);
    }
    if (below != null && !below.isFinishing()) stackTop().controller.pause();
    ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
    stack.add(new Entry(controller, requestCode));
    controller.create();
    // an activity that finishes in onCreate is destroyed without being started or resumed, as on a device
    if (!controller.get().isFinishing()) controller.start().postCreate(null).resume().visible().topActivityResumed(true);
    if (below != null && !below.isFinishing()) {
      for (Entry entry : stack) {
        if (entry.controller.get() == below) entry.controller.stop();
      }
    }
  }

  /** The other app answers a request the top activity started for a result (a speech recognizer, say). */
  public AppHost answer(Intent request, int resultCode, Intent data) {
    shadowOf(top()).callOnActivityResult(outsideRequests.get(request), resultCode, data);
    return settle();
  }

  private Entry stackTop() {
    return stack.get(stack.size() - 1);
  }

  private void close(int index) {
    Entry entry = stack.remove(index);
    Activity finished = entry.controller.get();
    boolean wasTop = index == stack.size();
    entry.controller.pause().stop().destroy();
    if (wasTop && !stack.isEmpty()) {
      Entry back = stackTop();
      if (entry.requestCode >= 0) {
        shadowOf(back.controller.get()).callOnActivityResult(entry.requestCode,
            shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
      }
      if (!back.controller.get().isFinishing()) back.controller.restart().resume();
    }
  }

  /** One round of what the system does: deliver queued work, launches and finishes. */
  private boolean step() {
    boolean changed = false;
    // the app's data directory is the system's: the app can empty it, not remove it
    new File(app.getApplicationInfo().dataDir).mkdirs();
    ShadowLooper looper = shadowOf(Looper.getMainLooper());
    if (!looper.isIdle()) {
      looper.idle();
      changed = true;
    } else {
      // delayed work due soon runs now, as if that time had passed
      long next = looper.getNextScheduledTaskTime().toMillis();
      if (next > 0 && next - SystemClock.uptimeMillis() <= 3000) {
        looper.idleFor(Duration.ofMillis(Math.max(0, next - SystemClock.uptimeMillis())));
        changed = true;
      }
    }
    if (appThreadAtWork()) {
      changed = true;
    }
    if (startServices()) {
      changed = true;
    }
    if (finishPages()) {
      changed = true;
    }
    if (!stack.isEmpty()) {
      IntentForResult next;
      while ((next = shadowOf(top()).getNextStartedActivityForResult()) != null) {
        shadowOf(app).getNextStartedActivity();
        open(next.intent, next.requestCode);
        changed = true;
      }
    }
    for (int i = stack.size() - 1; i >= 0; i--) {
      if (stack.get(i).controller.get().isFinishing()) {
        close(i);
        changed = true;
      }
    }
    return changed;
  }

  private final ArrayList<ComponentName> runningServices = new ArrayList<ComponentName>();

  /**
   * A service the app started (startService) is created and keeps running, so that a later bind
   * without BIND_AUTO_CREATE reaches it, as on a device (stopSelf does not stop it here).
   */
  private boolean startServices() {
    boolean changed = false;
    for (Intent intent : new ArrayList<Intent>(shadowOf(app).getAllStartedServices())) {
      if (intent.getComponent() == null || runningServices.contains(intent.getComponent())) continue;
      runningServices.add(intent.getComponent());
      app.bindService(intent, new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service) {}
        public void onServiceDisconnected(ComponentName name) {}
      }, Context.BIND_AUTO_CREATE);
      changed = true;
    }
    return changed;
  }

  /** An app's own thread (new Thread(..): a request, a sync) running, or waiting for an answer. */
  private static boolean appThreadAtWork() {
    for (Thread thread : Thread.getAllStackTraces().keySet()) {
      Thread.State state = thread.getState();
      if (!thread.isDaemon() && thread.getName().startsWith("Thread-") &&
          (state == Thread.State.RUNNABLE || state == Thread.State.BLOCKED)) return true;
    }
    return false;
  }

  /**
   * Runs the main looper, activity changes and the app's threads until nothing has happened for a
   * while; work delayed by up to 3 seconds runs as on a device.
   */
  public AppHost settle() {
    return settleUntil(null);
  }

  /** Like settle, but stops as soon as the condition holds: to act in the middle of a job. */
  public AppHost settleUntil(java.util.concurrent.Callable<Boolean> condition) {
    long deadline = System.currentTimeMillis() + 60000;
    long quietSince = System.currentTimeMillis();
    while (System.currentTimeMillis() < deadline) {
      try {
        if (condition != null && condition.call()) break;
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
      if (step()) quietSince = System.currentTimeMillis();
      else if (System.currentTimeMillis() - quietSince > 400) break;
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        break;
      }
    }
    return this;
  }

  /** The job's result; fails when it has not ended within the time (a job that never ends goes on in its own thread). */
  public static <T> T within(long millis, java.util.concurrent.Callable<T> job) throws Exception {
    java.util.concurrent.FutureTask<T> task = new java.util.concurrent.FutureTask<T>(job);
    Thread thread = new Thread(task);
    thread.setDaemon(true);
    thread.start();
    return task.get(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
  }

  /** Moves the clock on, as the user waiting. */
  public AppHost waitFor(long millis) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    return settle();
  }

  // ---------------------------------------------------------------------------------------------
  // what the screen shows, and the user's hands

  /** The showing dialogs' windows on top of the activity's, the topmost last. */
  public List<View> windows() {
    ArrayList<View> windows = new ArrayList<View>();
    if (top() != null) windows.add(top().getWindow().getDecorView());
    for (Dialog dialog : dialogs()) {
      // a dialog shown again is listed again
      View window = dialog.getWindow().getDecorView();
      if (!windows.contains(window)) windows.add(window);
    }
    return windows;
  }

  /** The showing dialogs of the top activity (or of no activity): one of an activity below it is hidden under it. */
  private List<Dialog> dialogs() {
    ArrayList<Dialog> dialogs = new ArrayList<Dialog>();
    for (Dialog dialog : ShadowDialog.getShownDialogs()) {
      Context owner = dialog.getContext();
      while (owner instanceof ContextWrapper && !(owner instanceof Activity)) owner = ((ContextWrapper) owner).getBaseContext();
      if (dialog.isShowing() && (owner == top() || !(owner instanceof Activity))) dialogs.add(dialog);
    }
    return dialogs;
  }

  private int toastsSeen = 0;

  /** The texts a user sees: the title, then each window's visible texts and list rows. */
  public String screen() {
    StringBuilder sb = new StringBuilder();
    if (top() != null) {
      sb.append("[").append(top().getClass().getSimpleName()).append("] ");
      sb.append(top().getTitle()).append('\n');
    }
    List<View> windows = windows();
    for (int i = 0; i < windows.size(); i++) {
      if (i > 0) sb.append("--- dialog ---\n");
      texts(windows.get(i), sb, "");
    }
    if (ShadowToast.shownToastCount() > toastsSeen) {
      toastsSeen = ShadowToast.shownToastCount();
      sb.append("(toast: ").append(ShadowToast.getTextOfLatestToast()).append(")\n");
    }
    return sb.toString();
  }

  private void texts(View view, StringBuilder sb, String indent) {
    if (view.getVisibility() != View.VISIBLE) return;
    if (view instanceof TextView) {
      TextView tv = (TextView) view;
      CharSequence text = tv.getText();
      if (text.length() == 0 && tv instanceof EditText && tv.getHint() != null) {
        sb.append(indent).append("[").append(tv.getHint()).append(": ]\n");
      } else if (text.length() > 0) {
        if (tv.getTransformationMethod() instanceof PasswordTransformationMethod) text = "****";
        sb.append(indent).append(tv instanceof EditText ? "[" + text + "]" : text).append('\n');
      }
    } else if (view instanceof AdapterView) {
      Adapter adapter = ((AdapterView<?>) view).getAdapter();
      for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
        View row = adapter.getView(i, null, (ViewGroup) view);
        StringBuilder rowText = new StringBuilder();
        texts(row, rowText, "");
        sb.append(indent).append("* ").append(rowText.toString().trim().replace("\n", " | ")).append('\n');
      }
    } else if (view instanceof WebView) {
      // the text of the page it shows (its address if it cannot be had here), and its links
      String html = page((WebView) view);
      String page = html.length() > 0 ? html : engine((WebView) view).url;
      page = page == null ? "" : page.replaceAll("(?s)<(style|script).*?</(style|script)>|<[^>]*>", " ")
          .replaceAll("\\s+", " ").trim();
      String find = engine((WebView) view).find;
      if (find != null) {
        sb.append(indent).append(find.isEmpty() ? "[Find on page: ]" : "[" + find + "] " +
            (page.toLowerCase().split(Pattern.quote(find.toLowerCase()), -1).length - 1) + " matches").append('\n');
      }
      if (page.length() > 0) {
        sb.append(indent).append("[web] ").append(page.length() > 100 ? page.substring(0, 100) + ".." : page).append('\n');
      }
      StringBuilder links = new StringBuilder();
      for (String[] link : links(html)) links.append(links.length() > 0 ? " | " : "").append(link[0]);
      if (links.length() > 0) sb.append(indent).append("[links] ").append(links).append('\n');
    } else if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i), sb, indent);
    }
  }

  /**
   * The visible view, topmost window first, showing the text: a clickable one with exactly that
   * text first, then any with exactly that text, then one whose text starts with it (indenting
   * aside); "#name" is the view with that id.
   */
  public View find(String text) {
    List<View> windows = windows();
    if (text.startsWith("#")) {
      // "#name": the shown view with that id (an image button has no text)
      int id = app.getResources().getIdentifier(text.substring(1), "id", app.getPackageName());
      for (int i = windows.size() - 1; i >= 0 && id != 0; i--) {
        View found = windows.get(i).findViewByPredicate(view -> view.getId() == id && view.isShown());
        if (found != null) return found;
      }
    }
    for (int pass = 0; pass < 3; pass++) {
      for (int i = windows.size() - 1; i >= 0; i--) {
        View found = find(windows.get(i), text, pass);
        if (found != null) return found;
      }
    }
    return null;
  }

  private static View find(View view, String text, int pass) {
    if (view.getVisibility() != View.VISIBLE) return null;
    if (view instanceof TextView) {
      String shown = ((TextView) view).getText().toString();
      if (pass == 0 ? shown.equals(text) && view.isClickable() :
          pass == 1 ? shown.equals(text) : shown.trim().startsWith(text)) return view;
    }
    if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        View found = find(group.getChildAt(i), text, pass);
        if (found != null) return found;
      }
    }
    return null;
  }

  /** Taps the view or list row showing the text. */
  public AppHost tap(String text) {
    View view = find(text);
    if (view != null) {
      while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
      // a disabled button does nothing under a finger
      if (!view.isEnabled()) throw new AssertionError("\"" + text + "\" is disabled on\n" + screen());
      view.performClick();
      return settle();
    }
    for (View window : windows()) {
      if (touchRow(window, text, false)) return settle();
    }
    throw new AssertionError("nothing shows \"" + text + "\" on\n" + screen());
  }

  /** Presses and holds (long-clicks) the view or list row showing the text. */
  public AppHost longPress(String text) {
    View view = find(text);
    if (view != null) {
      while (!view.isLongClickable() && view.getParent() instanceof View) view = (View) view.getParent();
      view.performLongClick();
      return settle();
    }
    for (View window : windows()) {
      if (touchRow(window, text, true)) return settle();
    }
    throw new AssertionError("nothing shows \"" + text + "\" on\n" + screen());
  }

  /**
   * A touch on a list row lands on the row's own clickable (long-clickable) view under the text if
   * it has one, else on the list's item.
   */
  private static boolean touchRow(View view, String text, boolean hold) {
    if (view.getVisibility() != View.VISIBLE) return false;
    if (view instanceof AdapterView) {
      AdapterView<?> list = (AdapterView<?>) view;
      Adapter adapter = list.getAdapter();
      for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
        View row = adapter.getView(i, null, list);
        View hit = find(row, text, 2);
        if (hit == null) continue;
        touch(list);
        while (hit != row && !(hold ? hit.isLongClickable() : hit.isClickable())) hit = (View) hit.getParent();
        if (hit != row && hold) hit.performLongClick();
        else if (hit != row) hit.performClick();
        else if (!hold && list instanceof android.widget.Spinner) list.setSelection(i);
        else if (hold && list.getOnItemLongClickListener() != null)
          list.getOnItemLongClickListener().onItemLongClick(list, row, i, adapter.getItemId(i));
        else if (!hold) list.performItemClick(row, i, adapter.getItemId(i));
        return true;
      }
    } else if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        if (touchRow(group.getChildAt(i), text, hold)) return true;
      }
    }
    return false;
  }

  /** The finger's press and release, as the list's touch listener sees them before the tap. */
  private static void touch(View list) {
    View.OnTouchListener listener = shadowOf(list).getOnTouchListener();
    if (listener == null) return;
    long now = SystemClock.uptimeMillis();
    for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
      MotionEvent event = MotionEvent.obtain(now, now, action, 0, 0, 0);
      listener.onTouch(list, event);
      event.recycle();
    }
  }

  /** Types into the text field whose hint, current text or label (the text before it) starts with the given label. */
  public AppHost type(String label, String text) {
    View view = findField(label);
    WebView web = webView();
    if (view == null && web != null && engine(web).find != null && "Find on page".startsWith(label)) {
      engine(web).find = text;
      return settle();
    }
    if (view == null) throw new AssertionError("no field \"" + label + "\" on\n" + screen());
    ((EditText) view).setText(text);
    return settle();
  }

  private View findField(String label) {
    List<View> windows = windows();
    for (int i = windows.size() - 1; i >= 0; i--) {
      View found = findField(windows.get(i), label);
      if (found != null) return found;
    }
    return null;
  }

  private static View findField(View view, String label) {
    if (view.getVisibility() != View.VISIBLE) return null;
    if (view instanceof EditText) {
      EditText et = (EditText) view;
      String hint = et.getHint() == null ? "" : et.getHint().toString();
      if (hint.startsWith(label) || et.getText().toString().startsWith(label)) return view;
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        View found = findField(group.getChildAt(i), label);
        if (found != null) return found;
        // a field without a hint, labelled by the text just before it
        View before = i > 0 ? group.getChildAt(i - 1) : null;
        if (group.getChildAt(i) instanceof EditText && before instanceof TextView && !(before instanceof EditText) &&
            before.getVisibility() == View.VISIBLE && ((TextView) before).getText().toString().startsWith(label)) {
          return group.getChildAt(i);
        }
      }
    }
    return null;
  }

  /** Chooses the options-menu item with the given id. */
  public AppHost menu(int itemId) {
    shadowOf(top()).clickMenuItem(itemId);
    return settle();
  }

  /** Taps the search widget on the home screen: its button sends the click intent the app's widget provider gave it. */
  public AppHost widget() {
    AppWidgetManager widgets = AppWidgetManager.getInstance(app);
    View widget = shadowOf(widgets).getViewFor(shadowOf(widgets).createWidget(SearchWidgetProvider.class, R.layout.search_widget_rl));
    View button = widget.findViewById(R.id.search_ib);
    if (button.getVisibility() != View.VISIBLE) button = widget.findViewById(R.id.voice_search_ib);
    button.performClick();
    return settle();
  }

  /** Presses the device's back key: the topmost window (a dialog, else the activity) gets it. */
  public AppHost back() {
    WebView web = webView();
    if (web != null && engine(web).find != null) {
      // the find bar closes first
      engine(web).find = null;
      return settle();
    }
    List<Dialog> dialogs = dialogs();
    Window.Callback target = dialogs.isEmpty() ? top() : dialogs.get(dialogs.size() - 1);
    target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    return settle();
  }

  // ---------------------------------------------------------------------------------------------
  // the browser engine: a WebView here loads nothing and runs no script

  /**
   * The engine behind each WebView (robolectric.properties names it): it keeps the page given to the
   * WebView until settle finishes it, and the scripts (javascript: urls) the app runs on the page.
   */
  @Implements(WebView.class)
  public static class Engine extends ShadowWebView {
    String url;
    String html;
    boolean loading;
    // the word typed into the find bar, null while it is closed
    String find;
    final ArrayList<String> scripts = new ArrayList<String>();

    private void given(String url, String html) {
      this.url = url;
      this.html = html;
      loading = true;
    }

    @Implementation
    protected void loadUrl(String url) {
      if (url.startsWith("javascript:")) {
        scripts.add(url.substring("javascript:".length()));
      } else {
        super.loadUrl(url);
        // only another anchor (#..) of the page shown: a browser keeps the page and scrolls to it
        if (html != null && this.url != null && url.contains("#") && url.split("#")[0].equals(this.url.split("#")[0])) {
          this.url = url;
          return;
        }
        pushEntryToHistory(url);
        given(url, null);
      }
    }

    /** Opens the find bar ("Find on page"). */
    @Implementation
    protected boolean showFindDialog(String text, boolean showIme) {
      find = text == null ? "" : text;
      return true;
    }

    @Implementation
    protected void goBack() {
      if (canGoBack()) {
        super.goBack();
        given(getOriginalUrl(), null);
      }
    }

    @Implementation
    protected void loadData(String data, String mimeType, String encoding) {
      super.loadData(data, mimeType, encoding);
      given("data:" + mimeType + "," + data, data);
    }

    @Implementation
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
      super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
      given(baseUrl == null ? "about:blank" : baseUrl, data);
    }
  }

  private static Engine engine(WebView web) {
    return (Engine) Shadow.extract(web);
  }

  /** The WebViews of the top activity and the dialogs over it (only the shown ones), topmost last. */
  private List<WebView> webViews(boolean shownOnly) {
    ArrayList<WebView> found = new ArrayList<WebView>();
    ArrayList<View> views = new ArrayList<View>(windows());
    while (!views.isEmpty()) {
      View view = views.remove(0);
      if (view instanceof WebView && (!shownOnly || view.isShown())) found.add((WebView) view);
      else if (view instanceof ViewGroup && !(view instanceof WebView)) {
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) views.add(((ViewGroup) view).getChildAt(i));
      }
    }
    return found;
  }

  /** The topmost shown WebView. */
  public WebView webView() {
    List<WebView> shown = webViews(true);
    return shown.isEmpty() ? null : shown.get(shown.size() - 1);
  }

  /**
   * The HTML of the page the WebView shows: the data it was given, or what the server stand-in
   * answers for its url, read once as a browser loads it ("" for a page of no server here).
   */
  public String page(WebView web) {
    Engine engine = engine(web);
    if (engine.html == null && engine.url != null && server != null && engine.url.startsWith(server.getBaseUrl())) {
      try {
        InputStream in = new URL(engine.url).openStream();
        engine.html = new String(in.readAllBytes(), "UTF-8");
        in.close();
      } catch (java.io.IOException e) {
        engine.html = "";
      }
    }
    return engine.html == null ? "" : engine.html;
  }

  /**
   * A page given to a WebView loads and tells the WebView's client onPageFinished, as a WebView
   * does; then the scripts the app gave the page run.
   */
  private boolean finishPages() {
    boolean changed = false;
    for (WebView web : webViews(false)) {
      Engine engine = engine(web);
      if (engine.loading) {
        engine.loading = false;
        page(web);
        if (engine.getWebViewClient() != null) engine.getWebViewClient().onPageFinished(web, engine.url);
        changed = true;
      }
      while (!engine.scripts.isEmpty()) {
        run(web, engine.scripts.remove(0));
        changed = true;
      }
    }
    return changed;
  }

  /**
   * The scripts the app runs on its pages: window.NAME.method(x) calls the method of the page's
   * JavaScript interface NAME with the page's form fields ($("form").serialize()) or its HTML (innerHTML).
   */
  private void run(WebView web, String script) {
    Matcher call = Pattern.compile("(?s)window\\.(\\w+)\\.(\\w+)\\((.*)\\);?").matcher(script.trim());
    Object target = call.matches() ? engine(web).getJavascriptInterface(call.group(1)) : null;
    if (target == null) return;
    String html = page(web);
    String arg = call.group(3).contains("serialize()") ? formFields(html) : call.group(3).contains("innerHTML") ? html : null;
    if (arg == null) return;
    try {
      Method method = target.getClass().getMethod(call.group(2), String.class);
      method.setAccessible(true);
      method.invoke(target, arg);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /** The name=value pairs of the page's form fields, as a form sends them (buttons, unchecked boxes aside). */
  private static String formFields(String html) {
    StringBuilder fields = new StringBuilder();
    Matcher input = Pattern.compile("<input\\s[^>]*>").matcher(html);
    while (input.find()) {
      String tag = input.group();
      String name = attribute(tag, "name");
      String type = attribute(tag, "type");
      if (name == null || type != null && (type.matches("submit|button|reset|image") ||
          type.matches("radio|checkbox") && !tag.contains("checked"))) continue;
      String value = attribute(tag, "value");
      fields.append(fields.length() > 0 ? "&" : "").append(name).append('=').append(value == null ? "" : value);
    }
    return fields.toString();
  }

  private static String attribute(String tag, String name) {
    Matcher m = Pattern.compile("\\s" + name + "=\"([^\"]*)\"").matcher(tag);
    return m.find() ? m.group(1).replace("&amp;", "&") : null;
  }

  /** The page's links: {text shown, href}. */
  private static List<String[]> links(String html) {
    ArrayList<String[]> links = new ArrayList<String[]>();
    Matcher a = Pattern.compile("(?s)<a\\s[^>]*?href=\"([^\"]*)\"[^>]*>(.*?)</a>").matcher(html);
    while (a.find()) {
      String text = Html.fromHtml(a.group(2)).toString().replaceAll("\\s+", " ").trim();
      if (text.length() > 0) links.add(new String[] {text, a.group(1).replace("&amp;", "&")});
    }
    return links;
  }

  /**
   * Taps the link showing the text (exactly, else starting with it) on a shown page, topmost first:
   * the WebView hands its address to the app's client and loads it if the client does not take it.
   */
  public AppHost link(String text) {
    List<WebView> shown = webViews(true);
    for (int i = shown.size() - 1; i >= 0; i--) {
      String href = null;
      for (String[] link : links(page(shown.get(i)))) {
        if (link[0].equals(text)) {
          href = link[1];
          break;
        }
        if (href == null && link[0].startsWith(text)) href = link[1];
      }
      if (href != null) return go(shown.get(i), href);
    }
    throw new AssertionError("no link \"" + text + "\" on\n" + screen());
  }

  /** Fills in the form of the shown page (topmost first) with the values (name=value&..) and sends it, as its button does. */
  public AppHost submit(String values) {
    List<WebView> shown = webViews(true);
    for (int i = shown.size() - 1; i >= 0; i--) {
      Matcher form = Pattern.compile("<form\\s[^>]*>").matcher(page(shown.get(i)));
      if (form.find()) return go(shown.get(i), attribute(form.group(), "action") + "?" + values);
    }
    throw new AssertionError("no form on\n" + screen());
  }

  /** The page goes to the address (relative to its own): the client may take it, else the WebView loads it. */
  private AppHost go(WebView web, String href) {
    String url = href;
    try {
      url = new URL(new URL(engine(web).url), href).toString();
    } catch (java.net.MalformedURLException e) {
      // an address of its own scheme (mailto:, ap:, viewcit://..), or a page without a base
    }
    WebViewClient client = engine(web).getWebViewClient();
    if (client == null || !client.shouldOverrideUrlLoading(web, url)) web.loadUrl(url);
    return settle();
  }
}

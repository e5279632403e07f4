package com.quanetix.android.ubapl;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import standin.PublisherServer;

/**
 * Plays the Android system for the app under Robolectric: starts the activities the app starts and
 * hands their results back when they finish, binds the app's services for real, runs the main
 * looper while the app's own threads work, and reads what the screen shows. Intents for other apps
 * (browser, mail, dialer, store) are kept in {@link #outside}.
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
  public final Application app = RuntimeEnvironment.getApplication();
  public PublisherServer server;

  /** A device with storage, network, an id, and the app pointed at the server stand-in. */
  public static AppHost device(PublisherServer server, String... settings) throws Exception {
    AppHost host = new AppHost();
    host.server = server;
    System.setProperty("robolectric.bindRealServices", "true");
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

  /** Starts the launcher activity as the home screen does, and lets it settle. */
  public AppHost launch() {
    Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    return start(intent);
  }

  public AppHost start(Intent intent) {
    open(intent, -1);
    settle();
    return this;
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
        return;
      }
      cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    } catch (ClassNotFoundException e) {
      throw new RuntimeException(e);
    }
    if (below != null && !below.isFinishing()) stackTop().controller.pause();
    ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
    stack.add(new Entry(controller, requestCode));
    controller.setup();
    if (below != null && !below.isFinishing()) {
      for (Entry entry : stack) {
        if (entry.controller.get() == below) entry.controller.stop();
      }
    }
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

  /**
   * Runs the main looper, activity changes and the app's threads until nothing has happened for a
   * while; work delayed by up to 3 seconds runs as on a device.
   */
  public AppHost settle() {
    long deadline = System.currentTimeMillis() + 60000;
    long quietSince = System.currentTimeMillis();
    while (System.currentTimeMillis() < deadline) {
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
    for (Dialog dialog : ShadowDialog.getShownDialogs()) {
      if (dialog.isShowing()) windows.add(dialog.getWindow().getDecorView());
    }
    return windows;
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

  private static void texts(View view, StringBuilder sb, String indent) {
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
    } else if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i), sb, indent);
    }
  }

  /**
   * The visible view, topmost window first, showing the text: a clickable one with exactly that
   * text first, then any with exactly that text, then one whose text starts with it.
   */
  public View find(String text) {
    List<View> windows = windows();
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
          pass == 1 ? shown.equals(text) : shown.startsWith(text)) return view;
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
      view.performClick();
      return settle();
    }
    for (View window : windows()) {
      if (tapRow(window, text)) return settle();
    }
    throw new AssertionError("nothing shows \"" + text + "\" on\n" + screen());
  }

  private static boolean tapRow(View view, String text) {
    if (view.getVisibility() != View.VISIBLE) return false;
    if (view instanceof AdapterView) {
      AdapterView<?> list = (AdapterView<?>) view;
      Adapter adapter = list.getAdapter();
      for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
        View row = adapter.getView(i, null, list);
        if (find(row, text, 2) != null) {
          list.performItemClick(row, i, adapter.getItemId(i));
          return true;
        }
      }
    } else if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        if (tapRow(group.getChildAt(i), text)) return true;
      }
    }
    return false;
  }

  /** Types into the text field whose hint or current text starts with the given label. */
  public AppHost type(String label, String text) {
    View view = findField(label);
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
      }
    }
    return null;
  }

  /** Chooses the options-menu item with the given id. */
  public AppHost menu(int itemId) {
    shadowOf(top()).clickMenuItem(itemId);
    return settle();
  }

  /** Presses the device's back key. */
  public AppHost back() {
    List<View> windows = windows();
    if (windows.size() > 1) {
      List<Dialog> dialogs = ShadowDialog.getShownDialogs();
      for (int i = dialogs.size() - 1; i >= 0; i--) {
        if (dialogs.get(i).isShowing()) {
          dialogs.get(i).onBackPressed();
          return settle();
        }
      }
    }
    top().onBackPressed();
    return settle();
  }
}

package com.quanetix.android.ubapl;

import android.content.Intent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.PublisherServer;

/**
 * The start command (./start): starts the publisher's server stand-in, points the app at it, starts
 * the launcher activity as a device would and prints what the screen shows. Settings come from the
 * command line (setting=value, separated by spaces or commas); device=QUALIFIERS (e.g. xlarge-land,
 * a tablet) sets the device instead. The user's actions, if any, come on standard input, one a line:
 *   tap TEXT | hold TEXT (long press) | type FIELD=TEXT | menu ITEM | back | wait MILLIS
 *   | link TEXT (a link of the shown web page) | submit NAME=VALUE&.. (its form, filled in)
 *   | widget (a tap on the home screen's search widget)
 * and the screen is printed after each; the run ends when the app has closed.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

  public static void main(String[] args) {
    Result result = new JUnitCore().run(Start.class);
    for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
    System.exit(result.wasSuccessful() ? 0 : 1);
  }

  @Test
  public void run() throws Exception {
    String settings = System.getProperty("settings", "").trim();
    ArrayList<String> appSettings = new ArrayList<String>();
    for (String setting : settings.isEmpty() ? new String[0] : settings.split("[\\s,]+")) {
      if (setting.startsWith("device=")) RuntimeEnvironment.setQualifiers(setting.substring("device=".length()));
      else appSettings.add(setting);
    }
    PublisherServer server = PublisherServer.start();
    AppHost host = AppHost.device(server, appSettings.toArray(new String[0]));
    System.out.println("(server stand-in: " + server.getBaseUrl() + ")");
    host.launch();
    show(host);
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    for (String line; host.top() != null && (line = in.readLine()) != null; ) {
      line = line.trim();
      if (line.isEmpty()) continue;
      System.out.println("> " + line);
      String word = line.split(" ")[0];
      String rest = line.substring(word.length()).trim();
      try {
        if (word.equals("tap")) host.tap(rest);
        else if (word.equals("hold")) host.longPress(rest);
        else if (word.equals("type")) host.type(rest.substring(0, rest.indexOf('=')), rest.substring(rest.indexOf('=') + 1));
        else if (word.equals("menu")) host.menu(menuId(host, rest));
        else if (word.equals("back")) host.back();
        else if (word.equals("wait")) host.waitFor(Long.parseLong(rest));
        else if (word.equals("link")) host.link(rest);
        else if (word.equals("submit")) host.submit(rest);
        else if (word.equals("widget")) host.widget();
        else System.out.println("? tap TEXT | hold TEXT | type FIELD=TEXT | menu ITEM | back | wait MILLIS | link TEXT | submit NAME=VALUE&.. | widget");
      } catch (AssertionError e) {
        System.out.println(e.getMessage());
      }
      show(host);
    }
    if (host.top() == null) System.out.println("(the app has closed)");
    server.stop();
  }

  private static int menuId(AppHost host, String name) {
    for (MenuAction action : MenuAction.values()) {
      if (action.name().equals(name)) return action.ordinal();
    }
    return host.app.getResources().getIdentifier(name, "id", host.app.getPackageName());
  }

  private static int shownOutside = 0;

  private static void show(AppHost host) {
    System.out.print(host.screen());
    for (; shownOutside < host.outside.size(); shownOutside++) {
      Intent intent = host.outside.get(shownOutside);
      System.out.println("(opens outside the app: " + intent.getAction() + " " +
          (intent.getData() != null ? intent.getData() : "") + ")");
    }
    System.out.println();
  }
}

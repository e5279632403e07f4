// Stand-in for appcompat-v7's ActionBarActivity, which no registry here serves: an Activity whose
// support action bar is the platform's own action bar. Only the members the app calls.
package android.support.v7.app;

import android.app.ActionBar;
import android.app.Activity;

public class ActionBarActivity extends Activity {

  public ActionBar getSupportActionBar() {
    return getActionBar();
  }

  public void supportInvalidateOptionsMenu() {
    invalidateOptionsMenu();
  }
}

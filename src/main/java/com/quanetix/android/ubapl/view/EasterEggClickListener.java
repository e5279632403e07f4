/*
 * Counts taps in the host's tapCount field and, when the count has reached four, shows a hidden
 * overlay on the fifth tap. The overlay holds the customer key and an info list from
 * ResourceLoader2. The count goes back to zero at that point, so five more taps show the overlay
 * again. The overlay's close button gets a listener built from this instance and the holder.
 */
package com.quanetix.android.ubapl.view;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanetix.android.ubapl.R;
import com.quanetix.android.ubapl.UBActivity;
import com.quanetix.android.ubapl.data.ResourceLoader2;
import com.quanetix.android.ubapl.utility.AppSettings;

/**
 *
 * listener for filling under about dialog's version number view.
 * when clicked 5 times this listener fills overlay with debug info
 */
class EasterEggClickListener implements View.OnClickListener
{
  final AboutView host;
  final UBActivity activity;
  
  EasterEggClickListener(AboutView parent, UBActivity a)
  {
    host = parent;  activity = a;
  }

  public void onClick(View v)
  {
    // Each of the first four taps only raises tapCount by one, from 0 up to 4. Any value outside 0
    // to 4 matches no branch and nothing happens.
    if (host.tapCount == 0)
      host.tapCount++;
    else if (host.tapCount == 1)
      host.tapCount++;
    else if (host.tapCount == 2)
      host.tapCount++;
    else if (host.tapCount == 3)
      host.tapCount++;
    else if (host.tapCount == 4)
    {
      host.tapCount = 0;   // clear for future use
      RelativeLayout egg_holder = (RelativeLayout)host.findViewById(R.id.easter_egg_rl);
      // ListView.VISIBLE is the View constant inherited by ListView, so this makes the holder
      // visible.
      egg_holder.setVisibility(ListView.VISIBLE);
      AppSettings settings = AppSettings.getInstance(activity);
      TextView tv = (TextView)egg_holder.findViewById(R.id.customer_key_tv);
      tv.setText("key: " + settings.getCustomerKey(activity));
      ListView easter_egg_lv = (ListView)egg_holder.findViewById(R.id.easter_egg_info_lv);
      easter_egg_lv.setAdapter(ResourceLoader2.getInstance(activity).getInfoAdapter(activity));
      Button egg_close_b = (Button)egg_holder.findViewById(R.id.easter_egg_close_b);
      egg_close_b.setOnClickListener(new EasterEggCloseListener(this, egg_holder));
    }
  }
}

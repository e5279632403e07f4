package com.quanetix.android.ubapl.adapters;

import android.app.Activity;
import android.content.res.XmlResourceParser;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * A list adapter which simplifies the inflation of list item views.
 */
public abstract class LayoutInflatingAdapter extends BaseAdapter {

    /**
     * Redeclared abstract so every subclass must supply its own item lookup.
     */
    @Override
    public abstract Object getItem(int position);

    protected LinearLayout inflateLinearLayout(Activity activity, View converterView, int resourceConst) {
        // If there is no view, create a new view item
        LinearLayout ll;
        if (converterView==null) {
            XmlResourceParser p = activity.getResources().getLayout(resourceConst);
            // Inflated with no parent, so the layout root's layout_ attributes are not resolved
            // against a container.
            ll = (LinearLayout)activity.getLayoutInflater().inflate(p, null);
        }
        else {
            // A recycled view is reused as is. The caller must reset all state it set before, and
            // the cast fails if the view is of another layout type.
            ll = (LinearLayout)converterView;
        }

        return ll;
    }

    protected RelativeLayout inflateRelativeLayout(Activity activity, View converterView, int resourceConst) {
        // If there is no view, create a new view item
        RelativeLayout rl;
        if (converterView==null) {
            XmlResourceParser p = activity.getResources().getLayout(resourceConst);
            rl = (RelativeLayout)activity.getLayoutInflater().inflate(p, null);
        }
        else {
            // Same reuse rule as inflateLinearLayout: the caller must reset every part of the view
            // it changes.
            rl = (RelativeLayout)converterView;
        }

        return rl;
    }
}

package com.quanetix.android.ubapl.view;

import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanetix.android.ubapl.R;
import com.quanetix.android.ubapl.SyncActivity;
import com.quanetix.android.ubapl.UBActivity;
import com.quanetix.android.ubapl.category.CategoryManager;
import com.quanetix.android.ubapl.data.ContentEntry;
import com.quanetix.android.ubapl.data.ResourceLoader2;

import java.util.ArrayList;
import java.util.Collections;

//--------------------------------------------------------------
//--------------------------------------------------------------
public class AboutView extends RelativeLayout {

    //--------------------------------------------------------------
    //--------------------------------------------------------------
    public AboutView(final UBActivity activity, final Handler recordClickHandler) {
        super(activity);

        final LayoutInflater li = activity.getLayoutInflater();

        final RelativeLayout rl = (RelativeLayout)li.inflate(R.layout.about_view_rl, null);
        // Width wraps the content; the height is kept in layoutParams so updateHeight can change
        // it later.
        this.layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, this.computeHeight(activity));
        this.addView(rl, layoutParams);

        // The build suffix is "m" for market builds, "a" for Amazon builds and empty otherwise.
        // For example, version 5.2 shows as "5.2m".
        final String buildName = UBActivity.isMarketBuild(activity) ?
                "m" : (UBActivity.isAmazonBuild(activity) ? "a" : "");

        // Build description
        final TextView tvName = (TextView)this.findViewById(R.id.about_text_app_name);
        String s = activity.getString(R.string.app_name);
        s += (" " + activity.getString(R.string.build) + " " + UBActivity.getBuildVersion(activity)
                + buildName);
        tvName.setText(s);

        // Copyright notice
        final TextView tvCopyright = (TextView)this.findViewById(R.id.about_text_copyright);
        s =  "\u00A9 2000-" + activity.getString(R.string.copyright_year) +
                " Example Publisher  " + activity.getString(R.string.allrightsreserved);
        tvCopyright.setText(s);

        //---------------------------------
        // about html (lists resource using ABT category entry).
        //---------------------------------
        final boolean isSyncActivity = activity instanceof SyncActivity;
        // This list stays empty in SyncActivity, so the web view below is hidden there.
        final ArrayList<String> resources = new ArrayList<String>();

        if ( ! isSyncActivity ) {
            final ArrayList<ContentEntry> cles = new ArrayList<ContentEntry>();
            final ResourceLoader2 crl = ResourceLoader2.getInstance(activity);
            // Loads the entries of category "ABT"; each entry's extra is the text shown.
            crl.load(activity, "ABT", cles, false);
            for ( final ContentEntry cle2 : cles ) {
                resources.add(cle2.getExtra());
            }
            CategoryManager.getInstance(activity).sortList(activity, resources);
            // Collections.sort is stable, so the CategoryManager order survives only among
            // elements the comparator finds equal.
            Collections.sort(resources, new ResourceComparator(this));
        }

        String data = "";
        for ( int i = 0; i < resources.size(); ++i ) {
            // Resource text is inserted as is, so any markup in it is rendered.
            data += "<font color=\"white\" size=\"4\">" + resources.get(i) + "</font><br>";
        }

        final WebView webView = (WebView) rl.findViewById(R.id.about_text_abt_resource);
        if ( data.length() > 0 ) {
            webView.setVisibility(View.VISIBLE);
            webView.setWebViewClient(new RecordUrlClient(this, activity, recordClickHandler));
            // A transparent background keeps the white text on the panel behind it.
            webView.setBackgroundColor(0);

            // Rewrites <a l=" into <a href="l:, so these anchors become clickable links with an
            // "l:" scheme for RecordUrlClient.
            data = "<head>" +
                    "<meta http-equiv=\"Content-type\" content=\"text/html; charset=utf-8\"/>" +
                    "<body link=\"white\">" +
                    data.replace("<a l=\"", "<a href=\"l:") +
                    "</body>";
            webView.loadData(data, "text/html", "utf-8");
        }
        else {
            webView.setVisibility(View.GONE);
        }

        // logo
        final ImageView logoIV = (ImageView)this.findViewById(R.id.about_top_logo);
        if ( ! isSyncActivity ) {
            // The logo listener is attached only outside SyncActivity.
            logoIV.setOnClickListener(new EasterEggClickListener(this, activity));
        }

        // Clear data
        final Button b = (Button) rl.findViewById(R.id.clear_data_b);
        b.setOnClickListener( new ClearDataClickListener(this, activity) );

    }

    //--------------------------------------------------------------
    //--------------------------------------------------------------
    int tapCount = 0;
    RelativeLayout.LayoutParams layoutParams;
    /**
     * Phone: screen height minus 100 px. Tablet landscape: two thirds of the height, at least 300,
     * so 1200 gives 800 and 400 gives 300. Tablet portrait: half the height.
     */
    private int computeHeight(final UBActivity activity) {
        final DisplayMetrics dm = UBActivity.getDisplayMetrics(activity);
        if ( ! activity.isTablet() ) {
            return dm.heightPixels - 100;
        }
        else {
            if ( UBActivity.isLandscape(activity) ) {
                return Math.max(300, (int)(dm.heightPixels / 1.5F));
            }
            else {
                return (int)(dm.heightPixels / 2F);
            }
        }
    }

    //--------------------------------------------------------------
    //--------------------------------------------------------------
    public void updateHeight(final UBActivity activity) {
        // Changes the same params object the panel was added with.
        this.layoutParams.height = this.computeHeight(activity);
        this.invalidate();
    }

}

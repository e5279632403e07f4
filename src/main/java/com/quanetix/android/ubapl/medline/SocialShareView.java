package com.quanetix.android.ubapl.medline;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quanetix.android.ubapl.category.MedlineCategory;

import java.util.ArrayList;

/**
 * List of the apps that can share (ACTION_SEND) the link of a citation; a tap sends it with that app.
 */
public class SocialShareView extends ListView implements AdapterView.OnItemClickListener {

	private Activity activity;
	private Intent shareIntent;
	private Dialog dialog = null;

	public SocialShareView(Context context, Activity activity, String pmid, MedlineCategory category) {
		super(context);
		this.activity = activity;
		shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, category.getBaseUrl() + "capi/" + pmid);
		PackageManager pm = context.getPackageManager();
		ArrayList items = new ArrayList(pm.queryIntentActivities(shareIntent, 0));
		setAdapter(new ShareTargetAdapter(context, this, items, pm));
		setOnItemClickListener(this);
	}

	public void setDialog(Dialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ResolveInfo info = (ResolveInfo) getAdapter().getItem(position);
		Intent intent = new Intent(shareIntent);
		intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		activity.startActivity(intent);
		if (dialog != null)
			dialog.dismiss();
	}
}

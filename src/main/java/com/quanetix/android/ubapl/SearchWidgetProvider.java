/*
 * Refreshes every home screen search widget instance. Each one shows either the voice button or
 * the plain search button, depending on whether a speech recognizer activity exists, and only the
 * visible button opens MainActivity with the widget_search action. The label reads the build
 * version followed by the app name.
 */
package com.quanetix.android.ubapl;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.RemoteViews;

import java.util.List;

public class SearchWidgetProvider extends AppWidgetProvider {
  public static String searchWidgetTag = "SearchWidget";

  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
  	for (int i = 0; i < appWidgetIds.length; i++) {
  		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.search_widget_rl);
  		Intent intent = new Intent();
  		intent.setClass(context, MainActivity.class);
  		int buttonId = 0;
  	  PackageManager pm = context.getPackageManager();
  		List<ResolveInfo> activities = pm.queryIntentActivities(new Intent("android.speech.action.RECOGNIZE_SPEECH"), 0);
  	  // Only one of the two buttons is visible, and buttonId records which one gets the click
  	  // intent.
  	  if (activities.size() == 0){
  		  remoteViews.setViewVisibility(R.id.voice_search_ib, View.GONE);
  		  remoteViews.setViewVisibility(R.id.search_ib, View.VISIBLE);
  		  buttonId = R.id.search_ib;
  	  }else{
  		  remoteViews.setViewVisibility(R.id.voice_search_ib, View.VISIBLE);
  		  remoteViews.setViewVisibility(R.id.search_ib, View.GONE);
  		  buttonId = R.id.voice_search_ib;
  	  }
  		intent.setAction(ExtraKey.widget_search.name());
  		// Every widget uses the same intent and request code 0, so all instances share one
  		// matching PendingIntent.
  		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
  		remoteViews.setOnClickPendingIntent(buttonId, pendingIntent);
  		String ver = UBActivity.getBuildVersion(context);
  		// The label is the build version, a space, then the app name.
  		remoteViews.setTextViewText(R.id.search_widget_tv, ver + " " + context.getString(R.string.app_name));
  		appWidgetManager.updateAppWidget(appWidgetIds[i], remoteViews);
  	}
  } 
  
}

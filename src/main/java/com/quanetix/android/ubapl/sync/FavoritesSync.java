/*
 * Synchronizes the user's favorites with a server API in both directions. syncFavorites gathers
 * local unfavorites and favorites changed since the last successful sync, encodes each as a form
 * value and posts them through sendSync. The server's reply carries its own favorites and
 * unfavorites, which are applied to the local stores. Only a status of 1 clears the pending
 * unfavorites and records the new sync time, so a failed round is sent again. One shared instance,
 * made on the first getInstance call, holds the stores, the UTC date format and the request keys.
 */
package com.quanetix.android.ubapl.sync;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.quanetix.android.ubapl.R;
import com.quanetix.android.ubapl.UBActivity;
import com.quanetix.android.ubapl.category.Category;
import com.quanetix.android.ubapl.category.ContentCategory;
import com.quanetix.android.ubapl.medline.Citation;
import com.quanetix.android.ubapl.medline.FavoriteAction;
import com.quanetix.android.ubapl.medline.MedlineDBSavable;
import com.quanetix.android.ubapl.record.FavoritesStore;
import com.quanetix.android.ubapl.record.Record;
import com.quanetix.android.ubapl.record.UnfavoritedStore;
import com.quanetix.android.ubapl.utility.AppSettings;
import com.quanetix.android.ubapl.utility.NetHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * This class handles synchronizing the client's favorites with the server.
 * Encoding and Decoding for favorites takes place in here
 */
public class FavoritesSync {
	private Context context;
	
	private com.quanetix.android.ubapl.medline.FavoritesStore citations;
	private FavoritesStore favoritesDb;
	private UnfavoritedStore recordsDb;
	private FavoritesLastSync syncState;
	
	/**
	 * Every date sent or parsed goes through this format, always in UTC.
	 */
	private SimpleDateFormat dateFormat;
	
	private String apiUrl;
	private String sessionKey;
	private String clientId;
	
	private static FavoritesSync instance;
	
	private FavoritesSync(Context context) {
		this.context = context;
		citations = com.quanetix.android.ubapl.medline.FavoritesStore.getInstance(context);
		favoritesDb = new FavoritesStore(context);
		recordsDb = UnfavoritedStore.getInstance(context);
		syncState = FavoritesLastSync.getInstance(context);
		apiUrl = AppSettings.getInstance(context).getBaseUrl(context) + "apis";
		sessionKey = AppSettings.getInstance(context).getCustomerKey(context);
		
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

		// Stays empty if UTF-8 encoding throws, so requests then carry an empty clid.
		clientId = "";
		try {
			clientId = URLEncoder.encode(UBActivity.getDeviceIdOrAndroidId(context), "UTF-8");
		} catch (UnsupportedEncodingException e) { }
	}
	
	/**
	 * The first context passed creates the instance; contexts passed later are ignored.
	 */
	public static FavoritesSync getInstance(Context context) {
		if (instance == null) {
			instance = new FavoritesSync(context);
		}
		return instance;
	}
	
	/**
	 * A favorite value that is one object is wrapped into a new array, and an array is used as is.
	 * FTD entries are deleted from the record favorites by code and MLU entries from the citation
	 * favorites. A missing favorite key throws JSONException up to sendSync.
	 */
	private void applyUnfavorites(JSONObject jObject) throws JSONException {
		if (jObject.has("unfavorites")) {
			JSONObject unfavs = jObject.getJSONObject("unfavorites");
			JSONArray favArray = new JSONArray();
			Object favObj = unfavs.get("favorite");
			if (favObj instanceof JSONObject) {
				favArray.put((JSONObject)favObj);
			} else if (favObj instanceof JSONArray) {
				favArray = (JSONArray)favObj;
			}
			
			new JSONTokener(unfavs.toString());
			for (int j = 0; j < favArray.length(); j++) {
				JSONObject jsonFav = favArray.getJSONObject(j);
				String type = jsonFav.getString("type");
				if (type.equals("FTD")) {
					int code = jsonFav.getInt("code");
					favoritesDb.deleteByCode(code);
				} else if (type.equals("MLU")) {
					int code = jsonFav.getInt("code");
					citations.removeFavorite(FavoriteAction.citation, code + "", true, false);
				} else if (type.equals("MLS")) {
					// MLS and MLC entries are not applied
				} else if (type.equals("MLC")) {
				}
			}
		}
	}
	
	/**
	 * FTD entries become records, inserted only when not already present, and MLU entries are
	 * added as citations. A date that fails to parse leaves the time at 0 rather than stopping the
	 * sync.
	 */
	private void applyFavorites(JSONObject jObject) throws JSONException {
		if (jObject.has("favorites")) {
			JSONObject favs = jObject.getJSONObject("favorites");
			JSONArray favArray = new JSONArray();
			Object favObj = favs.get("favorite");
			if (favObj instanceof JSONObject) {
				favArray.put((JSONObject)favObj);
			} else if (favObj instanceof JSONArray) {
				favArray = (JSONArray)favObj;
			}

			for (int j = 0; j < favArray.length(); j++) {
				JSONObject jsonFav = favArray.getJSONObject(j);
				String type = jsonFav.getString("type");
				if (type.equals("FTD")) {
					int code = jsonFav.getInt("code");
					String title = jsonFav.getString("title");
					String category = jsonFav.getString("catname");
					String dateStr = jsonFav.getString("date");
					long time = 0;
					try {
						time = dateFormat.parse(dateStr).getTime();
					} catch (ParseException e) {
						e.printStackTrace();
					}
					Record record = Record.createRecordAt(context, code + "", null, title, time);
					if (!favoritesDb.contains(context, record)) {
						favoritesDb.insertRecord(record, title, category);
					}
				} else if (type.equals("MLU")) {
					int code = jsonFav.getInt("code");
					String title = jsonFav.getString("title");
					String dateStr = jsonFav.getString("date");
					long time = 0;
					try {
						time = dateFormat.parse(dateStr).getTime();
					} catch (ParseException e) {
						e.printStackTrace();
					}
					citations.addFavorite(new Citation(code, title), true, time + "", false);
				} else if (type.equals("MLS")) {
					// MLS and MLC entries are not applied
				} else if (type.equals("MLC")) {
				}
			}
		}
	}
	
	/**
	 * A citation is encoded as MLU with its PMID, and a search as MLS or MLC depending on its
	 * serialized text; any other savable, or a search with neither marker, gets an empty type. For
	 * example, a citation with PMID 123 saved at time 0 encodes as MLU-364-123|1970-01-01
	 * 00:00:00.
	 */
	public String encodeSavable(MedlineDBSavable savable) {
		String code = "";
		String codeType = "";
		if (savable.getType() == FavoriteAction.citation) {
			code = ((Citation)savable).getPmid();
			codeType = "MLU";
		} else if (savable.getType() == FavoriteAction.search) {
			code = savable.serialize();
			if (code.contains("st=M")) {
				codeType = "MLS";
			} else if (code.contains("st=C")) {
				codeType = "MLC";
			}
		}
		
		// syntax: <type>-364-<code>|<date>
		Date dateTime = new Date(savable.getTimestamp());
		return codeType + "-364-" + code + "|" + dateFormat.format(dateTime);
	}
	
	/**
	 * Builds FTD-<category code>-<record id>-0-all|<date>|<title> for a record in a
	 * ContentCategory, so category 7 and id 42 start FTD-7-42-0-all|. Any other category gives an
	 * empty string, which syncFavorites still sends as a fav value.
	 */
	public String encodeRecord(Record record) {
		Category category = record.getCategory(context);
		String entry = "";

		if (category instanceof ContentCategory) {
			String codeType = "FTD";
			ContentCategory cat = (ContentCategory)category;
			entry = codeType + "-" + cat.getCategoryCode() + "-" + record.id + "-0-all|";

			Date dateTime = new Date(record.getTime());
			entry += dateFormat.format(dateTime) + "|" + record.getTitle(context);
		}
		
		return entry;
	}
	
	/**
	 * Adds the command, client, key and subcommand fields to the caller's list in place and posts
	 * it. Returns the server's status, or 0 when the reply is empty or has no status. The server's
	 * changes are applied only for status 1 with a non-null favorites_sync object, unfavorites
	 * before favorites.
	 */
	public int sendSync(List<NameValuePair> values, String host, boolean initial) {
		values.add(new BasicNameValuePair("cmd", "favapi"));
		values.add(new BasicNameValuePair("clid", clientId));
		values.add(new BasicNameValuePair("ck", sessionKey));
		values.add(new BasicNameValuePair("subcmd", "sync"));
		// syncFavorites marks the request as initial when no sync time has been stored yet.
		if (initial) {
			values.add(new BasicNameValuePair("initial", "true"));
		}
		
		int status = 0;
		try {
			String response = NetHelper.postForm(apiUrl, values);
			if (!response.equals("")) {
				JSONObject jObject = new JSONObject(response);
				if (jObject.has("status")) {
					status = jObject.getInt("status");
				}
				
				if (status == 1 && jObject.has("favorites_sync") && !jObject.isNull("favorites_sync")) {
					JSONObject jSync = jObject.getJSONObject("favorites_sync");
					applyUnfavorites(jSync);
					applyFavorites(jSync);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			status = 0; // the server's changes were not all applied: not a finished sync
		}
		return status;
	}
	
	public void syncFavorites(SyncProgressReporter spr) {
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		spr.setText(context.getString(R.string.favorites_sync_msg_1));
		
		long lastSync = syncState.getLastSyncTime();
		boolean isInitial = (lastSync == 0);
		
		// The time is taken before the data is gathered, so a change made while the request runs
		// is newer than the recorded time and is sent next round.
		long currentTime = System.currentTimeMillis();
	
		ArrayList uFavs = recordsDb.getUnfavoritesSince(lastSync);
		for (int i = 0; i < uFavs.size(); i++) {
			values.add(new BasicNameValuePair("unfav", (String)uFavs.get(i)));
		}
		
		Vector<MedlineDBSavable> citations = new Vector<MedlineDBSavable>();
		this.citations.loadFavorites(citations, true, lastSync);
		// Only citations are sent; saved searches loaded here are left out.
		for (MedlineDBSavable savable : citations) {
			if (savable.getType() == FavoriteAction.citation) {
				values.add(new BasicNameValuePair("fav", encodeSavable(savable)));
			}
		}
		
		Vector<Record> recFavs = favoritesDb.getRecordsSince(context, lastSync);
		for (Record record : recFavs) {
			values.add(new BasicNameValuePair("fav", encodeRecord(record)));
		}
		
		// On failure neither the unfavorites nor the sync time change, so the same items are sent
		// again on the next call.
		if (sendSync(values, "", isInitial) == 1) {
			recordsDb.removeAll();
			syncState.recordSync(currentTime);
			Log.i("SyncFavs", "Synced Favorites Success");
			spr.setText(context.getString(R.string.favorites_sync_msg_2));
		} else {
			Log.i("SyncFavs", "Synced Favorites FAILURE!!!");
		}
	}
	
	/**
	 * Runs syncFavorites on a new thread; the handler, if given, receives empty message 0 when the
	 * sync ends.
	 */
	public void startAsync(Handler h) {
		Thread t = new Thread(new FavoritesSyncRunnable(this, h));
		t.start();
	}
}

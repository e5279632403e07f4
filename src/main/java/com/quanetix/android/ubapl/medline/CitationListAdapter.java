/*
 * Backs a list of citation rows fetched as JSON pages from a search URL. search builds the URL
 * from SearchData and fetches the first page synchronously on the calling thread. parseResults
 * turns each response into Citation objects and stores count, spelling and error text in fields
 * that the getters expose. Drawing a row whose isLoaded() is true starts a background fetch
 * through LoadMoreResultsTask, whose results reach AppendResultsCallback through a Handler.
 * getView recycles one row layout that holds three mutually exclusive sections.
 */
package com.quanetix.android.ubapl.medline;

import android.graphics.Typeface;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanetix.android.ubapl.DialogId;
import com.quanetix.android.ubapl.R;
import com.quanetix.android.ubapl.UBActivity;
import com.quanetix.android.ubapl.adapters.LayoutInflatingAdapter;
import com.quanetix.android.ubapl.category.MedlineCategory;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CitationListAdapter extends LayoutInflatingAdapter {

	private static CookieStore sessionCookies = null;
	private String searchUrl;
	/**
	 * Rows in display order: parsed citations, possibly a trailing more-results row and, on
	 * non-tablets, a leading header row.
	 */
	Vector citations = new Vector();
	/**
	 * Set by startLoading before the worker thread starts; nothing in this class clears it, so
	 * while it is true further load requests only log.
	 */
	boolean fetching = false;
	protected String baseUrl;
	protected LayoutInflater inflater;
	/**
	 * Offset of the current page as reported by the server's START value; it is sent back as the
	 * start query parameter.
	 */
	int start = 0;
	private int returned = 0;
	private int totalCount = 0;
	private SearchData searchData = null;
	private String searchString = "";
	private String spelling = "";
	private String errorText = "";
	private int selectedPosition = -1;
	/**
	 * Position whose favorite icon should animate on its next draw, or -1 for none.
	 */
	private int favoritedPosition = -1;
	private boolean fadeIn = false;
	private Handler handler;
	private UBActivity activity;

	public CitationListAdapter(UBActivity a, MedlineCategory cat,
			String customerKey, LayoutInflater i, SearchData searchData, Handler h) {
		init(a, cat, i, h);
		search(customerKey, searchData);
	}

	/**
	 * Resets the summary fields before parsing, so a failed or partial response leaves no stale
	 * text. Nested sections are read with getString and parsed again as separate JSON objects. Any
	 * exception is logged, and the citations parsed up to that point are still returned. start and
	 * returned keep their old values when START is absent.
	 */
	private Vector parseResults(String json) {
		this.searchString = "";
		this.totalCount = 0;
		this.spelling = "";
		this.errorText = "";
		Vector citations = new Vector();
		try {
			JSONObject jsonObject = new JSONObject(json);
			String resultsString = jsonObject.getString("RESULTS");
			if(resultsString != null) {
				JSONObject resultsObject = new JSONObject(resultsString);
				this.searchString = SearchData.decode(resultsObject.getString("SEARCH"));				
				if(resultsObject.has("START")) {
					this.start = resultsObject.getInt("START");
					this.returned = resultsObject.getInt("RETURNED");
					this.totalCount = resultsObject.getInt("COUNT");
					String rowsString = resultsObject.getString("ROWS");
					if(rowsString != null) {
						JSONObject rowsObject = new JSONObject(rowsString);
						String s = rowsObject.getString("MEDCIT");
						if(s != null) {
							JSONArray medcits = new JSONArray(s);
							int rows = medcits.length();
							for(int i = 0; i < rows; i++) {
								Object medcit = medcits.get(i);
								if(medcit instanceof JSONObject) {
									JSONObject citationObject = (JSONObject)medcit;
									Citation c = new Citation(citationObject);
									if(c != null) {
										citations.add(c);
									}
								}
							}
						}
					}
					// if we have more results to display a Load More... object
					if(this.start + this.returned < this.totalCount) {
						// Example: start 0, returned 20, count 45 gives 20 < 45, so a more-results
						// row is added; start 40, returned 5, count 45 gives 45, so none is added.
						citations.add(new Citation());
					}
				}
				// Spelling and error sections are read even when START is missing, so an
				// error-only response still sets errorText.
				if(resultsObject.has("SPELLING")) {
					String spellingJson = resultsObject.getString("SPELLING");
					JSONObject spellingObject = new JSONObject(spellingJson);
					this.spelling = spellingObject.getString("SEARCH");
				}				
				if(resultsObject.has("ERROR")) {
					String errorJson = resultsObject.getString("ERROR");
					JSONObject errorObject = new JSONObject(errorJson);
					this.errorText = errorObject.getString("TEXT");
				}				
			}
		}
		catch (Exception ex) {
			Log.e("ub", "processJSONFile: " + ex.toString()); 
		}
		return citations;
	}	

	private void init(UBActivity a, MedlineCategory cat, LayoutInflater i, Handler h) {
		this.activity = a;
		baseUrl = cat.getBaseUrl();
		this.inflater = i;
		this.handler = h;
	}	

	/**
	 * Retries requestJson up to five times while the response is shorter than five characters, for
	 * example an empty body. A longer response ends the loop, and that includes exception text.
	 * Exception text is not JSON, so parseResults logs the failure and returns no rows.
	 */
	final Vector fetchCitations() {
		String json = "";
		int i = 0;
		while (json.length() < 5 && i < 5){
			json = requestJson();
			i++;
		}
		return parseResults(json);
	}

	/**
	 * Shows the no-connection dialog when getNetworkType returns -1. Otherwise only one background
	 * load runs at a time. The worker thread and the Handler callback share tempCitations. The
	 * Handler is created on the calling thread, which for getView is the UI thread, so the
	 * callback runs there.
	 */
	private void startLoading() {
		int networkStatus = UBActivity.getNetworkType(this.activity);
		if(networkStatus == -1) {
			this.activity.showDialog(DialogId.no_connection.ordinal());
		}
		else if(fetching == true) {
			Log.i("ub", "thread already running");
		}
		else {
			Log.i("ub", "thread not running");
			fetching = true;
			Vector tempCitations = new Vector();
			Handler msgHandler = new Handler(
					new AppendResultsCallback(this, tempCitations));
			new Thread(new LoadMoreResultsTask(this, tempCitations, msgHandler)).start();
		}
	}	

	/**
	 * Falls back to a fixed JSON text with zero counts when no search URL is set. Each call asks
	 * for 20 rows from the current start offset and reads the body in 2048-byte chunks until read
	 * returns no more. Protocol and I/O failures come back as their exception text instead of
	 * being thrown. A new client is made per call, and the finally block shuts its connection
	 * manager down after each request.
	 */
	private String requestJson() {
		String json = "{RESULTS:{START:0, RETURNED:0, COUNT: 0, SEARCH: \"null url\", ROWS: {}}}";
		if(this.searchUrl != null) {
			String url = this.searchUrl + "&maxAmount=20&start=" + this.start;
			Log.i("ub", "url: " + url);

			if(sessionCookies==null)
			{
			}

			HttpClient c = new DefaultHttpClient();

			try {
				HttpGet request = new HttpGet(url);
				Log.i("ub", "executing request " + request.getURI());
				try {
					c.getParams().setParameter(CoreProtocolPNames.USER_AGENT, UBActivity.buildUserAgent(activity));
					HttpResponse response = c.execute(request, UBActivity.getHttpContext());
					HttpEntity entity = response.getEntity();
					StringBuilder sb = new StringBuilder();
					int readBytes = 0;
					byte[] buffer = new byte[2048];
					InputStream is = entity.getContent();
					while (true) {
						readBytes = is.read(buffer, 0, 2048);
						if(readBytes > 0) {
							sb.append(new String(buffer, 0, readBytes));
						}
						if(readBytes <= 0) {
							break;
						}
					}

					entity.consumeContent();
					json = sb.toString();
				}
				catch(ClientProtocolException cpe) {
					json = cpe.toString();
				}
				catch(IOException ioe){
					json = ioe.toString();
				}
			}
			finally {
				c.getConnectionManager().shutdown();   
			}
		}
		return json;
	}	

	/**
	 * With no connection, shows the dialog and leaves the rows unchanged. Otherwise fetches the
	 * first page on the calling thread and appends it. A null searchData gives a null URL and
	 * therefore the empty fallback response.
	 */
	public void search(String customerKey, SearchData searchData) {
		int networkStatus = UBActivity.getNetworkType(this.activity);
		if(networkStatus == -1) {
			this.activity.showDialog(DialogId.no_connection.ordinal());
		}
		else {
			// if there is a search, record it
			this.searchData = searchData;
			this.searchUrl = searchData == null ? null: searchData.buildUrl(baseUrl, customerKey);
			this.citations.addAll(this.fetchCitations());

			// Must run after fetchCitations, because searchString and errorText are only filled in
			// by parsing. On non-tablets a header row goes first, showing the error text if there
			// is any, otherwise the search string.
			if(searchData != null) {
				searchData.setQueryString(this.searchString);
				if(!this.activity.isTablet()) {
					String errorTxt = (this.errorText != null && this.errorText.length() > 0 ?
							this.errorText:searchString);
					this.citations.add(0, new Citation(errorTxt, true));
				}
			}
		}
	}
	

	/**
	 * Returning false makes the list ask isEnabled for each row.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	public String getSearchString() {
		return this.searchString;
	}

	public int getTotalCount() {
		return this.totalCount;
	}

	public String getSpelling() {
		return this.spelling;
	}

	public String getErrorText() {
		return this.errorText;
	}

	@Override
	public int getCount() {
		return this.citations.size();
	}

	@Override
	public Object getItem(int position) {
		return this.citations.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {
		
		// Rows are recycled, so every branch sets the visibility of all three sections; skipping
		// one would leave a recycled row showing stale content.
		Citation citation = (Citation) this.getItem(position);
		
		if(row == null) {
			row = (LinearLayout)inflater.inflate(R.layout.citation_list_item, null);
		}

		LinearLayout searchStringView = (LinearLayout)row.findViewById(R.id.search_string_ll);
		LinearLayout loadingView = (LinearLayout)row.findViewById(R.id.loading_layout);
		RelativeLayout citationRow = (RelativeLayout)row.findViewById(R.id.list_item_layout);
		// Rows with raw params hide every section; isEnabled makes them, and isLoaded rows,
		// unselectable.
		if(citation.hasRawParams()) {
			searchStringView.setVisibility(View.GONE);
			loadingView.setVisibility(View.GONE);
			citationRow.setVisibility(View.GONE);			
		}
		else if(citation.isLoaded()) {
			searchStringView.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
			citationRow.setVisibility(View.GONE);
			// Drawing this row triggers the next page load, so the load happens when the user
			// scrolls to it; startLoading ignores repeat calls while a fetch is running.
			this.startLoading(); //start loading next set of citations
		}
		else {
			searchStringView.setVisibility(View.GONE);
			loadingView.setVisibility(View.GONE);
			citationRow.setVisibility(View.VISIBLE);
			TextView authorsView = (TextView)row.findViewById(R.id.authors_tv);
			TextView titleView = (TextView)row.findViewById(R.id.title_tv);
			TextView sourceView = (TextView)row.findViewById(R.id.source_tv);
			TextView absViiew = (TextView)row.findViewById(R.id.abs_ft_tv);

			String authors = citation.getAuthors();
			String title = citation.getTitle();
			String source = citation.getSource();
			String pubType = citation.getPubType();
			// Builds the badge text: the abstract label alone, the full-text type alone, or both
			// as "abstract | type". When the full text has no type or cannot be parsed, the
			// full_text string is used.
			String absOrFtOrBoth = "";
			if(citation.hasAbstract()) {
				String abs = this.activity.getString(R.string.abstract_text);
				absOrFtOrBoth = "" + abs;
			}
			if(citation.hasFullText()) {
				FullTextArticle ft = null;
					try {
						ft = citation.getFullText();
					}
					catch( JSONException je) {
						Log.e("jjj", "CitationListModel.getView(), je: " + je);
					}
				String txt = null;
				if(ft != null) {
					txt = ft.getType();
				}
				if(txt == null || txt.length() == 0) {
					txt = this.activity.getString(R.string.full_text);
				}
				absOrFtOrBoth += (absOrFtOrBoth.length() > 0? " | " + txt:txt);
			}

			if(authors != null) {
				authorsView.setVisibility(View.VISIBLE);
				authorsView.setText(authors);
			}
			else {
				authorsView.setVisibility(View.GONE);
			}
			if(title != null) {
				titleView.setVisibility(View.VISIBLE);
				// The bold span covers only the title, so a publication-type suffix such as "
				// [Review]" stays plain.
				SpannableString spanString =
					new SpannableString(title + (pubType != null? " [" + pubType + "]":""));
				// make the title bold			
				spanString.setSpan(new StyleSpan(Typeface.BOLD),
						0, title.length(), 0);
				titleView.setText(spanString);				
			}
			else {
				titleView.setVisibility(View.GONE);
			}
			if(source != null) {
				sourceView.setVisibility(View.VISIBLE);
				SpannableString spanString = new SpannableString(source);
				// make the source italic
				spanString.setSpan(new StyleSpan(Typeface.ITALIC),
						0, source.length(), 0);
				sourceView.setText(spanString);
			}
			else {
				sourceView.setVisibility(View.GONE);
			}
			if(absOrFtOrBoth.length() > 0 ) {
				absViiew.setVisibility(View.VISIBLE);
				absViiew.setText(absOrFtOrBoth);
			}
			else {
				absViiew.setVisibility(View.GONE);
			}
			// show selected color
			int selectorDrawableId =
				((position == this.selectedPosition)?
						R.drawable.list_selector_selected_grad:R.drawable.list_selector_normal_grad);
			citationRow.setBackgroundResource(selectorDrawableId);

			ImageView favoritedView = (ImageView)row.findViewById(R.id.favorited_iv);
			// Runs once: the position is cleared after the animation starts, so later redraws show
			// the saved state directly.
			if(this.favoritedPosition == position) {
				if(this.fadeIn) {
					Animation fadeIn = AnimationUtils.loadAnimation(this.activity, R.anim.fade_in);
					fadeIn.setAnimationListener(new FadeInAnimationListener(this, favoritedView));
					favoritedView.startAnimation(fadeIn);
				}
				else {
					Animation fadeOut = AnimationUtils.loadAnimation(this.activity, R.anim.fade_out);
					fadeOut.setAnimationListener(new FadeOutAnimationListener(this, favoritedView));
					favoritedView.startAnimation(fadeOut);
				}
				this.favoritedPosition = -1;
			}
			else {
				favoritedView.setVisibility(citation.isSaved(this.activity) ? View.VISIBLE:View.GONE);
			}
		}
		
		return row;
	}
	

	public void setSelection(int i) {
	}

	/**
	 * Arms the fade for the given row; it takes effect when getView next draws that position.
	 */
	public void setFavoriteAnimation(int position, boolean fadeIn) {
		this.favoritedPosition = position;
		this.fadeIn = fadeIn;
	}

	@Override
	public boolean isEnabled(int position) {
		Citation citation = (Citation) this.getItem(position);
		return !(citation.isLoaded() || citation.hasRawParams());
	}
}

/*
 * Holds the name/value parameters of one Medline search, with an optional display query string, a
 * rank and a timestamp. Parameters come from an &-separated results link, a ^-separated saved
 * string, parallel arrays or a Parcel. paramsToString produces the ^ form that serialize stores
 * and the (String, long, int) constructor reads back. buildUrl turns the same map into a mapi
 * request with URL-encoded values. Because the parameters live in a HashMap, the order of
 * parameters in every output follows the map's iteration order, not the input order.
 */
package com.quanetix.android.ubapl.medline;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Object that holds and parses search data from medline 
 *
 */
public class SearchData extends MedlineDBSavable implements Parcelable {

	private final String separator = "^";
	
	/**
	 * Entries with a null or empty value are kept in the map but left out of every string this
	 * class builds.
	 */
	private HashMap<String, String> params = new HashMap<String, String>();
	/**
	 * Any putParam call clears this, so getKey can return null and the display title falls back to
	 * the parameters.
	 */
	private String queryString;
	private int rank;
	
	/**
	 * Construct search data from search results link. 
	 * 
	 * @param query
	 */
	public SearchData(String query) throws ParseException {
		parseQuery(query, "&");
		this.timestamp = System.currentTimeMillis();
		// Searches built from a link start unranked (-1).
		this.rank = -1; 
	}

	/**
	 * Constructor from saved (previous) search data params string (formatted like a url query string)  
	 * 
	 * @param query
	 */
	public SearchData(String query, long timestamp_, int rank_) throws ParseException {
		parseQuery(query, separator);
		this.timestamp = timestamp_;
		this.rank = rank_;
	}
	
	/**
	 * Construct with a list of parameter names and values
	 * 
	 * @param paramNames
	 * @param values
	 */
	public SearchData(String[] paramNames, String[] values, int rank_) {
		if (paramNames == null) {
			throw new IllegalArgumentException("SearchData() cannot accept null params array");
		}
		
		if (values != null && (paramNames.length != values.length)) {
			throw new IllegalArgumentException("SearchData() number of values doesn't match the number of params");
		}
		
		int j = 0;
		// When values is null every parameter gets an empty value, which the string builders then
		// skip.
		for (int i = 0, l = paramNames.length; i < l; i++) {
			params.put(paramNames[i], values == null ? "" : values[j++]);
		}
		
		timestamp = System.currentTimeMillis();
		rank = rank_;
	}
	
	/**
	 * From parcel. 
	 * 
	 * @param parcel
	 */
	public SearchData(Parcel parcel) {
		//params
		int numParams = parcel.readInt();
		// readStringArray fills an array that must already have the written length, hence the
		// count read first.
		String[] key = new String[numParams];
		parcel.readStringArray(key);
		
		String[] value = new String[numParams];
		parcel.readStringArray(value);
		
		for (int i = 0; i < numParams; i++) {
			this.params.put(key[i], value[i]);
		}
		
		//query string 
		queryString = parcel.readString();
		
		//rank 
		this.rank = parcel.readInt();
		
		this.timestamp = parcel.readLong();
	}
	
	private void parseQuery(String query, String sep) throws ParseException {
		// Each character of sep is a delimiter and empty tokens are skipped; a null query gives no
		// parameters.
		StringTokenizer st = new StringTokenizer(query == null ? "" : query, sep);
		while (st.hasMoreTokens()) {
			String param = st.nextToken();
			// Splits at the first = only, so q=a=b gives key q and value a=b; a token with no =
			// throws ParseException.
			String[] st2 = param.split("=", 2);
			if (st2.length == 2) {
				String key = st2[0];
				String val = st2[1];
				params.put(key, val);

			} else {
				throw new ParseException("SearchData.parseQuery(): could not determine parameter/value pair, query: " 
						+ query + ", delimiters: " + sep, 0);
			}
		}
		
	}
	
	/**
	 * A null input is returned as null, because the exception from the decoder is caught.
	 */
	public static String decode(String unencoded) {
		try {
			unencoded = URLDecoder.decode(unencoded, "UTF-8");
			
		} catch (UnsupportedEncodingException usee) {
			//not a problem 
		} catch (NullPointerException npe) {
			//ditto
		}
		return unencoded;
	}
	
	/**
	 * Values are encoded as UTF-8 form data, so a space becomes + and & becomes %26.
	 */
	private static String encode(String unencoded) {
		try {
			unencoded = URLEncoder.encode(unencoded, "UTF-8");
			
		} catch (UnsupportedEncodingException usee) {
			//not a problem 
		} catch (NullPointerException npe) {
			//ditto
		}
		return unencoded;
	}
	
	private String paramsToString() {
		StringBuilder sb = new StringBuilder();
		
		for (String name : params.keySet()) {
			String value = params.get(name);
			if (value != null && value.length() > 0) {
				// Values are written without encoding, so a value containing ^ would be split
				// apart when read back.
				sb.append(name + "=" + value + separator);
			}
		}
		
		// The trailing separator is dropped; for example {term=heart, page=2} can give
		// term=heart^page=2, and an empty result gives the fixed text no search parameters.
		String s = sb.length() == 0 ? "no search parameters" : 
			sb.toString().substring(0, sb.length() - separator.length());
		 
		return s;
	}
	
	public void setQueryString(String query) {
		this.queryString = query; 
	}
	
	public String buildUrl(String baseURL, String customerKey_) {
		
		StringBuilder sb = new StringBuilder(baseURL + "mapi?");

		String ck = customerKey_ != null ? "ck=" + customerKey_ : "";
		sb.append(ck);

		
		for (String name : this.params.keySet()) {
			String value = this.params.get(name);
			if (value != null && value.length() > 0) {
				sb.append("&" + name + "=" + encode(value));
			}
		}
		
		return sb.toString();
	}
	
	public void putParam(String key, String value) {
		this.params.put(key, value);
		this.queryString = null; //maybe changed
	}
	
	public String getValue(String param) {
		return params.get(param);
	}

	@Override
	public FavoriteAction getType() {
		return FavoriteAction.search;
	}

	@Override
	public String getKey() {
		return queryString; 
	}

	@Override
	public String serialize() {
		
		return paramsToString(); 
	}

	@Override
	public int getRank() {
		return this.rank;
	}

	@Override
	public String getDisplayTitle() {

		// An empty query string also falls back to the parameter text, unlike getQueryOrParams,
		// which returns it as it is.
		return queryString != null && queryString.length() != 0 ? queryString : paramsToString();
	}
	
	public String getQueryOrParams() {
		return queryString == null ? paramsToString() : queryString;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		//params
		int count = 0;
		// Keys and values are copied in two separate passes over the same map. The Parcel
		// constructor pairs them by position, so the read order in that constructor must match the
		// write order here.
		Set<String> keys = this.params.keySet();
		String[] keyArray = new String[keys.size()];
		Iterator<String> iter = keys.iterator();
		while (iter.hasNext()) {
			keyArray[count++] = iter.next();
		}
		
		Collection<String> values = this.params.values();
		String[] valueArray = new String[values.size()];
		iter = values.iterator();
		count = 0;
		while (iter.hasNext()) {
			valueArray[count++] = iter.next();
		}
		
		// The count goes first so the Parcel constructor can size its arrays before reading them;
		// the query string, rank and timestamp follow in that order.
		parcel.writeInt(keyArray.length);
		parcel.writeStringArray(keyArray);
		parcel.writeStringArray(valueArray);
		
		
		//query string
		parcel.writeString(this.queryString);
		parcel.writeInt(this.rank);
		parcel.writeLong(this.timestamp);
	}

	public static final Parcelable.Creator<SearchData> CREATOR = new SearchDataCreator(); 
	
}

/*
 * Holds one Medline citation as a map from each CitationField to its text. The map is filled from
 * a searchdb or viewcit URL, a caret-separated settings string, a JSON object or a Parcel.
 * serialize and the (String, long) constructor are inverses: fields are written in
 * CitationField.values() order, joined by ^, with % and ^ escaped and null written as the text
 * null. writeToParcel and the Parcel constructor likewise both use that enum order followed by the
 * timestamp, so the two must change together. The PMID is used as the favorites key and as the
 * identifier.
 */
package com.quanetix.android.ubapl.medline;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A medline citation.
 *
 */
public class Citation extends MedlineDBSavable implements Parcelable {

	/**
	 * Only the no-argument constructor sets this to true; every other constructor leaves it false.
	 */
	private boolean loaded = false;
	/**
	 * Set only by the (String, boolean) constructor; hasRawParams reports whether it is non-null.
	 */
	private String rawParams = null;
	
	/**
	 * Fields absent from the source are simply missing, so getters return null for them.
	 */
	private HashMap<CitationField, String> fields = new HashMap<CitationField, String>(); 

	/**
	 * Creates an empty {@link Citation} that is marked as loaded.
	 * 
	 */ 
	public Citation() {
		loaded = true;
	}
	
	public Citation(int pmid_, String t) {
		fields.put(CitationField.PMID, "" + pmid_);
		fields.put(CitationField.TITLE, t);
	}
	
	/**
	 * From searchdb url 
	 * 
	 * @param url
	 * @throws ParseException
	 */
	public Citation(String url) throws ParseException {

		boolean foundParams = false;
		if (url.matches("searchdb://medline.*") || url.startsWith("viewcit://")) {
			Uri uri = Uri.parse(url);
			String params = uri.getQuery();
			StringTokenizer st = new StringTokenizer(params == null ? "" : params, "&");
			while (st.hasMoreTokens()) {
			
				String param = st.nextToken();
				StringTokenizer st2 = new StringTokenizer(param, "=");
				// A pair such as a=b=c gives three tokens and is skipped, as is a bare name with
				// no value.
				if (st2.countTokens() == 2) {
					
					String paramName = st2.nextToken();
					
					if (paramName.equalsIgnoreCase("id") || paramName.equalsIgnoreCase("pmid")) {
						this.fields.put(CitationField.PMID, st2.nextToken());
						foundParams = true;
					} else if (paramName.equalsIgnoreCase(CitationField.TITLE.name())) {
						this.fields.put(CitationField.TITLE, st2.nextToken());
						foundParams = true;
					}
				}
			}
			
		}
		//Last try!  Use the last path segment as the PMID
		if (!foundParams) {
			int i = url.lastIndexOf('/') + 1;
			
			if (i != -1) {
				String id = url.substring(i);
				this.fields.put(CitationField.PMID, id);
				foundParams = true;
			}
			
		}
		
		if (!foundParams) {
			throw new ParseException("could not construct Citation from url: " + url, 0);
		}
		
	}
	
	/**
	 * From string serialization used for user settings store 
	 * 
	 * @param paramList
	 * @param timestamp
	 */
	public Citation(String paramList, long timestamp) {
		// parseParams throws IllegalArgumentException when the field count does not match, so no
		// object is built from a malformed string.
		parseParams(paramList);
		this.timestamp = timestamp;
	}

	/**
	 * Create Citation object from raw parameters.  
	 * 
	 * @param jsonString
	 */
	public Citation(String jsonString, boolean rawParams_) {
		this.rawParams = jsonString;
	}
	
	/**
	 * From JSONObject  
	 * @param jo
	 */
	public Citation(JSONObject jo) {
		
		// Each key is the field's toString(); a key missing from the JSON leaves that field unset
		// instead of failing the whole object.
		for (CitationField cf : CitationField.values()) {
			
			try {
				fields.put(cf, jo.getString(cf.toString()));
			} catch (JSONException jsonie) {
				//field missing from the JSON, skip it
			}
		}
	}

	public Citation(Parcel in) {

		// Reads one string per CitationField in enum order and then the timestamp, exactly as
		// writeToParcel writes them.
		for (CitationField n : CitationField.values()) {
			fields.put(n, in.readString());
		}
		this.timestamp = in.readLong();
	}
	
	private void parseParams(String paramList) {
		
		// The -1 limit keeps trailing empty strings, so an empty last field still counts toward
		// the expected number of fields.
		String[] st = paramList.split("\\^", -1);
		
		int tokenCount = CitationField.values().length;
		if (tokenCount != st.length) {
			
			throw new IllegalArgumentException("Citation.parseParamString(): wrong number of parameters: " + st.length 
					+ ", should be: " + tokenCount);
		}
		
		int i = 0;
		// Because of the null marker, a field whose real text is null also comes back as null. %5E
		// is replaced before %25, so an escaped %255E comes back as the text %5E and not as ^.
		for (String token : st) {
			// a missing field is kept as the text null; ^ and % in a field as %5E and %25
			fields.put(CitationField.values()[i++], token.equals("null") ? null : token.replace("%5E", "^").replace("%25", "%"));
		}
	}
	
	public static boolean isCitationUrl(String url) {
		// A URL is treated as a citation link if it uses the viewcit scheme or contains /capi/
		// anywhere.
		return  (url.startsWith("viewcit://") || url.contains("/capi/"));
	}
	
	public boolean isSaved(Context c) {
		// Looks up this citation in the favorites store by its PMID.
		return FavoritesStore.getInstance(c).isFavorite(getPmid(), true);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		// A missing field is written as a null string so that every field keeps its place in the
		// sequence.
		for (CitationField n : CitationField.values()) {
			dest.writeString(fields.get(n));
		}
		
		dest.writeLong(this.timestamp);
	}

	public String getSource() {
		return fields.get(CitationField.SOURCE);
	}	
	
	public String getTitle() {
		return fields.get(CitationField.TITLE);
	}
	
	public boolean isLoaded() {
		return loaded;
	}

	public boolean hasRawParams() {
		return rawParams != null;
	}

	public String getPmid() {
		return fields.get(CitationField.PMID);
	}
	
	public String getAuthors() {
		return fields.get(CitationField.AUTHORS);
	}

	public boolean hasAbstract() {
		return getAbstract() != null;
	}
	
	public String getAbstract() {
		return fields.get(CitationField.ABSTRACT);
	}
	
	public boolean hasFullText() {
		return fields.get(CitationField.FULLTEXT) != null;
	}
	
	public FullTextArticle getFullText() throws JSONException {
		FullTextArticle fta = null;
		String s = fields.get(CitationField.FULLTEXT);
		if (s != null) {
			// FULLTEXT holds a JSON array, and only its first object is used; a non-array or an
			// empty array throws JSONException.
			JSONArray ja = new JSONArray(s);
			JSONObject jo = ja.getJSONObject(0);
			fta = new FullTextArticle(jo);	
		}
		return fta;
	}

	public String getPubType() {
		return fields.get(CitationField.PUBTYPE);
	}
	
	@Override
	public FavoriteAction getType() {
		return FavoriteAction.citation;
	}

	@Override
	public String getKey() {
		return getPmid();
	}

	@Override
	public String serialize() {
		String s = "";
		for (CitationField n : CitationField.values()) {
			String v = fields.get(n);
			// % is escaped before ^ so the %5E produced here is not escaped again; with three
			// fields a^b, null and 5% the result is a%5Eb^null^5%25.
			s+= (v == null ? "null" : v.replace("%", "%25").replace("^", "%5E")) + "^";
		}
		// Removes the trailing separator added after the last field.
		return s.substring(0, s.length() - "^".length());
	}

	@Override
	public int getRank() {
		return -1; 
	}

	@Override
	public String getDisplayTitle() {
		String s = fields.get(CitationField.TITLE);
		if (s == null || s.length() == 0) {
			// With no title, PMID 123 displays as PMID: 123.
			s = "PMID: " + fields.get(CitationField.PMID); 
		}
		return s;
	}

	public String getIdentifier() {
		return getKey();
		
	}
		
	public static final Parcelable.Creator<Citation> CREATOR = new CitationCreator();
}

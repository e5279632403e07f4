package com.quanetix.android.ubapl.medline;

import org.json.JSONObject;

/**
 * The first full text entry of a citation's FULLTEXT array.
 */
public class FullTextArticle {

	private String type;

	public FullTextArticle(JSONObject jo) {
		type = jo.optString("TYPE");
	}

	public String getType() {
		return type;
	}
}

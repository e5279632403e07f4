/*
 * Tree node pairing a section title with a page string. Nodes are built empty and filled through
 * initChildren and addChild, or from JSON, where "h" lists children with "t" titles and "p" pages,
 * or from a Parcel. getFlatSections turns the tree into a depth-first list with levels.
 */
package com.quanetix.android.ubapl.record;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndexRecordSection implements Parcelable {
	public String title = null;
	public String page = null;
	/**
	 * Set only on the copies flatten makes, and it is not parceled.
	 */
	public int level = 0;
	private ArrayList children = null;
	
	public IndexRecordSection() {}
	
	public IndexRecordSection(String t, String p) {
		title = t;
		page = p;
	};
	
	public IndexRecordSection(Parcel in) {
		title = in.readString();
		page = in.readString();
		// A null array stands for a node without a children list, matching how writeToParcel
		// writes it.
		Parcelable[] parcels = in.readParcelableArray(IndexRecordSection.class.getClassLoader());
		if (parcels != null) {
			children = new ArrayList();
			for (Parcelable c : parcels) {
				children.add((IndexRecordSection)c);
			}
		}
	}
	
	public IndexRecordSection(final JSONObject jo) {
		if (jo != null) {
			JSONArray ja = jo.optJSONArray("h");
			parseChildren(ja);
		}
	}
	
	/**
	 * Recurses through nested "h" arrays; optString yields an empty string for a missing key, and
	 * a JSONException keeps the children parsed before it.
	 */
	private ArrayList parseChildren(final JSONArray ja) {
		if (ja != null) {

			try {
				children = new ArrayList();
				int children_len = ja.length();
				for (int c = 0; c < children_len; ++c) {
					
					final JSONObject jo = ja.getJSONObject(c);
					final IndexRecordSection is = new IndexRecordSection();
					is.title = jo.optString("t");
					is.page = jo.optString("p");
					is.children = is.parseChildren(jo.optJSONArray("h"));
					
					children.add(is);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return children;
	}
	
	private ArrayList flatten(int depth) {
		ArrayList flatList = new ArrayList();
		// Nodes with no title or the text "null" are left out, but their children are still
		// visited.
		if (title != null && title.length() > 0 && !title.equals("null")) {
			IndexRecordSection rec2 = new IndexRecordSection();
			rec2.title = title;
			rec2.page = page;
			rec2.level = depth; 
			flatList.add(rec2);
		}
		
		if (children != null) {
			for (Object section : children) {
				IndexRecordSection rec = (IndexRecordSection)section;
				flatList.addAll(rec.flatten(depth + 1));
			}
		}
		
		return flatList;
	}
	
	public void addChild(IndexRecordSection child) {
		// Ignored until initChildren, JSON or a Parcel has created the list.
		if (children != null)
			children.add(child);
	}
	
	public IndexRecordSection getChild(int index) {
		IndexRecordSection child = null;
		if (children != null)
			child = (IndexRecordSection)children.get(index);
		
		return child;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	public ArrayList getFlatSections(){
		// Starting at -1 gives the root's children level 0 and their children level 1.
		return flatten(-1); 
	}

	public void initChildren() {
		children = new ArrayList();
	}
	
	public int childCount() {
		return children != null ? children.size() : 0;
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(title);
		out.writeString(page);
		
		IndexRecordSection[] parcels = children == null ? null : new IndexRecordSection[children.size()];
		for (int i = 0, len = parcels == null ? 0 : parcels.length; i < len; ++i)
			parcels[i] = (IndexRecordSection)children.get(i);
		out.writeParcelableArray(parcels, 0);
	}
	
	public static final Parcelable.Creator CREATOR = new IndexRecordSectionCreator();
}

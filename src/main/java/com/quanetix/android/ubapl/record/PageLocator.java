/*
 * Parses and builds locators of the form code-toc-page, with integer code and toc and a dotted
 * page string; every constructor builds that text and hands it to parse. appendAnchor reuses the
 * parsed page to choose an HTML fragment.
 */
package com.quanetix.android.ubapl.record;

public class PageLocator {

	private int code;
	private int toc;
	private String page;
	
	public PageLocator(String url) { parse(url); }
	public PageLocator(int code, String page) { 
		this.parse(code + "-" + page);
	}
	public PageLocator(int code, int toc, String page) { 
		this.parse(code + "-" + toc + "-" + page);
	}
	public PageLocator(int code) { this.parse("" + code); }
	public PageLocator(int code, int toc) { this.parse("" + code + "-" + toc); }
	
	/**
	 * Leading letters and colons are dropped, so "ap:12-3-4.1" gives code 12, toc 3, page "4.1";
	 * parts after the third are ignored, so a page must not contain a hyphen.
	 */
	private void parse(String l) {
		// Strip a leading prefix of letters and colons, then split into code-toc-page
		while (l.length() > 0 && (Character.isLetter(l.charAt(0)) || l.charAt(0) == ':')) {
			l = l.substring(1);
		}
		code = 0;
		toc = 0;
		page = "0";
		String[] parts = l.trim().split("-");
		if (parts.length == 1) {
			code = parseCode(parts[0]);
			toc = 0;
			page = "0";
		} else if (parts.length == 2) {
			code = parseCode(parts[0]);
			toc = 0;
			page = parts[1];
		} else if (parts.length > 2) {
			code = parseCode(parts[0]);
			toc = parseIntOrDefault(parts[1], 0);
			page = parts[2];
		}
	}
			
	
	/**
	 * A non-numeric code becomes -1, whereas a non-numeric toc falls back to 0.
	 */
	private int parseCode(String s) {
		return parseIntOrDefault(s, -1);
	}
	
	private int parseIntOrDefault(String s, int defaultValue) {
		int n = defaultValue;
		try {
			n = Integer.parseInt(s);
		} catch (NumberFormatException nfe) {
			// Ignored
		}
		return n;
	}
	public int getToc() { return toc; }
	public int getCode() { return code; }
	public String getPage() { return page; }	
	/**
	 * Uses the integer before the first dot, so page "12.3" gives 12; a non-numeric page gives 0.
	 */
	public int getPageNumber() {
		int i = page.indexOf('.');
		if (i != -1) {
			return parseIntOrDefault(page.substring(0, i), 0);
		} else {
			return parseIntOrDefault(page, 0);
		}
	}
	public String toKeyString() {
		return code + "-" + toc + "-" + page;
	}	
	@Override
	public String toString() {
		return toKeyString();
	}

	/**
	 * A non-negative anchorPage replaces any #page fragment. A negative one keeps an existing
	 * fragment; otherwise the anchor is "page" plus the page key, and dotted segments are dropped
	 * until currentContent has an id starting with it, e.g. page3.4.1 becomes page3.4.
	 */
	public static String appendAnchor(String url, String currentContent, int anchorPage) {
		if (url.contains("#page")) {
			if (anchorPage < 0) {
				return url;
			} else {
				url = url.substring(0, url.indexOf("#page"));		
			}
		}
		if (anchorPage >= 0) {
			url += "#page" + anchorPage;
		} else {
			PageLocator destinationPageLocator = new PageLocator(url);
			String anchorName = "page" + destinationPageLocator.getPage();
			if (currentContent != null) {
				while (!currentContent.contains("id=\"" + anchorName)) {
					int dot = anchorName.lastIndexOf('.');
					if (dot == -1) break;
					anchorName = anchorName.substring(0, dot);
				}
			}
			url += "#" + anchorName;
		}
		return url;
	}


}

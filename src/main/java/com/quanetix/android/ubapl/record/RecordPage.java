/*
 * Turns one record's stored bytes into displayable HTML. The constructor decompresses the data and
 * then runs a fixed chain of string rewrites, and getContent returns the result. Stray '<'
 * characters are escaped before any tags are generated, palm-only sections are stripped, and
 * shorthand tags are expanded to HTML. Image references are then resolved through ContentTemplate
 * into cached image URIs. convertShortTags and loadInlineImages are public and static, so they can
 * also run outside this pipeline.
 */
package com.quanetix.android.ubapl.record;

import android.content.Context;
import android.util.Log;

import com.quanetix.android.ubapl.cache.CachedImage;
import com.quanetix.android.ubapl.cache.ResourceImage;
import com.quanetix.android.ubapl.data.ContentTemplate;
import com.quanetix.android.ubapl.utility.Decompressor;

public class RecordPage {

	private String content = "";
	private boolean hasTable = false;
	
	/**
	 * A null data array yields a fixed message instead of HTML. Escaping runs before newlines
	 * become <br/>, so the generated tags are not escaped. convertShortTags must run before
	 * convertImageLinks because it produces the <a href="img: links that convertImageLinks
	 * resolves.
	 */
	public RecordPage(Context context, int code, String name, String title, int page, byte[] data, boolean pubDbMode) {
		hasTable = false;
		if (data == null) {
			content = "Problem with data";
		} else {
			// Handle decompression
			Decompressor decompressor = Decompressor.create(context, data, page, pubDbMode);
			content = decompressor.decompress(context, data, page, 6);
			content = escapeStrayLessThan(content);
			content = removePalmTags(content);
			content = content.replace("\n", "<br/>");
			content = decompressor.cleanup(content);
			if (content.indexOf("<table") != -1) {
				hasTable = true;
			}
			// Handle shorthand
			content = convertListTags(content);
			content = convertShortTags(content);
			// Handle images
			content = loadInlineImages(context, content);
			content = convertImageLinks(context, content);
		}
	}

	/**
	 * Converts <t> tags into list items.
	 */
	private String convertListTags(String content) {
		int length = content.length();
		int p = content.indexOf("<t>");
		int from = 0;
		StringBuffer sb = new StringBuffer(content.length());
		while (p != -1) {
			sb.append(content.substring(from, p));
			// With too little text after the tag, the tag and the rest of the page are copied
			// unchanged.
			if (p + 5 >= length) {
				from = p;
				break;
			}
			if (content.charAt(p + 3) == '&') {
				int e = content.indexOf(';', p + 3);
				if (e > p + 3 + 7 || e == -1) {
					from = p + 3;
					sb.append("<ul><li class=\"rescontent\">");
				} else {
					from = p + 3;
					sb.append("<ul><li class=\"hang\">");
					String hang = content.substring(from, e);
					sb.append(hang);
					from = e;
				}
			} else {
				if (content.charAt(p + 3) == '\u2022' || content.charAt(p + 3) == '\u2013') {
					from = p + 4;
					sb.append("<ul><li class=\"hang\">");
					String hang = content.substring(p + 3, from);
					sb.append(hang);
				} else if (content.charAt(p + 3) == '<') {
					// An image directly after the tag is copied whole, so it lands inside the list
					// item.
					int pImage = content.indexOf("<img src=", p + 3);
					if (pImage == p + 3) {
						int pEnd = content.indexOf("/>", p + 3);
						from = pEnd + 3;
						sb.append("<ul><li class=\"rescontent\">");
						sb.append(content.substring(p + 3, pEnd + 2));
					} else {
						from = p + 3;					
						sb.append("<ul><li class=\"rescontent\">");
					}
				} else {
					from = p + 3;					
					sb.append("<ul><li class=\"rescontent\">");
				}			
			}
			p = content.indexOf("<t>", from);
		}
		sb.append(content.substring(from));
		content = sb.toString().replace("</t>", "</li></ul>");	
		return content;
	}
	/**
	 * Drops every <palm>...</palm> block together with its content; an unclosed <palm> drops the
	 * rest of the page. <ppc> tags are removed but their content is kept.
	 */
	private String removePalmTags(String content) {
		int p = content.indexOf("<palm>");
		int from = 0;
		StringBuffer sb = new StringBuffer(content.length());
		while (p != -1) {
			sb.append(content.substring(from, p));
			from = p;
			int p2 = content.indexOf("</palm>", p);
			from = p2 == -1 ? content.length() : p2 + 7;
			p = content.indexOf("<palm>", from);
		}
		sb.append(content.substring(from));
		content = sb.toString().replace("<ppc>", "").replace("</ppc>", "");	
		return content;
	}
	/**
	 * Replaces each '<' that cannot start a tag with &lt;. A '<' is kept only when a '>' comes
	 * before the next '<' and the following character is '/' or at or above 'A'. So "a < b" and
	 * "x<5>" are escaped, while "<I>" and "<br>" are kept. Reading the character at p + 1 stays in
	 * bounds because that branch requires a later '>'.
	 */
	private String escapeStrayLessThan(String content) {
		int p = content.indexOf('<');
		StringBuffer sb = new StringBuffer(content);
		while (p != -1) {
			int nextClose = sb.indexOf(">", p + 1);
			int nextLt = sb.indexOf("<", p + 1);
			if ((nextClose == -1 && nextLt == -1) || (nextLt != -1 && (nextClose == -1 || nextLt < nextClose))) {
				// Escape it since there is no close tag directly after it.
				sb.setCharAt(p, '&');
				sb.insert(p + 1, "lt;");
				// After the insert, p points at the '&', so this search finds the next '<' in the
				// shifted buffer.
				p = sb.indexOf("<", p);
			} else {
				// See if it is a special tag (these have uppercase).
				if (sb.charAt(p + 1) < 'A' && sb.charAt(p + 1) != '/') {
					// Escape it since there is no close tag directly after it.
					sb.setCharAt(p, '&');
					sb.insert(p + 1, "lt;");
					p = sb.indexOf("<", p);
				} else {
					// Must be a tag, so skip to nextClose
					p = sb.indexOf("<", nextClose);
				}
			}
		}
		return sb.toString();
	}
			
	/**
	 * The app: form must be replaced before the general <a l=" form; otherwise it would become
	 * ap:app: instead of an img: link.
	 */
	public static String convertShortTags(String content) {
		String s = content.replace("<s>", "<sub>");
		s = s.replace("<I>", "<b><i>");
		s = s.replace("</I>", "</i></b>");
		s = s.replace("</s>", "</sub>");
		s = s.replace("<S>", "<sup>");
		s = s.replace("</S>", "</sup>");
		s = s.replace("<a l=\"app:", "<a href=\"img:");
		s = s.replace("<a l=\"", "<a href=\"ap:");
		s = s.replace("<col c=", "<font color=");
		s = s.replace("</col>", "</font>");
		return s;
	}
	/**
	 * If the image loads, the opening <a> tag is kept and the link body becomes an <img> with the
	 * cached URI. If loading fails, fallback HTML from ContentTemplate replaces the whole link. An
	 * href that does not split into three parts, or whose format part is not an integer, leaves
	 * the link as it was, apart from single quotes becoming double quotes.
	 */
	private String convertImageLinks(Context context, String content) {
		try {
			int from = 0;
			String tag = "<a href=\"img:";
			int n = tag.length();
			int p = 0;
			StringBuilder sb = new StringBuilder();
			do {
				p = content.indexOf(tag, from);
				if (p != -1) {
					sb.append(content.substring(from, p));
					// Swapping one quote character for another keeps the length, so from = p +
					// contentToParse.length() stays aligned with the original content.
					String contentToParse = content.substring(p, content.indexOf("</a>", p + n) + "</a>".length()).replace('\'', '"');
					try { 
						int i = contentToParse.indexOf('"') + 1; 
						int j = contentToParse.indexOf('"', i); 
						String href = contentToParse.substring(i, j);
						String[] parts = ResourceImage.trimLastPart(href);
						if (parts != null && parts.length == 3) {
							StringBuilder failureMessage = new StringBuilder();
							String pathPrefix = parts[0];
							String imageFormat = parts[1];
							String imageName = parts[2];
							int formatCode = Integer.parseInt(imageFormat);
							ContentTemplate template = ContentTemplate.load(context, formatCode);
							CachedImage image = template.loadImage(context, pathPrefix, imageFormat, imageName, failureMessage);
							if (image == null) {
								String failureHtml = ContentTemplate.buildFallback(parts, failureMessage);
								sb.append(failureHtml);
							} else {
								String firstPart = contentToParse.substring(0, contentToParse.indexOf('>') + 1);
								sb.append(firstPart + "<img src=\"" + image.getUri(context) + "\"></a>");							
							}
						} else {
							sb.append(contentToParse);
						}
					} catch (IndexOutOfBoundsException ioobe) { 
						Log.e("ub", "RecordPage.convertImageLinks: " + ioobe);
						sb.append(contentToParse);
					} catch (NumberFormatException nfe) {
						Log.e("ub", "RecordPage.convertImageLinks: " + nfe);
						sb.append(contentToParse);
					}
					from = p + contentToParse.length();
				}
			} while (p != -1);
			sb.append(content.substring(from));
			content = sb.toString();
		} catch (IndexOutOfBoundsException ioobe) { Log.e("ub", "RecordPage.convertImageLinks: " + ioobe); }
		return content;
	}
	/**
	 * Works like convertImageLinks for each <img ...> tag, but on success only the quoted value
	 * after src is replaced with the cached URI, so the tag's other attributes are kept.
	 */
	public static String loadInlineImages(Context context, String content) {
		try {
			int from = 0;
			String tag = "<img";
			int n = tag.length();
			int p = 0;
			StringBuilder sb = new StringBuilder();
			do {
				p = content.indexOf(tag, from);
				if (p != -1) {
					sb.append(content.substring(from, p));
					String contentToParse = content.substring(p, content.indexOf('>', p + n) + 1).replace('\'', '"');
					try { 
						int pos = contentToParse.indexOf("src");
						int i = contentToParse.indexOf('"', pos) + 1; 
						int j = contentToParse.indexOf('"', i); 
						String imagePath = contentToParse.substring(i, j);
						String[] parts = ResourceImage.trimLastPart(imagePath);
						if (parts != null && parts.length == 3) {
							StringBuilder failureMessage = new StringBuilder();
							String pathPrefix = parts[0];
							String imageFormat = parts[1];
							String imageName = parts[2];
							int formatCode = Integer.parseInt(imageFormat);
							ContentTemplate template = ContentTemplate.load(context, formatCode);
							CachedImage image = template.loadImage(context, pathPrefix, imageFormat, imageName, failureMessage);
							if (image == null) {
								String failureHtml = ContentTemplate.buildFallback(parts, failureMessage);
								sb.append(failureHtml);
							} else {
								sb.append(contentToParse.substring(0, i));
								sb.append(image.getUri(context));
								sb.append(contentToParse.substring(j));
							}
						} else {
							sb.append(contentToParse);
						}
					} catch (IndexOutOfBoundsException ioobe) { 
						sb.append(contentToParse);
						Log.e("ub", "RecordPage.loadInlineImages: " + ioobe);
					} catch (NumberFormatException nfe) {
						Log.e("ub", "RecordPage.loadInlineImages: " + nfe);
					}
					from = p + contentToParse.length();
				}
			} while (p != -1);
			sb.append(content.substring(from));
			content = sb.toString();
		} catch (IndexOutOfBoundsException ioobe) { Log.e("ub", "RecordPage.loadInlineImages: " + ioobe); }
		return content;
	}

	public String getContent() { return content; }
	
}

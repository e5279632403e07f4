/*
 * Represents one article record whose raw bytes split into a header and a body. The header begins
 * with a count and a table of 4-byte page offsets followed by a compressed table of contents, and
 * the body holds the page text. loadData fetches the bytes from Record, splits them and decodes
 * the contents into title2, title, hasPages and the sections tree; loadContent, getSection,
 * loadSearchMatch and isPageBased each call loadData first while loadState is not_loaded.
 * loadContent then turns pages into an HTML document kept in html. Where the superclass supplies a
 * sqlRecord, content, sections and HTML come from it instead.
 */
package com.quanetix.android.ubapl.record;

import android.content.Context;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.quanetix.android.ubapl.R;
import com.quanetix.android.ubapl.UBActivity;
import com.quanetix.android.ubapl.category.CategoryManager;
import com.quanetix.android.ubapl.category.ContentCategory;
import com.quanetix.android.ubapl.data.ContentEntry;
import com.quanetix.android.ubapl.data.ResourceLoader2;
import com.quanetix.android.ubapl.utility.DecodeResult;
import com.quanetix.android.ubapl.utility.Decompressor;
import com.quanetix.android.ubapl.utility.NetHelper;
import com.quanetix.android.ubapl.utility.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class IndexRecord extends Record {
	/**
	 * Read from bytes 4 to 7 of the article piece, which are also the first offset entry, so page
	 * 0 starts at body index 0.
	 */
	protected int recordHeaderSize;
	protected int bodySize;
	protected byte[] recordHeader = null;
	protected byte[] body = null;
	/**
	 * Page part of the locator; empty means page 0.
	 */
	public String sectionId = "";
	private String title2 = null;
	/**
	 * Root whose children are the decoded section titles in order; null until decodeSections finds
	 * a section list.
	 */
	private IndexRecordSection sections = null;
	/**
	 * Set when the section list starts with "$$"; such records show one page at a time.
	 */
	private boolean hasPages = false;
	private String html = null;
	private ArrayList titles = null;
	private boolean flagged = false;
	
	/**
	 * searched makes loadSearchMatch run the search once and then reuse hasMatch.
	 */
	private boolean searched = false;
	private boolean hasMatch = false;
	
	public IndexRecord(PageLocator loc, ContentCategory cat) {
		super(loc.getCode(), cat);
		sectionId = loc.getPage();
	}
	
	public IndexRecord(PageLocator loc, ContentCategory cat, String text, long offset) {
		super(loc.getCode(), cat, text, offset);
		sectionId = loc.getPage();
	}
	
	/**
	 * Reads after the superclass fields in the order writeToParcel writes them: sectionId, then
	 * flagged as 1 or 0.
	 */
	public IndexRecord(Parcel in) {
		super(in);
		sectionId = in.readString();
		flagged = (in.readInt() == 1);
	}

	
	/**
	 * Starts from the category's "default" resource, or else from the value of its first "CDR"
	 * entry; returns null when neither exists.
	 */
	public static IndexRecord fromCategory(Context ctx, ContentCategory cat) {
		IndexRecord result = null;
		String catFirst = cat.getResource(ctx, "default");
		if (catFirst != null) {
			PageLocator firstLoc = new PageLocator(catFirst);
			result = new IndexRecord(firstLoc, cat);
		}
		else {
			String catName = cat.getName();
			ResourceLoader2 contentLoader = ResourceLoader2.getInstance(ctx);
			ContentEntry firstEntry = contentLoader.findEntry(ctx, catName, "CDR");
			if (firstEntry != null) {
				PageLocator firstLoc = new PageLocator(firstEntry.getValue());
				result = new IndexRecord(firstLoc, cat);
			}
		}
			
		return result;
	}
	
	/**
	 * For id 42, an empty section gives "ap:42" and section "3" gives "ap:42-3".
	 */
	public static String buildUrl(int id, String section) {
		if (section.length() == 0)
			return "ap:" + id;
		return "ap:" + id + "-" + section;
	}
	
	
	//read all the "LCC" entries and find the one whose id range covers this record's id
	private String findSectionTitle(Context ctx) {
		String result = null;
		ArrayList list = new ArrayList();
		ResourceLoader2 resourceLoader2 = ResourceLoader2.getInstance(ctx);
		resourceLoader2.getEntries(ctx, "LCC", null, list);
		for (Object o : list) {
			ContentEntry ce = (ContentEntry)o;
			String extra = ce.getExtra();
			// Only the first comma field is tested, as an inclusive range: extra "100-200,x"
			// matches ids 100 to 200. Entries whose bounds do not parse are skipped, and the first
			// match wins.
			if (extra != null && extra.length() > 1) {
				String[] pipes = extra.split(",");
				int dash = -1;
				int pipesLen = pipes.length;
				if (pipesLen > 0)
					 dash = pipes[0].indexOf("-");
				if (dash != -1) {//is a dash present?
					String pipe = pipes[0].trim();
					String[] pages = pipe.split("-");
					String lower = pages[0];
					String upper = pages[1];
					int iLower;
					int iUpper;
					try {
						iLower = Integer.parseInt(lower);
						iUpper = Integer.parseInt(upper);
					}
					catch (NumberFormatException e) {
						continue;
					}
					if (iLower <= id && id <= iUpper) {
						result = ce.getValue();
						break;
					}
				}
			}
		}
		
		return result;
	}
	
	private DecodeResult decodeSections(Context ctx) {
		DecodeResult result = DecodeResult.SUCCESS;
		byte[] hdr;
		int[] pos;
		int tocSize;
		int tocBase;
		Decompressor decomp;
		String decompedTocText;
		
		hdr = recordHeader;
		pos = new int[1];
		pos[0] = 0;
		// The first four header bytes give the number of 4-byte offset entries, and the compressed
		// table of contents follows them, so 3 entries put it at byte 16.
		tocSize = NetHelper.bytesToInt(hdr[pos[0]++], hdr[pos[0]++], hdr[pos[0]++], hdr[pos[0]++]);
		tocBase = 4 + tocSize * 4;
		decomp = Decompressor.create(ctx, recordHeader, tocBase, true);
		decompedTocText = decomp.decompress(ctx, recordHeader, tocBase, 5);

		// The decompressor marks failure with an "$Error$" prefix and reports the cause through
		// getResult.
		if (decompedTocText.startsWith("$Error$")) {
			Log.e("ub", "Decompressor error: " + decomp.getResult());
			result = decomp.getResult();
		}
		else {
			// Newlines become pipes so both act as field separators: field 1 is title2 and field 4
			// is the section list. With fewer than five fields the result is NOT_ENOUGH_PIPES.
			decompedTocText = decompedTocText.replace('\n', '|');
			String[] decompedSections = StringUtil.split(decompedTocText, "|");
			title2 = decompedSections[1];
			if (decompedSections.length > 4) {
				String firstSection = decompedSections[4];
				if (firstSection.startsWith("$$")) {
					hasPages = true;
					firstSection = firstSection.substring(2);
				}
				sections = new IndexRecordSection();
				sections.initChildren();
				// Titles are split on newline, pipe or dash, so a caret stands for a literal dash
				// and is turned back here; a run of leading dashes is stripped.
				String[] parts = firstSection.split("[\n|-]");
				for (int i = 0; i < parts.length; ++i) {
					String s = parts[i];
					if (s.length() > 0) {
						s = s.replace('^', '-');
						if (s.startsWith("---"))
							s = s.replaceFirst("-*", "");
					
						// The page string is the index among all parts, empty ones included, so
						// parts A, empty, B give children with pages "0" and "2" at positions 0
						// and 1.
						sections.addChild(new IndexRecordSection(s, "" + i));
					}
				}
				
			}
			else {
				result = DecodeResult.NOT_ENOUGH_PIPES;
			}
		}	
		
		// For a page-based record opened at a later page, the record title becomes that page's
		// section title, looked up by position.
		if (result == DecodeResult.SUCCESS && hasPages) {
			//figure out this title
			if (sectionId.length() > 0) { //if is empty, we have 0 page, which is first
				PageLocator loc = new PageLocator(id, sectionId);
				title = sections.getChild(loc.getPageNumber()).title;
			}
		}
		
		return result;
	}

	public void setFlagged(boolean flag) {
		flagged = flag;
	}
	
	//for all sections, give each section a <a name="page<i>"/>
	public LoadState loadContent(Context ctx, int pageIndex, String css, boolean includeTitle) {
		
		// Splits and decodes the raw bytes on first use.
		if (loadState == LoadState.not_loaded)
			loadData(ctx);
		
		LoadState ls = LoadState.load_failure;
		if (sqlRecord != null) {
			ls = sqlRecord.loadContent(ctx);
		}
		else if (loadState == LoadState.load_failure) {
			html = findSectionTitle(ctx);
			if (html == null) {
				html = "<html>" + ctx.getString(R.string.no_info_msg_1) + "</html>";
				CategoryManager catman = CategoryManager.getInstance(ctx);
				catman.onMissingContent(super.category);
			}
		}
		
		else {
			int pageNumber = new PageLocator(id, sectionId).getPageNumber();
			RecordPage pageContent;
			StringBuffer sb = new StringBuffer(2048);
			sb.append("<div class=\"title\"><div>" + title + "</div></div>");
			
			if (hasPages) {
				// Page-based records show only the current page, whose offset entry sits at 4 + 4
				// × page, so page 2 reads bytes 12 to 15. Offsets count from the start of the
				// article piece, so subtracting the header size gives the position in body.
				int iPos = sectionId.length() == 0 ? 4 : pageNumber * 4 + 4;
				int pagePos = NetHelper.bytesToInt(recordHeader[iPos++], recordHeader[iPos++], recordHeader[iPos++], recordHeader[iPos++]);
				int iRawPos = pagePos - recordHeaderSize;

				sb.append("<div class=\"pb\">");
				pageContent = new RecordPage(ctx, id, title2, title, iRawPos, body, true);
				sb.append("<p>" + pageContent.getContent() + "</p>");
				sb.append("</div>");
			}
			else if (pageIndex != -1) {
				// A single requested page, with its section heading only when includeTitle is set.
				int iPos = pageIndex * 4 + 4;
				int pagePos = NetHelper.bytesToInt(recordHeader[iPos++], recordHeader[iPos++], recordHeader[iPos++], recordHeader[iPos++]);
				int iRawPos = pagePos - recordHeaderSize;
				if (includeTitle) {
					sb.append("<div class=\"p\">");
					sb.append("<h2 class=\"h\"><div class=\"d\">");
					IndexRecordSection curSection = sections.getChild(pageIndex);
					sb.append(curSection.title);
					sb.append("</div></h2>");
					sb.append("<div class=\"pb\">");
					pageContent = new RecordPage(ctx, id, title2, title, iRawPos, body, true);
					sb.append("<p>" + pageContent.getContent() + "</p>");
					sb.append("</div>");
					sb.append("</div>");
				}
				else {
					sb.append("<div class=\"pb\">");
					pageContent = new RecordPage(ctx, id, title2, title, iRawPos, body, true);
					sb.append("<p>" + pageContent.getContent() + "</p>");
					sb.append("</div>");
				}
			}
			else if (sections != null) {
				
				// Every section is rendered in order, each under an anchor named page<i> and its
				// heading, with offset entry i giving where its text starts.
				int childCount = sections.childCount();
				for (int i = 0; i < childCount; ++i) {
					int iPos = i * 4 + 4;
					int pagePos = NetHelper.bytesToInt(recordHeader[iPos++], recordHeader[iPos++], recordHeader[iPos++], recordHeader[iPos++]);
					int iRawPos = pagePos - recordHeaderSize;
					
					sb.append("<div class=\"p\">");
					sb.append("<a name=\"page" + i + "\" id=\"page" + i + "\"></a>");
					sb.append("<h2 class=\"h\"><div class=\"d\">");
					IndexRecordSection curSection = sections.getChild(i);
					sb.append(curSection.title);
					sb.append("</div></h2>");
					sb.append("<div class=\"pb\">");
				
					pageContent = new RecordPage(ctx, id, title2, title, iRawPos, body, true);
					sb.append("<p>" + pageContent.getContent() + "</p>");
					sb.append("</div></div>");
				}
			}

			// The stylesheet and the caller's css go in the head; the note scripts are added only
			// when UBActivity.isNotifSupported() is true.
			html =  "<html>" +
                    "<head>" +
                    "<link REL=StyleSheet href=\"file:///android_asset/rec_style.css\" type=\"text/css\">" +
                    "<style>" + css + "</style>"+
                    (UBActivity.isNotifSupported() ? "<script src='file:///android_asset/notes.js' type='text/javascript'>" +
								"</script><script src='file:///android_asset/notes_an.js' type='text/javascript'>" +
								"</script><script src='file:///android_asset/jquery-1.11.0.min.js' type='text/javascript'>" +
								"</script>"
                            : "") +
                    "</head>" +
                    "<body><div class=\"s\">" + sb + "</div></body></html>";


			ls = LoadState.load_success;
		}
		
		return ls;
	}
	
	@Override
	public LoadState loadContent(Context ctx) {
		// All sections, no extra css and no per-page heading.
		return loadContent(ctx, -1, null, false);
	}

    @Override
    public void exportContent(Context context) {
        // Writes the current HTML to content.html in the external storage root using the platform
        // default charset. Nothing is written when there is no HTML, and I/O errors are only
        // printed.
        File f = new File(Environment.getExternalStorageDirectory(), "content.html");
        if (getHtml() == null) return;
        try{
            f.createNewFile();
            FileOutputStream fos = new FileOutputStream(f);
            try {
                fos.write(getHtml().getBytes());
            } finally {
                // Closed in finally so a failed write still releases the file.
                fos.close();
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
	protected byte[] loadData(Context ctx) {
		final byte buf[] = super.loadData(ctx);
		if (buf != null) {
            int recSize;
			try {
				recSize = buf.length;
				Log.i("ub", "IndexRecord.initialize, len: " + recSize);
                int[] ar = new int[2];
				// parseRecordData leaves the start of the article piece in ar[0] and the article
				// count in ar[1].
				parseRecordData(buf, null, null, null, null, ar);
                int pos = ar[0];
                int numArticles = ar[1];
                Log.i("ub", "IndexRecord.initialize, pos: " + pos);
                Log.i("ub", "IndexRecord.initialize, numArticles: " + numArticles);
				//if we have more than one record, we can't handle that at this point
				if (numArticles == 1 && (recSize - pos) > 9 && (recSize - pos) < 64001) {
					// Only pieces of 10 to 64000 bytes are split. For example, a 5000-byte buffer
					// with the piece at 200 gives 4800 bytes, and a header size of 1000 leaves a
					// 3800-byte body.
					int pieceLen = recSize - pos;
					Log.i("ub", "IndexRecord.initialize, totalSize: " + pieceLen);
					recordHeaderSize = NetHelper.bytesToInt(buf[pos + 4], buf[pos + 5], buf[pos + 6], buf[pos + 7]);
					Log.i("ub", "IndexRecord.initialize, recHeaderSize: " + recordHeaderSize);
					// A header larger than the piece clears the buffers without marking failure; a
					// negative size passes this test and is caught below as
					// NegativeArraySizeException.
					if (recordHeaderSize <= pieceLen) {
						recordHeader = new byte[recordHeaderSize];
						Log.i("ub", "IndexRecord.initialize, copy1");
						System.arraycopy(buf, pos, recordHeader, 0, recordHeaderSize);
						Log.i("ub", "IndexRecord.initialize, copy1 done");
						
						bodySize = pieceLen - recordHeaderSize;
						body = new byte[bodySize];
						Log.i("ub", "IndexRecord.initialize, copy2");
						System.arraycopy(buf, pos + recordHeaderSize, body, 0, bodySize);
						Log.i("ub", "IndexRecord.initialize, copy2 done");
						// A decode failure discards both buffers and marks the record
						// load_failure, so later calls do not decode again.
						DecodeResult result = decodeSections(ctx);
						if (result != DecodeResult.SUCCESS) {
							body = null;
							recordHeader = null;
							loadState = LoadState.load_failure;
							return null;
						}
						
					}
					else {
						body = null;
						recordHeader = null;
					}
				}
			}
			catch (ArrayIndexOutOfBoundsException e) {
				Log.e("ub", "IndexRecord:initialize(): " + e);
				body = null;
				recordHeader = null;
				loadState = LoadState.load_failure;
				return null;
			}
			catch (NegativeArraySizeException e) {
				Log.e("ub", "IndexRecord:initialize(): " + e);
				body = null;
				recordHeader = null;
				loadState = LoadState.load_failure;
				return null;
			}
		}
		
		// The raw buffer is returned even when it was not split.
		return buf;
	}
	
	
	public IndexRecordSection getSection(Context ctx) {
		IndexRecordSection result = null;
		
		if (loadState == LoadState.not_loaded) {
			loadData(ctx);
		}
		
		// Page-based records return null, and a sqlRecord supplies its own sections.
		if (loadState != LoadState.load_failure) {
			if (sqlRecord != null)
				result = sqlRecord.getSections();
			
			else if (!hasPages) { // may have sections, or no sections, but perhaps not a big page
				result = sections;
			}
		}
		
		return result;
	}
	
	public boolean loadSearchMatch(Context ctx) {
		boolean result = false;
		
		if (loadState == LoadState.not_loaded)
			loadData(ctx);
		
		if (loadState != LoadState.load_failure) {
			// Page-based records report no match; otherwise the search runs once and its result is
			// cached in hasMatch.
			if (!hasPages) { // may have sections, or no sections, but perhaps not a big page
				if (!searched) {
					RecordSearcher recordSearcher = RecordSearcher.getInstance(ctx);
					ArrayList response = new ArrayList();
					hasMatch = recordSearcher.search(id, response, true, ctx, category.getName());
					searched = true;
				}
				result = hasMatch;
			}
		}
		
		return result;
	}
	
	public boolean loadTitles(Context ctx) {
		boolean result = false;
		// Searches only after loadSearchMatch found a match and before titles are filled; an empty
		// result resets titles to null, so a later call searches again.
		if (hasMatch && titles == null) {
			//do search to fill out titles
			titles = new ArrayList();
			RecordSearcher recordSearcher = RecordSearcher.getInstance(ctx);
			recordSearcher.search(id, titles, false, ctx, category.getName());
			if (titles.size() == 0)
				titles = null;
			else
				result = true;
		}
		return result;
	}
	
	public boolean isPageBased(Context ctx) {
		if (loadState == LoadState.not_loaded)
			loadData(ctx);
		
		if (loadState == LoadState.load_failure)
			return false;

		return hasPages;
	}
	
	/* page based records are only equal if they are selecting the same article and page
	 * otherwise, use the normal definition of equality for an indexrecord
	 */
	@Override
	public boolean isSameRecord(Record rec) {
		boolean result = false;
		// Records of any other class never match, and sectionId is compared null-safely.
		if (rec instanceof IndexRecord) {
			IndexRecord other = (IndexRecord)rec;
			if (hasPages)
				result = super.isSameRecord(other) && (sectionId == null ? other.sectionId == null : sectionId.equals(other.sectionId));
			else
				result = super.isSameRecord(other);
		}
		return result;
	}
	
	@Override
	public String getUrl() {
		return buildUrl(id, sectionId);
	}
	
	public String getSearchUrl() {
		return PageLocator.appendAnchor(getUrl(), null, -1);
	}
	
	public int getPageIndex() {
		return new PageLocator(id, sectionId).getPageNumber();
	}
	
	public ArrayList getTitles() {
		return titles;
	}
	
	@Override
	public String getHtml() {
		// A sqlRecord's HTML takes precedence over the HTML built here.
		return sqlRecord != null ? sqlRecord.getHtml() : html;
	}
	
	public LoadState loadSection(Context ctx, String css) {
		PageLocator loc = new PageLocator(id, sectionId);
		// Renders just the current page with its heading.
		return loadContent(ctx, loc.getPageNumber(), css, true);
	}

	@Override
	public String toString() {
		return super.toString() + " section:" + sectionId;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// The order here must match the Parcel constructor.
		dest.writeString(sectionId);
		dest.writeInt(flagged ? 1 : 0);
	}
	
	public static final Parcelable.Creator CREATOR = new IndexRecordCreator();
}

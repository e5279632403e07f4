package com.quanetix.android.ubapl.notes;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A note the user keeps on a topic: one note per topic of a book.
 */
public class Note {
	private int code;
	private String catName;
	private String title;
	private String text = "";
	private NoteColor color = NoteColor.pink;
	private long time = 0;

	public Note(int code, String catName, String title) {
		this.code = code;
		this.catName = catName;
		this.title = title;
	}

	private static SimpleDateFormat getDateFormat() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		return dateFormat;
	}

	/**
	 * Builds a note from its server form:
	 * {"type":"FTD","code":..,"catname":..,"title":..,"text":..,"color":..,"date":"yyyy-MM-dd HH:mm:ss"}
	 */
	public static Note fromJson(JSONObject json) throws JSONException, ParseException {
		Note note = new Note(json.getInt("code"), json.getString("catname"), json.optString("title"));
		note.text = json.optString("text");
		note.color = NoteColor.valueOf(json.optString("color", NoteColor.pink.name()));
		note.time = getDateFormat().parse(json.getString("date")).getTime();
		return note;
	}

	/**
	 * The note as it is sent to the server (same form as fromJson reads).
	 */
	public String getID() {
		JSONObject json = new JSONObject();
		try {
			json.put("type", "FTD");
			json.put("code", code);
			json.put("catname", catName);
			json.put("title", title);
			json.put("text", text);
			json.put("color", color.name());
			json.put("date", getDateFormat().format(new Date(time)));
		} catch (JSONException e) {
		}
		return json.toString();
	}

	public int getCode() {
		return code;
	}

	public String getCatName() {
		return catName;
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public NoteColor getColor() {
		return color;
	}

	public void setColor(NoteColor color) {
		this.color = color;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}

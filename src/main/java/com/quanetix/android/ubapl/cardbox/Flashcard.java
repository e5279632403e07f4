/*
 * Reads flashcards from a deck database and turns their stored content into strings ready to show.
 * The cursor constructor fills in only the ids and title; loadFlashcard then fetches the question
 * and answer through loadData, which reads one flashcards_data row and converts it by its mime
 * type. For HTML, loadData calls resolveImageRefs, which calls loadData again for each fcdid:
 * reference, so images embedded in HTML are inlined. loadFlashcardsForDeck builds cards without
 * any content, and createBlank gives a card marked only as blank.
 */
package com.quanetix.android.ubapl.cardbox;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class Flashcard {

	private int id;
	private int deckId;
	private String title;
	private String question;
	/**
	 * Stays empty unless loadFlashcard sets it from the mime type of the question's data row.
	 */
	private String questionType = "";
	private int questionId;
	private String answer;
	private String answerType = "";
	private int answerId;
	/**
	 * Stays null for cards that have no application/ub-note row, or that never went through
	 * loadFlashcard.
	 */
	private String note = null;
	private String comment = "";
	
	// indicates an empty flashcard
	private boolean blank = false;

	// these should not be called from external classes
	private Flashcard() {
		// Every other field keeps its default value, so callers should check isBlank before
		// reading content.
		blank = true;
	}

	/**
	 * Reads only five columns; the question and answer hold data row ids, and their text stays
	 * null until setQuestion and setAnswer are called.
	 */
	public Flashcard(Cursor f) {
		id = f.getInt(f.getColumnIndexOrThrow("id"));
		deckId = f.getInt(f.getColumnIndexOrThrow("deck_id"));
		title = f.getString(f.getColumnIndexOrThrow("title"));
		questionId = f.getInt(f.getColumnIndexOrThrow("question"));
		answerId = f.getInt(f.getColumnIndexOrThrow("answer"));
	}

	/**
	 * Reformats linked UBs as used in flashcards to be compatible with UB loading capability.
	 */
	private String resolveLink(String link) {
		// With an "l:" prefix, the text after the next colon gets "ap:" put in front. For example,
		// "l:12:xyz" becomes "12:xyz", then "xyz", then "ap:xyz". Without a colon, indexOf gives
		// -1, so the whole remainder is kept.
		StringBuffer sb = new StringBuffer();
		// if role link
		if (link.startsWith("l:")) {
			link = link.substring(2);
			String _rl = link.substring(link.indexOf(":") + 1);
			// trim the decks URI
			link = (_rl != null ? "ap:" + _rl : null);
			if (link != null) sb.append(link);
		}
		// as is link
		else sb.append(link);

		return sb.toString();
	}

	private String loadData(SQLiteDatabase mDB, int dataId, StringBuffer mime) {

		String data = null;
		try {
			// Only the first matching row is used; the type is appended to mime even when it
			// matches none of the branches below, and in that case data stays null.
			Cursor card = mDB.query("flashcards_data", new String[] {"id", "flashcard_id", "type", "data"}, "id=\"" + dataId + "\"", null, null, null, null);
			if (card != null && card.getCount() > 0) {
				card.moveToFirst();
				String type = card.getString(card.getColumnIndexOrThrow("type"));
				if (mime != null) mime.append(type);
				byte[] _blob;
				if (type.equals("application/ub-link")) {
					_blob = card.getBlob(card.getColumnIndexOrThrow("data"));
					String _link = new String(_blob);
					data = resolveLink(_link);
				} else if (type.equals("text/plain")) {
					_blob = card.getBlob(card.getColumnIndexOrThrow("data"));
					data = new String(_blob);
				} else if (type.equals("image/jpeg")) {
					_blob = card.getBlob(card.getColumnIndexOrThrow("data"));
					try {
												// Base64 output is ASCII, so the image becomes an
												// inline data URI inside an img tag.
												data = "<img src=\"data:image/jpeg;base64," + (new String(android.util.Base64.encode(_blob, android.util.Base64.NO_WRAP), "ASCII")) + "\" />";
					} catch (UnsupportedEncodingException e) {
						Log.e("ub", "FlashCard.loadData " + e.toString());
						data = null;
					}
				} else if (type.equals("text/html")) {
					_blob = card.getBlob(card.getColumnIndexOrThrow("data"));
					// The HTML may contain fcdid: references to other data rows, which are
					// expanded recursively.
					data = resolveImageRefs(new String(_blob), mDB);
				}
			}
			if (card != null) card.close();
		} catch (SQLException e) {
			Log.e("ub", "FlashCard.loadData exception on query" + e.toString());
		}
		return data;
	}

	private String resolveImageRefs(String html, SQLiteDatabase mDB) {
		int start = 0;
		String fclr;
		String loadhtml = html;
		String rp;
		int tag_start = 0;
		int ind;
		int tag_end = 0;
		loadhtml = html;
		//recursive cases
		while (start != -1) {
			//search for rel-img tag (if exists)
			start = loadhtml.indexOf("fcdid:", tag_start);
			// The reference counts as an image only if "img" appears somewhere after the last '<'
			// before it; otherwise searching continues after the "fcdid:" marker.
			if (start != -1) {
				//make sure it is within img tag tag
				tag_start = loadhtml.substring(0,start).lastIndexOf('<');
				if (tag_start != -1 && loadhtml.indexOf("img", tag_start) != -1) {
					//rel-img tag exists
					//close parse tag and and replace with next query
					ind = loadhtml.indexOf("\"", start+6);
					tag_end = loadhtml.indexOf(">", start+6);
					rp = "";
					// The id is the text between "fcdid:" and the next quote. For <img
					// src="fcdid:7" />, it is "7", and everything from the '<' to the '>' is
					// replaced by data row 7.
					if (ind != -1) rp = loadData(mDB, Integer.parseInt(loadhtml.substring(start+6,ind)),null);
					else rp = "";

					if (tag_end != -1) fclr = loadhtml.substring(tag_end+1);
					else fclr = "";
					// The next search starts at tag_start, which is where the inserted content
					// begins, so references inside that content are also resolved.
					loadhtml = loadhtml.substring(0,tag_start) + rp;
					loadhtml = loadhtml + fclr;
				}
				else tag_start = start + 6;
			}
		}
		return loadhtml;
	}

	// returns a Cursor object of all the flashcards that belong to the given deck
	public static Cursor queryFlashcards(SQLiteDatabase mDB, int deck_id) {
		return mDB.query("flashcards", new String[] {"*"}, "deck_id=\"" + deck_id + "\"", null, null, null, null);
	}

	public static HashMap loadFlashcardsForDeck(SQLiteDatabase mDB, int deckId) {
		// Cards are keyed by their id and hold no content yet. After an SQLException, whatever
		// cards were added so far are returned, which may be an empty map.
		HashMap<Integer, Flashcard> fcs = new HashMap<Integer, Flashcard>();
		try {
			Cursor curFlashcards = queryFlashcards(mDB, deckId);
			if (curFlashcards != null) {
				int count = curFlashcards.getCount();
				curFlashcards.moveToFirst();
				Flashcard card;
				for (int i = 0; i < count; i++) {
					card = new Flashcard(curFlashcards);
					fcs.put(card.getId(), card);
					curFlashcards.moveToNext();
				}
				curFlashcards.close();
			}
		} catch (SQLException e) {
			Log.e("ub", "Exception on query" + e.toString()); // post to system's event log
		}
		return fcs;
	}

	public static Flashcard loadFlashcard(SQLiteDatabase mDB, int id) {

		Flashcard f;
		Cursor card = null;
		try {
			card = mDB.query("flashcards", new String[] {"*"}, "id=\"" + id + "\"", null, null, null, null);
			if (card != null && card.getCount() > 0) {
				card.moveToFirst();
				f = new Flashcard(card);
				// A new buffer is used for each load so that the question type and the answer type
				// are not joined together.
				StringBuffer mime = new StringBuffer();
				f.setQuestion(f.loadData(mDB, f.getQuestionId(), mime));
				f.setQuestionType(mime.toString());
				mime = new StringBuffer();
				f.setAnswer(f.loadData(mDB, f.getAnswerId(), mime));
				f.setAnswerType(mime.toString());
				f.setNote(f.loadNote(mDB));
				return f;
			}
		} catch (SQLException e) {
			Log.e("ub", "Exception on query" + e.toString());
		} finally {
			// Runs on the return path too, so the cursor is closed whether a card is returned, no
			// row matches, or the query fails.
			if (card != null) card.close();
		}
		return null;
	}

	public static Flashcard createBlank() {
		return new Flashcard();
	}

	private String loadNote(SQLiteDatabase mDB) {
		String _note = null;
		try {
			// Finds the note by the card's own id and not by a data id, and only the first
			// matching row is read.
			Cursor card = mDB.query("flashcards_data", new String[] {"data"}, "flashcard_id=\"" + getId() + "\" AND type=\"application/ub-note\"", null, null, null, null);
			if (card != null && card.getCount() > 0) {
				card.moveToFirst();
				byte[] _blob;
				_blob = card.getBlob(card.getColumnIndexOrThrow("data"));
				_note = new String(_blob);
			}
			if (card != null) card.close();
		} catch (SQLException e) {
			Log.e("ub", "FlashCard.loadNote exception on query" + e.toString());
		}
		return _note;
	}

	public void setQuestionType(String questionType) {
		this.questionType = questionType;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public void setAnswerType(String answerType) {
		this.answerType = answerType;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public int getQuestionId() {
		return this.questionId;
	}

	public int getAnswerId() {
		return this.answerId;
	}

	public String getQuestion() {
		return this.question;
	}

	public String getQuestionType() {
		return this.questionType;
	}

	public String getAnswer() {
		return this.answer;
	}

	public String getAnswerType() {
		return this.answerType;
	}

	public String getNote() {
		return this.note;
	}

	public boolean isBlank() {
		return blank;
	}

	public int getId() {
		return id;
	}

	/**
	 * @param question the question to set
	 */
	public void setQuestion(String question) {
		this.question = question;
	}
}

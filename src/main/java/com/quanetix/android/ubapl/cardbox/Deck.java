package com.quanetix.android.ubapl.cardbox;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.quanetix.android.ubapl.UBActivity;
import com.quanetix.android.ubapl.category.GraspCategory;

import java.io.File;
import java.util.HashMap;
import java.util.Vector;

/**
 * One row of the "decks" table in a category's database file. The flashcards are read only when
 * they are first asked for.
 */
public class Deck {

	// the deck id
	private int id;
	// the name of the deck
	private String name;
	// the deck's description
	private String description;
	// total amount of compartments set up for this deck
	private int compartmentCount;
	// the deck's creation date
	private String date;
	// creator and 'created' flag
	private String creator;
	private boolean created;
	// holds the percentage of the score (ie for 2 flashcards out of 3 correct the score would be '66.7')
	float score = 0;
	// the deck's flashcards
	private HashMap flashcards;
	// context, used to open the deck db
	private Context context;

	private GraspCategory category;

	/**
	 * A deck constructor.
	 * @param c context
	 * @param curDeck a cursor for the current deck query
	 * @param category a GraspCategory that the deck belongs to
	 */
	public Deck(Context c, Cursor curDeck, GraspCategory category) {

		score = 0;
		id = curDeck.getInt(curDeck.getColumnIndexOrThrow("id"));
		name = curDeck.getString(curDeck.getColumnIndexOrThrow("name"));
		description = curDeck.getString(curDeck.getColumnIndexOrThrow("description"));
		compartmentCount = curDeck.getInt(curDeck.getColumnIndexOrThrow("num_compartments"));
		date = curDeck.getString(curDeck.getColumnIndexOrThrow("date"));
		// Optional column. If it is absent, getColumnIndexOrThrow throws, and creator stays null,
		// which getCreator reports as "Unknown creator".
		try {
			creator = curDeck.getString(curDeck.getColumnIndexOrThrow("deck_creator"));
		} catch (Exception e) {
			// not important
			creator = null;
		}
		// Optional column. Only a stored 1 counts as created; any other value or a missing column
		// gives false.
		try {
			int cval = curDeck.getInt(curDeck.getColumnIndexOrThrow("created"));
			created = (cval == 1? true : false);
		} catch (Exception e) {
			// not important
			created = false;
		}
		context = c;
		this.category = category;
	}

	// loads a single deck by id, including its score; returns null if it cannot be found
	public static Deck loadDeck(UBActivity ubact, GraspCategory category, int deckId) {
		SQLiteDatabase db = openDeckDatabase(ubact, category.getName());
		if (db == null) return null;

		// open cardbox db to get the deck score
		SQLiteDatabase cb_db = CardBox.openCardBox(ubact);
		Cursor curDeck = null;
		try {
			curDeck = db.query("decks", new String[] {"*"}, "id=" + deckId, null, null, null, null);
			if (curDeck != null && curDeck.getCount() > 0) {
				curDeck.moveToFirst();
				Deck d = new Deck(ubact, curDeck, category);
				// The score goes through text and back. The "###.#" pattern keeps one decimal, so
				// 2 of 3 correct becomes "66.7", parsed as 66.7f.
				d.setScore(Float.parseFloat(new CardBox(ubact, category).getFormattedProgress(cb_db, d.getId(), "###.#")));
				return d;
			}
		} catch (SQLException e) {
			Log.e("ub", "Exception on query" + e.toString());
		} finally {
			// This runs on every path, including the return of d, so all three handles are closed
			// before the method exits.
			if (curDeck != null) curDeck.close();
			cb_db.close();
			db.close();
		}
		return null;
	}

	// returns the ids of all decks in the db, each mapped to itself
	public static HashMap loadDeckIds(SQLiteDatabase db) {
		// Each id maps to itself, so the map serves as a set of ids. Duplicate ids collapse into
		// one entry.
		HashMap decks = new HashMap();
		Cursor curDecks = null;
		try {
			curDecks = db.query("decks", new String[] {"id"}, null, null, null, null, null);
		} catch (SQLiteException e) {
			Log.e("ub", "getAllDeckIDsFromDB(): " + e.toString()); // post to system's event log
		}
		if (curDecks != null) {
			final int count = curDecks.getCount();
			// With zero rows, count is 0 and the loop never reads the cursor.
			curDecks.moveToFirst();
			Integer intId;
			for (int i = 0; i < count; i++) {
				intId = curDecks.getInt(curDecks.getColumnIndexOrThrow("id"));
				decks.put(intId, intId);
				curDecks.moveToNext();
			}
			curDecks.close();
		}
		return decks;
	}

	/**
	 * Adds to the caller's map and vector without clearing them. The vector keeps query order and
	 * the map is keyed by id, so a repeated id overwrites the earlier Deck. The score database is
	 * opened only when the deck query succeeded.
	 */
	public static void loadAllDecks(UBActivity ubact, GraspCategory category, HashMap decks, Vector deckSortVect) {
		SQLiteDatabase db = openDeckDatabase(ubact, category.getName());
		if (db != null) {
			Cursor curDecks = null;
			try {
				curDecks = db.query("decks", new String[] {"*"}, null, null, null, null, null);
			} catch (SQLiteException e) {
				Log.e("ub", "getAllDecksFromDB(): " + e.toString()); // post to system's event log
			}
			if (curDecks != null) {
				CardBox cardbox = new CardBox(ubact, category);
				final int count = curDecks.getCount();
				curDecks.moveToFirst();
				Deck d;
				int deckid;

				// open cardbox db to get individual deck scores
				SQLiteDatabase cb_db = CardBox.openCardBox(ubact);
				for (int i = 0; i < count; i++) {
					// calculate score percentage and assign to curDeck object
					d = new Deck(ubact, curDecks, category);
					d.setScore(Float.parseFloat(cardbox.getFormattedProgress(cb_db, d.getId(), "###.#")));
					deckid = d.getId();
					decks.put(deckid, d);
					deckSortVect.add(deckid);
					curDecks.moveToNext();
				}
				curDecks.close();
				cb_db.close();
			}
			db.close();
		}
	}
	
	// opens a grasp deck db file and returns the database object
	public static SQLiteDatabase openDeckDatabase(Context c, String category) {
		SQLiteDatabase db = null;
		// The category name is appended to the base data directory with no separator in between.
		File f = new File(UBActivity.getBaseDataDir(c) + category + ".db");
		
		try {
			// Read-only. On failure this returns null, and every caller here checks for null
			// before using it.
			db = SQLiteDatabase.openDatabase(f.getPath(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {
			Log.e("ub", "Deck.getDB: " + e);
		}
		return db;
	}
	
	public int getId() {
		return id;
	}

	public int getCompartmentCount() {
		return compartmentCount;
	}
	
	public String getCreator() {
		if (creator == null) return ("Unknown creator");
		return creator;
	}
	
	public boolean isCreated() {
		return created;
	}
	
	public float getScore() {
		return score;
	}

	public HashMap getFlashcards() {
		// Loaded on the first call and reused after that. If the database cannot be opened,
		// flashcards stays null.
		if (flashcards == null) loadFlashcards();
		return flashcards;
    }

	public int getFlashcardCount() {
		return getFlashcards().size();
	}

	/**
	 * Loads the deck's flashcards into the corresponding class variable.
	 */
	public void loadFlashcards() {
		SQLiteDatabase mDB = openDeckDatabase(context, category.getName());
		if (mDB != null) {
			flashcards = Flashcard.loadFlashcardsForDeck(mDB, id);
			mDB.close();
		}
	}

	public String getDescription() {
		return description;
	}

	public String getName() {
		return name;
	}

	/**
	 * @param score the score to set
	 */
	public void setScore(float score) {
		this.score = score;
	}

    @Override
	public String toString() {
		// For example "3|Verbs|66.7%".
		return id + "|" + name + "|" + score + "%";
	}
}

/*
 * Keeps a per-deck box of flashcards in cardbox.db under the app's base data directory. Each row
 * of the cardboxes table places one card of one deck in a numbered compartment at an order
 * position, and the single-column sort_order table stores a card sort setting. getNextCard runs
 * one study step: it moves the card just answered forward one compartment, or back to compartment
 * 0 if the answer was wrong. It then compares actual compartment counts with ideal sizes that grow
 * by halving steps toward the last compartment, tops up compartment 0 from the deck when no
 * compartment is full, and returns the lowest-positioned card of the chosen compartment. Cards are
 * read from the category's deck database, which is opened and closed around each use, while public
 * entry points open the cardbox database and pass it down to the private helpers.
 * reconcileWithDeck brings the box back in line after decks, compartment counts or cards change.
 */
package com.quanetix.android.ubapl.cardbox;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.quanetix.android.ubapl.UBActivity;
import com.quanetix.android.ubapl.adapters.CardSortOrder;
import com.quanetix.android.ubapl.adapters.CategoryAdapter;
import com.quanetix.android.ubapl.category.Category;
import com.quanetix.android.ubapl.category.GraspCategory;

import java.io.File;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;

public class CardBox {

	/**
	 * Used as the Context for opening both the cardbox database and the category's deck database.
	 */
	private UBActivity activity;
	/**
	 * Its name selects which deck database Deck.openDeckDatabase opens.
	 */
	private GraspCategory category;

    public CardBox(UBActivity a, GraspCategory c) {
        activity = a;
        category = c;
    }

    //-------------------------------------------------------------------

    private Flashcard getCardAtPosition(SQLiteDatabase cardbox_database, int deckid, int compartment, int position) {
        // Looks up the card id stored at one deck/compartment/position slot, then loads that card
        // from the category's deck database and closes that database. Returns null when the slot
        // is empty, when the deck database cannot be opened, or when an exception is caught and
        // logged.
        Flashcard flashcard = null;
        try {
            Cursor cursor = cardbox_database.query("cardboxes", new String[] {"flashcard_id"},
                    "deck_id=\"" + deckid + "\" AND compartment=\"" + compartment + "\" AND position=\"" + position + "\"",
                    null, null, null, null);
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                int flashcard_id = cursor.getInt(0);
                SQLiteDatabase deck_database = Deck.openDeckDatabase(activity, category.getName());
                if (deck_database == null) {
                    return null;
                }
                flashcard = Flashcard.loadFlashcard(deck_database, flashcard_id);
                deck_database.close();
            } else {
                flashcard = null;
            }
            cursor.close();
        } catch (Exception e) {
            Log.e("ub", "getCardAtPosition: " + e + " " + deckid + " " + compartment + " " + position);
        }

        return flashcard;
    }

    //--------------------------------------------------------------------

    public static void setSortOrder(Context context, CardSortOrder sort_order) {
        // The update has no where clause, so it rewrites sortorder in every row of sort_order with
        // the enum ordinal that getSortOrder maps back. SQL errors, such as a missing table before
        // openCardBox has run, are ignored.
        SQLiteDatabase cardbox_database = SQLiteDatabase.openOrCreateDatabase(new File(UBActivity.getBaseDataDir(context) + "cardbox.db"), null);
        try {
            ContentValues args = new ContentValues();
            args.put("sortorder", sort_order.ordinal());
            cardbox_database.update("sort_order", args, null, null);
        } catch (SQLException e) {
        } finally {
            cardbox_database.close();
        }
    }

    //--------------------------------------------------------------------

    private static void resetCardbox(SQLiteDatabase cardbox_database, int deckid) {
        try {
            // Removes every row of the deck from all compartments; the caller keeps ownership of
            // the open database and closes it.
            cardbox_database.delete("cardboxes", "deck_id=\"" + deckid + "\"", null);
        } catch (Exception e) {
            Log.e("ub", "CardBox.resetCardbox: " + e);
        }

    }
	
	//-----------------------------------------------------

	private void fillCompartmentFromDeck(SQLiteDatabase cardbox_database, int deckid, int compartment, int first_position,
                                         int current_compartment_size, int compartment_size) {
		SQLiteDatabase deck_database = null;
		// count is the shortfall to insert, and rows are appended after the compartment's current
		// last position: with a target of 8, a current size of 5 and a last position of 12, three
		// cards go in at positions 13, 14 and 15. A count of zero or less inserts nothing.
		int count = compartment_size - current_compartment_size;
		int next_position = first_position + 1;
		int n = 0;
		
		// Opened only to read the deck's card list; it is closed in the finally block, and nothing
		// is inserted if it cannot be opened.
		deck_database = Deck.openDeckDatabase(activity, category.getName());
		if (deck_database == null)  {
			return;
		}
		
		try {
			Cursor cursor = Flashcard.queryFlashcards(deck_database, deckid);
			cursor.moveToFirst();	

			// Walks the deck's cards in the order queryFlashcards returns. A card whose id already
			// has a cardboxes row in any deck or compartment is skipped without counting, so the
			// loop ends only after count new rows are inserted.
			while (n < count) {			
				Flashcard flashcard = new Flashcard(cursor);
				
				// if not already in the database, add it.
				Cursor cardbox_cursor = cardbox_database.query("cardboxes", new String[] {"flashcard_id"},
						"flashcard_id=\"" + flashcard.getId() + "\"", null, "compartment", null, null);
	        	cardbox_cursor.moveToFirst();
	        	if (cardbox_cursor.getCount() == 0) {
	        		ContentValues args = new ContentValues();
					args.put("deck_id", deckid);
					args.put("flashcard_id", flashcard.getId());
					args.put("compartment", compartment);
					args.put("position", next_position++);
					cardbox_database.insert("cardboxes", null, args);
					n += 1;
	        	}
	        	cardbox_cursor.close();
			    
			    cursor.moveToNext();
			}
			
			cursor.close();
		} catch (Exception e) {
			Log.e("ub", "CardBox.fillCompartmentFromDeck: " + e);
		} finally {
			deck_database.close();
		}
	}
		
	//-----------------------------------------------------------------------

	private void moveFlashCard(SQLiteDatabase cardbox_database, int deckid, int flashcard_id, int[][] compartment_positions, boolean correct) {
		try {
			// A correct answer moves the card to the end of the next compartment (or of the last one);
			// a wrong answer moves it to the end of the first compartment.
			int position = 0;
			int compartment = 0;
			// Reads the card's current compartment; if the card has no row for this deck, nothing
			// is updated.
			Cursor cursor = cardbox_database.query("cardboxes", new String[] {"compartment"},
					"deck_id=\"" + deckid + "\" AND flashcard_id=\"" + flashcard_id + "\"", null, "compartment", null, null);
			int count = cursor.getCount();
			cursor.moveToFirst();
			
			if (count > 0) {
				compartment = cursor.getInt(0);
				if (correct) {
					if (compartment == compartment_positions.length - 1) {
						// A card already in the last compartment stays there and goes after that
						// compartment's highest position.
						position = compartment_positions[compartment_positions.length - 1][1] + 1;
					} else {
						compartment = Math.min(compartment + 1, compartment_positions.length - 1); 
						// compartment_positions was read before the move, so the new position is
						// one past the target's highest position, or 1 if the target is empty. For
						// example, a card moving into a compartment 2 that holds positions 4 to 9
						// lands at position 10.
						position = compartment_positions[compartment][1] + 1;
					}
				} else {
					compartment = 0;
					// An empty compartment 0 gives position 1.
					position = compartment_positions[compartment][1] + 1;
				}
				
				
				ContentValues args = new ContentValues();
				args.put("compartment", compartment);
				args.put("position", position);
				cardbox_database.update("cardboxes", args, "deck_id=\"" + deckid + "\" AND flashcard_id=\"" + flashcard_id + "\"", null);
			}

			cursor.close();
			
		} catch (Exception e) {
			Log.e("ub", "CardBox.moveFlashCard: " + e);
		} 
		
	}
	
	//-------------------------------------------------------------------------------
    //  reconcile cardbox against any changes in the category decks.
 	
	public static void reconcileWithDeck(UBActivity activity, GraspCategory category) {
        // With no cardbox file there is nothing to reconcile, and returning here keeps
        // openOrCreateDatabase below from creating one.
        File cardbox_file = new File(UBActivity.getBaseDataDir(activity) + "cardbox.db");
        if (!cardbox_file.exists()) {return;}

        SQLiteDatabase deck_database = Deck.openDeckDatabase(activity, category.getName());
        if (deck_database == null) {
            return;
        }

        // Deck ids of this category, looked up with Integer keys and read back as Integer values
        // below.
        HashMap deck_ids;
        try {
            deck_ids = Deck.loadDeckIds(deck_database);
        } catch (SQLException e) {
            deck_database.close();
            return;
        }

        // the cardbox file also holds the decks of the other flashcard books
        HashMap other_deck_ids = new HashMap();
        // Only GraspCategory entries with a different name are opened; their deck id maps are
        // merged into other_deck_ids, and each database is closed right after.
        ArrayList<Category> categories = new ArrayList<Category>();
        CategoryAdapter.loadCategories(categories, activity);
        for (Category other : categories) {
            SQLiteDatabase other_database = other instanceof GraspCategory && !other.getName().equals(category.getName())
                    ? Deck.openDeckDatabase(activity, other.getName()) : null;
            if (other_database != null) {
                other_deck_ids.putAll(Deck.loadDeckIds(other_database));
                other_database.close();
            }
        }
		
		// Opened only after all deck id maps are loaded; the finally block closes both this and
		// the category's deck database.
		SQLiteDatabase cardbox_database = SQLiteDatabase.openOrCreateDatabase(cardbox_file, null);

		try {
			// Go through each cardbox and see if the cardbox deckid is still
			// in deck ids or in another book's.  If not, delete that cardbox and related flashcards.
	        Cursor cardbox_cursor = cardbox_database.query("cardboxes", new String[] {"deck_id"},
	        		null, null, "deck_id", null, null);

            // Grouping by deck_id yields one row per deck that has cards in the box.
            if (cardbox_cursor != null) {
    	        int count = cardbox_cursor.getCount();
    	        cardbox_cursor.moveToFirst();

    	        for (int idx = 0; idx < count; idx++) {
    	            int deckid = cardbox_cursor.getInt(0);
                    Integer okid = (Integer)deck_ids.get(new Integer(deckid));
                    if (okid == null) {
                        // A deck id found in neither map has all its rows removed; an id found
                        // only in another book's map is left untouched.
                        if (!other_deck_ids.containsKey(deckid)) resetCardbox(cardbox_database, deckid);
                    } else {
                        // okid comes from this category's map, so the deck is loaded from this
                        // category.
                        Deck deck = Deck.loadDeck(activity, category, okid.intValue());
                        int num_compartments = deck.getCompartmentCount();

                        //   1) cards in compartments beyond the deck's compartment count go into the last compartment.

                        ContentValues args = new ContentValues();
                        args.put("compartment", num_compartments - 1);
                        // With 4 compartments, rows in compartment 4 or higher are set to 3. Their
                        // positions are kept, so they can share position values with cards already
                        // in compartment 3.
                        cardbox_database.update("cardboxes", args, "deck_id=" + okid + " AND compartment>" + (num_compartments - 1), null);

                        
                        //   2) delete cards no longer in deck.
                        HashMap flashcard_ids = Flashcard.loadFlashcardsForDeck(deck_database, okid);
                        // flashcard_ids is read from this category's deck database and keyed by
                        // card id; any row of this deck whose id is absent from that map is
                        // deleted.
                        Cursor cards_cursor = cardbox_database.query("cardboxes", new String[] {"flashcard_id"},
                                "deck_id=\"" + okid + "\"", null, null, null, null);
                        int n = cards_cursor.getCount();
                        cards_cursor.moveToFirst();
                        for (int i = 0; i < n; i++) {
                            int id = cards_cursor.getInt(0);
                            Flashcard okcardid = (Flashcard)flashcard_ids.get(id);
                            if (okcardid == null) {
                                cardbox_database.delete("cardboxes", "deck_id=\"" + okid + "\"" +
                                        "AND flashcard_id=\"" + id + "\"", null);
                            }
                            cards_cursor.moveToNext();
                        }
                        cards_cursor.close();
                    }
                    cardbox_cursor.moveToNext();
    	        }

                cardbox_cursor.close();
            }

        } catch (SQLException e) {
            // An SQL error stops reconciliation where it is, and changes already made stay because
            // no transaction is used.
            Log.e("ub", e.toString());
        } finally {
    		cardbox_database.close();
            deck_database.close();
    	}
	}
	
	//-----------------------------------------------------------------

	private int[] getCompartmentSizes(SQLiteDatabase cardbox_database, int deckid, int num_compartments) {
		// Every compartment starts at 0, so compartments with no rows report an empty count.
		int[] current_compartment_sizes = new int[num_compartments];
		for (int i = 0; i < num_compartments; i++) {
			current_compartment_sizes[i] = 0;
		}
		
		try {
			Cursor cursor = cardbox_database.query("cardboxes", new String[]{"count(flashcard_id)", "compartment"},
					"deck_id=\"" + deckid + "\"", null, "compartment", null, null);
			int count = cursor.getCount();
			cursor.moveToFirst();
			for (int i = 0; i < count; i++) {
				// Counts are indexed by the stored compartment number. A number at or beyond
				// num_compartments throws; the exception is logged, and the counts read so far are
				// returned.
				current_compartment_sizes[cursor.getInt(1)] = cursor.getInt(0);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			Log.e("ub", "CardBox.getCurrentCompartmentSizes: " + e);
		}
		
		return current_compartment_sizes;
	}
	
	//-----------------------------------------------------------------

	public static SQLiteDatabase openCardBox(Context context) {
		SQLiteDatabase cardbox_database = SQLiteDatabase.openOrCreateDatabase(new File(UBActivity.getBaseDataDir(context) + "cardbox.db"), null);
		try {
			// One row per card in the box: deck id, card id, compartment number and order position
			// within the compartment.
			cardbox_database.execSQL("CREATE TABLE IF NOT EXISTS  cardboxes (deck_id INTEGER, flashcard_id INTEGER, compartment INTEGER, position INTEGER);");
		} catch (SQLException e) {

		}
        try {
            cardbox_database.execSQL("CREATE TABLE IF NOT EXISTS sort_order (sortorder INTEGER);");
            ContentValues cv = new ContentValues();
            cv.put("sortorder", CardSortOrder.deck_title.ordinal());
            // Seeds sort_order with the deck_title ordinal as the default setting.
            cardbox_database.insert("sort_order", null, cv);
        } catch (SQLException e) {

        }
        // The caller owns the returned database and must close it, as getNextCard, resetDeck and
        // getCompartmentCounts do.
        return cardbox_database;
	}

    public static CardSortOrder getSortOrder(Context context) {
        // Does not create the tables; if sort_order is missing, the query throws SQLException and
        // deck_title is returned. The first row's ordinal indexes CardSortOrder.values(), so
        // stored values depend on the enum's declaration order.
        SQLiteDatabase cardbox_database = SQLiteDatabase.openOrCreateDatabase(new File(UBActivity.getBaseDataDir(context) + "cardbox.db"), null);
        try {
            Cursor cursor = cardbox_database.query("sort_order", new String[]{"sortorder"},
                    null, null, null, null, null);
            cursor.moveToFirst();
            CardSortOrder sort_order = CardSortOrder.values()[cursor.getInt(0)];
            cursor.close();
            return sort_order;
        } catch (SQLException e) {

        } finally {
            cardbox_database.close();
        }

        return CardSortOrder.deck_title;
    }

	//-----------------------------------------------------------------------------------

	public int findNextCompartment(int[] compartment_sizes, int[] current_compartment_sizes) {
		// Returns the lowest compartment whose current count has reached its ideal size, or -1 if
		// none has. With ideal sizes {2, 5, 10} and counts {1, 5, 4}, the result is 1.
		int compartment = -1;
		for (int i = 0; i < compartment_sizes.length; i++) {
			if (current_compartment_sizes[i] >= compartment_sizes[i]) {
				compartment = i;
				break;
			}
		}

		return compartment;
	}

    /**
     * flash_card is the id of the card just answered, or 0 or less when there is none, and correct
     * says whether the answer was right. The cardbox database is opened once here and closed in
     * the finally block, and every helper below shares that connection.
     */
    public Flashcard getNextCard(Deck deck, int flash_card, boolean correct) {
        Flashcard flashcard = null;

    	int     deckid = deck.getId();
        int     number_compartments = deck.getCompartmentCount();
        int     flashcard_count     = deck.getFlashcardCount();
        
        Log.i("ub", "flashCardId: " + flash_card);

        // Compute the ideal compartment sizes for the deck.
    	int[]	compartment_sizes = null;
    	// the compartment sizes for the current flashcard sequence.
    	int[] 	current_compartment_sizes = null;
    	
    	// compartment sizes 2d array:  compartment_size[index] = {first, last}
    	// used to determine which compartment needs to get more cards among other things.
    	int[][]	compartment_positions = null;

        SQLiteDatabase cardbox_database = CardBox.openCardBox(activity);

        try {
            // Compute the ideal compartment sizes for the deck.
            // 1st compartment is the smallest, last compartment is the largest.
            compartment_sizes = computeCompartmentSizes(flashcard_count, number_compartments);
            current_compartment_sizes = getCompartmentSizes(cardbox_database, deckid, number_compartments);
            compartment_positions = getCompartmentPositions(cardbox_database, deckid, number_compartments);
            if (flash_card > 0) {
                moveFlashCard(cardbox_database, deckid, flash_card, compartment_positions, correct);
                // The moved card has a new compartment and position, so counts and positions are
                // read again before choosing.
                current_compartment_sizes = getCompartmentSizes(cardbox_database, deckid, number_compartments);
                compartment_positions = getCompartmentPositions(cardbox_database, deckid, number_compartments);
            }
            //------------
            // find the next cardbox to use.
            //--------------

            int compartment = findNextCompartment(compartment_sizes, current_compartment_sizes);
            if (compartment > -1) {
                // When the first full compartment is the last one, a blank card from
                // Flashcard.createBlank is returned instead of a deck card.
                if (compartment == (number_compartments - 1)) {
                    flashcard = Flashcard.createBlank();
                } else {
                    // Index 0 holds the compartment's lowest position; since cards are appended at
                    // the end, this is the card added earliest.
                    flashcard = getCardAtPosition(cardbox_database, deckid, compartment, compartment_positions[compartment][0]);
                }
            } else {
                // No compartment is full, so compartment 0 is topped up to its ideal size with
                // deck cards not yet in the box, and counts and positions are reread.
                fillCompartmentFromDeck(cardbox_database, deckid, 0, compartment_positions[0][1], current_compartment_sizes[0], compartment_sizes[0]);
                current_compartment_sizes = getCompartmentSizes(cardbox_database, deckid, number_compartments);
                compartment_positions = getCompartmentPositions(cardbox_database, deckid, number_compartments);
                compartment = findNextCompartment(compartment_sizes, current_compartment_sizes);
                if (compartment > -1) {
                    // Unlike the first pass, a full last compartment found here yields its first
                    // card, not a blank one.
                    flashcard = getCardAtPosition(cardbox_database, deckid, compartment, compartment_positions[compartment][0]);
                } else {
                    // Still nothing full: this falls back to the lowest non-empty compartment, or
                    // to compartment 0 at position 0 when every compartment is empty.
                    compartment = 0;
                    for (int i = 0; i < current_compartment_sizes.length; i++) {
                        if (current_compartment_sizes[i] > 0) {
                            compartment = i;
                            break;
                        }
                    }

                    flashcard = getCardAtPosition(cardbox_database, deckid, compartment, compartment_positions[compartment][0]);
                }
            }
        } finally {
        	cardbox_database.close();
        }

        return flashcard;
    }

    //--------------------------------------------------------------------------

    public String getFormattedProgress(SQLiteDatabase cardbox_database, int deck_id, String pattern) {
        // deck_info is {compartment count, card count} from getDeckInfo; a deck without cards
        // gives {0, 0}.
        int[] deck_info  = getDeckInfo(deck_id);
        int num_compartments = deck_info[0];
        int flashcard_count = deck_info[1];

        // Each card scores its compartment index, so the maximum is num_compartments - 1 per card.
        // With 3 compartments and 10 cards the maximum is 20, and counts {2, 3, 5} score 0 + 3 +
        // 10 = 13, or 65 percent.
        int max_score = (num_compartments - 1) * flashcard_count;
        int[] csizes = getCompartmentSizes(cardbox_database, deck_id, num_compartments);
        int num_correct = 0;
        for (int i = 0; i < csizes.length; i++) {
            num_correct += csizes[i] * i;
        }

        // A zero maximum, from no cards or a single compartment, yields 0 instead of dividing by
        // zero.
        double test = max_score == 0 ? 0 : ((num_correct / ( max_score * 1.0)) * 100.0);
        DecimalFormat formatter = new DecimalFormat(pattern);
        String s = formatter.format(test);

        double results = 0.0;

        try {
            // Formatting with the pattern and parsing back rounds the percentage, and the result
            // is then printed as a double: with pattern 0, 65.4 becomes "65.0". If parsing fails,
            // the trace is printed and "0.0" is returned.
            results = formatter.parse(s).doubleValue();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return(results + "");
    }

    //-------------------------------------------------------------------------
	
	public void resetDeck(int deckid) {
		// Opening through openCardBox makes sure the tables exist even on first use before the
		// deck's rows are deleted.
		SQLiteDatabase cardbox_database = CardBox.openCardBox(activity);
		resetCardbox(cardbox_database, deckid);
        cardbox_database.close();
	}
	
	//-------------------------------------------------------------------------

	public int[] getDeckInfo(int deckid) {
		// Opens and closes the category's deck database itself, and returns {0, 0} when it cannot
		// be opened.
		SQLiteDatabase deck_database = Deck.openDeckDatabase(activity, category.getName());		
		
		int[] info = {0, 0};
		if (deck_database != null) {
			try {
				// The join on flashcards.deck_id yields a row only for a deck that has at least
				// one card, so a deck without cards, or an unknown id, leaves {0, 0}.
				Cursor cursor = deck_database.query("decks, flashcards", new String[]{"decks.num_compartments", "count(flashcards.id)"},
						"decks.id=\"" + deckid + "\" AND flashcards.deck_id=decks.id", null, "flashcards.deck_id", null, null);
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					info[0] = cursor.getInt(0);
					info[1] = cursor.getInt(1);
				}
				cursor.close();
			} catch (Exception e) {
				Log.e("ub", "CardBox.getDeckInfo: " + e);
			} finally {
				deck_database.close();
			}
		}
		
		return info;
	}
	
	//-------------------------------------------------------------------------------------------------------
	
	public int[] getCompartmentCounts(Context context, int deckid, int num_compartments) {
		// Opens and closes its own cardbox connection; otherwise it yields the same
		// per-compartment counts as getCompartmentSizes, with zero for empty compartments.
		SQLiteDatabase cardbox_database = CardBox.openCardBox(activity);
	
		int[] count = new int[num_compartments];
		for (int i = 0; i < num_compartments; i++) count[i] = 0;
		
		try {
			Cursor cursor = cardbox_database.query("cardboxes", new String[]{"compartment", "count(compartment)"},
					"deck_id=\"" + deckid + "\"", null, "compartment", null, null);
			int num = cursor.getCount();
			cursor.moveToFirst();
			for (int i = 0; i < num; i++) {
				// A stored compartment number at or beyond num_compartments throws; the exception
				// is logged, and the counts read so far are returned.
				count[cursor.getInt(0)] = cursor.getInt(1);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			Log.e("ub", "CardBox.getCardBoxInfo: " + e);
		} finally {
			cardbox_database.close();
		}
		return count;
	}

	//----------------------------------------------------------------------------------------------
	
	public int[][] getCompartmentPositions(SQLiteDatabase cardbox_database, int deckid, int num_compartments) {
		// Each entry is {lowest position, highest position} of one compartment, and empty
		// compartments stay {0, 0}, so a card appended to one gets position 1. The database stays
		// open for the caller.
		int[][] positions = new int[num_compartments][2];
		for (int i = 0; i < num_compartments; i++) {
			positions[i][0] = 0;
			positions[i][1] = 0;
		}
		
		try {
			Cursor cursor = cardbox_database.query("cardboxes", new String[]{"compartment", "min(position)", "max(position)"},
					"deck_id=\"" + deckid + "\"", null, "compartment", null, null);
			int num = cursor.getCount();
			cursor.moveToFirst();
			for (int i = 0; i < num; i++) {
				int compartment = cursor.getInt(0);
				positions[compartment][0] = cursor.getInt(1);
				positions[compartment][1] = cursor.getInt(2);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			Log.e("ub", "CardBox.getCardBoxInfo: " + e);
		} 
		
		return positions;
	}
	
	//-------------------------------------------------------------------------------------------------
	
	public int[] computeCompartmentSizes(int flashcard_count, int num_compartments) {
		// the sizes of the compartments of the ideal flashcard sequence.
		int[]	compartment_sizes = new int[num_compartments];

		// With fewer cards than compartments, every compartment's size is the full card count: 2
		// cards in 3 compartments give {2, 2, 2}.
		if (flashcard_count < num_compartments) {
			for (int i = 0; i < num_compartments; i++) {
				compartment_sizes[i] = flashcard_count;
			}
		} else {
			ArrayList tmp = new ArrayList();
			// Halves the count once per compartment using integer division, never going below 1.
			// Math.round receives an int here, so odd halves are not rounded up: 7 becomes 3.
			for (int i = num_compartments; i > 0; i--) {
				tmp.add(flashcard_count + "");

				flashcard_count = Math.round(flashcard_count / 2);
				flashcard_count = Math.max(flashcard_count, 1);
			}

			int j = 0;
			// The halved values are stored as strings and written back in reverse, so the last
			// compartment gets the full count and the first gets the smallest. For example, 10
			// cards in 3 compartments give {2, 5, 10}, and 5 cards in 4 give {1, 1, 2, 5}.
			for (int i = num_compartments - 1; i >= 0; i--) {
				compartment_sizes[i] = Integer.parseInt((String)tmp.get(j));
				j += 1;
			}
		}

		return compartment_sizes;
	}

}

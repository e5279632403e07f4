package com.quanetix.android.ubapl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quanetix.android.ubapl.cardbox.CardBox;
import com.quanetix.android.ubapl.cardbox.Deck;
import com.quanetix.android.ubapl.cardbox.Flashcard;
import com.quanetix.android.ubapl.category.GraspCategory;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The card box's rules (cardbox/CardBox) over a deck db: compartment sizes, where a right or wrong
 * answer moves a card, which card comes next, the score, and the reconciling with a changed deck.
 */
@RunWith(RobolectricTestRunner.class)
public class CardBoxTest {
  private UBActivity activity;
  private GraspCategory category;
  private CardBox box;

  @Before
  public void deck() throws Exception {
    AppHost.device(null);
    activity = Robolectric.buildActivity(UBActivity.class).get();
    new File(UBActivity.getBaseDataDir(activity)).mkdirs();
    SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(UBActivity.getBaseDataDir(activity) + "Cards.db", null);
    db.execSQL("CREATE TABLE decks (id INTEGER, name TEXT, description TEXT, num_compartments INTEGER, date TEXT)");
    db.execSQL("CREATE TABLE flashcards (id INTEGER, deck_id INTEGER, title TEXT, question INTEGER, answer INTEGER)");
    db.execSQL("CREATE TABLE flashcards_data (id INTEGER, flashcard_id INTEGER, type TEXT, data BLOB)");
    db.execSQL("INSERT INTO decks VALUES (1, 'Three', '', 3, '')");
    for (int card = 11; card <= 13; card++) {
      db.execSQL("INSERT INTO flashcards VALUES (" + card + ", 1, 'c', " + (card * 10 + 1) + ", " + (card * 10 + 2) + ")");
      db.execSQL("INSERT INTO flashcards_data VALUES (" + (card * 10 + 1) + ", " + card + ", 'text/plain', CAST('q" + card + "' AS BLOB))");
      db.execSQL("INSERT INTO flashcards_data VALUES (" + (card * 10 + 2) + ", " + card + ", 'text/plain', CAST('a" + card + "' AS BLOB))");
    }
    db.close();
    category = new GraspCategory(activity, "Cards");
    box = new CardBox(activity, category);
  }

  private String compartments() {
    return Arrays.toString(box.getCompartmentCounts(activity, 1, 3));
  }

  private String score() {
    SQLiteDatabase db = CardBox.openCardBox(activity);
    String score = box.getFormattedProgress(db, 1, "###.#");
    db.close();
    return score;
  }

  @Test
  public void compartmentsHalveFromTheLastWhichHoldsTheWholeDeck() {
    assertEquals("[1, 1, 3]", Arrays.toString(box.computeCompartmentSizes(3, 3)));
    assertEquals("[1, 2, 5, 10]", Arrays.toString(box.computeCompartmentSizes(10, 4)));
    assertEquals("[2, 2, 2]", Arrays.toString(box.computeCompartmentSizes(2, 3)));
    assertEquals(1, box.findNextCompartment(new int[] {1, 1, 3}, new int[] {0, 1, 0}));
    assertEquals(-1, box.findNextCompartment(new int[] {1, 1, 3}, new int[] {0, 0, 2}));
  }

  @Test
  public void rightMovesOnWrongGoesBackAndTheFirstFullCompartmentGivesTheNextCard() {
    Deck deck = Deck.loadDeck(activity, category, 1);
    Flashcard card = box.getNextCard(deck, 0, false);
    assertEquals(11, card.getId());
    assertEquals("q11", card.getQuestion());
    assertEquals("[1, 0, 0]", compartments());
    assertEquals("0.0", score());

    card = box.getNextCard(deck, 11, true);
    assertEquals(11, card.getId());
    assertEquals("[0, 1, 0]", compartments());
    assertEquals("16.7", score());

    card = box.getNextCard(deck, 11, false);
    assertEquals(11, card.getId());
    assertEquals("[1, 0, 0]", compartments());

    box.getNextCard(deck, 11, true);
    card = box.getNextCard(deck, 11, true);
    assertEquals("[1, 0, 1]", compartments());
    assertEquals(12, card.getId());
    assertEquals("33.3", score());

    for (int id : new int[] {12, 12, 13, 13}) card = box.getNextCard(deck, id, true);
    assertEquals("[0, 0, 3]", compartments());
    assertEquals("100.0", score());
    assertTrue(card.isBlank());

    box.resetDeck(1);
    assertEquals("[0, 0, 0]", compartments());
    assertEquals("0.0", score());
  }

  @Test
  public void reconcilingDropsCardsAndDecksThatAreGone() {
    Deck deck = Deck.loadDeck(activity, category, 1);
    box.getNextCard(deck, 0, false);
    box.getNextCard(deck, 11, true);
    box.getNextCard(deck, 11, true);
    box.getNextCard(deck, 0, false);
    assertEquals("[1, 0, 1]", compartments());
    SQLiteDatabase cards = CardBox.openCardBox(activity);
    cards.execSQL("INSERT INTO cardboxes VALUES (7, 71, 0, 1)");
    cards.close();

    SQLiteDatabase db = SQLiteDatabase.openDatabase(UBActivity.getBaseDataDir(activity) + "Cards.db", null, 0);
    db.execSQL("DELETE FROM flashcards WHERE id=11");
    db.close();
    CardBox.reconcileWithDeck(activity, category);
    assertEquals("[1, 0, 0]", compartments());
    cards = CardBox.openCardBox(activity);
    Cursor c = cards.rawQuery("SELECT count(*) FROM cardboxes WHERE deck_id=7", null);
    c.moveToFirst();
    assertEquals(0, c.getInt(0));
    c.close();
    cards.close();
  }

  @Test
  public void reconcilingKeepsTheDecksOfAnotherFlashcardBook() throws Exception {
    SQLiteDatabase more = SQLiteDatabase.openOrCreateDatabase(UBActivity.getBaseDataDir(activity) + "More.db", null);
    more.execSQL("CREATE TABLE decks (id INTEGER, name TEXT, description TEXT, num_compartments INTEGER, date TEXT)");
    more.execSQL("INSERT INTO decks VALUES (7, 'Seven', '', 2, '')");
    more.close();
    java.io.FileWriter profile = new java.io.FileWriter(UBActivity.getDataDirPath(activity) + "profilefile");
    profile.write("OK\n2\nCards|105\nMore|106\n");
    profile.close();
    SQLiteDatabase cards = CardBox.openCardBox(activity);
    cards.execSQL("INSERT INTO cardboxes VALUES (7, 71, 1, 1)");
    cards.close();

    CardBox.reconcileWithDeck(activity, category);
    cards = CardBox.openCardBox(activity);
    Cursor c = cards.rawQuery("SELECT count(*) FROM cardboxes WHERE deck_id=7", null);
    c.moveToFirst();
    assertEquals(1, c.getInt(0));
    c.close();
    cards.close();
  }

  @Test
  public void aReferenceOutsideAnImageTagStaysInTheAnswer() throws Exception {
    final SQLiteDatabase db = SQLiteDatabase.openDatabase(UBActivity.getBaseDataDir(activity) + "Cards.db", null, 0);
    db.execSQL("UPDATE flashcards_data SET type='text/html', data=CAST('<b>K</b> (fcdid:111)' AS BLOB) WHERE id=112");
    assertEquals("<b>K</b> (fcdid:111)", AppHost.within(20000, new Callable<String>() {
      public String call() {
        return Flashcard.loadFlashcard(db, 11).getAnswer();
      }
    }));
    db.close();
  }
}

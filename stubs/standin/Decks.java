// Part of the publisher's server stand-in: the flashcard decks of a book (its deck/card lines, see
// Books.java) and the partner page where a customer adds or removes them (GET decks?id=<customer key>
// [&add=<deck id>|&remove=<deck id>], see PartnerPage.java). Each key has its own deck db (tables decks, flashcards,
// flashcards_data, as cardbox/Deck and Flashcard read them), listed by syncdb/profile as
// deck|<code>|<version>|<book name>|<code>.db|<size> (the app saves it as <book name>.db, which makes the
// book a flashcard book) and fetched with &type=deck&id=<code>; its version changes with the key's decks.
package standin;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class Decks extends PartnerPage {

  Decks(PublisherServer server) {
    super(server, "decks");
  }

  /** the book's decks: id -> title */
  Map<Integer, String> things(Books.Book book) {
    Map<Integer, String> decks = new LinkedHashMap<Integer, String>();
    for (String line : book.deckLines) {
      String[] w = line.split(" ", 3);
      if (line.startsWith("deck ")) decks.put(Integer.valueOf(w[1]), w[2].split("\\|")[0].trim());
    }
    return decks;
  }

  /** the book's version, then the decks the key took off */
  synchronized String version(Books.Book book, String key) {
    StringBuilder sb = new StringBuilder(book.version());
    for (int id : removedOf(key)) sb.append('-').append(id);
    return sb.toString();
  }

  /** the syncdb/profile lines of the deck dbs of the key's books */
  String list(String key, List<Books.Book> books) throws Exception {
    StringBuilder sb = new StringBuilder();
    for (Books.Book book : books) {
      if (book.deckLines.isEmpty()) continue;
      sb.append("deck|").append(book.code()).append('|').append(version(book, key)).append('|').append(book.name())
          .append('|').append(book.code()).append(".db|").append(file(book, key).length()).append('\n');
    }
    return sb.toString();
  }

  /** the key's deck db of the book */
  synchronized File file(Books.Book book, String key) throws Exception {
    File file = new File(server.built, key + "/decks-" + book.code() + "-" + version(book, key) + ".db");
    if (file.exists()) return file;
    file.getParentFile().mkdirs();
    SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
    db.execSQL("CREATE TABLE decks (id INTEGER PRIMARY KEY, name TEXT, description TEXT, num_compartments INTEGER, "
        + "date TEXT, deck_creator TEXT, created INTEGER)");
    db.execSQL("CREATE TABLE flashcards (id INTEGER PRIMARY KEY, deck_id INTEGER, title TEXT, question INTEGER, answer INTEGER)");
    db.execSQL("CREATE TABLE flashcards_data (id INTEGER PRIMARY KEY, flashcard_id INTEGER, type TEXT, data BLOB)");
    int deck = 0;
    int card = 0;
    for (String line : book.deckLines) {
      String rest = line.substring(line.indexOf(' ') + 1).trim();
      if (line.startsWith("deck ")) {
        deck = Integer.parseInt(rest.substring(0, rest.indexOf(' ')));
        if (removedOf(key).contains(deck)) continue;
        String[] f = rest.substring(rest.indexOf(' ') + 1).split("\\|");
        ContentValues v = new ContentValues();
        v.put("id", deck);
        v.put("name", f[0].trim());
        v.put("deck_creator", f[1].trim());
        v.put("num_compartments", Integer.parseInt(f[2].trim()));
        v.put("description", f[3].trim());
        v.put("date", "2014-05-01");
        v.put("created", 0);
        db.insert("decks", null, v);
      } else if (removedOf(key).contains(deck)) {
        continue;
      } else if (line.startsWith("card ")) {
        card = Integer.parseInt(rest.substring(0, rest.indexOf(' ')));
        ContentValues v = new ContentValues();
        v.put("id", card);
        v.put("deck_id", deck);
        v.put("title", rest.substring(rest.indexOf(' ') + 1).trim());
        v.put("question", card * 10 + 1);
        v.put("answer", card * 10 + 2);
        db.insert("flashcards", null, v);
      } else {
        // "Q: <type> <data>" / "A: <type> <data>"; an image's data is its colour
        String type = rest.substring(0, rest.indexOf(' '));
        String data = rest.substring(rest.indexOf(' ') + 1).trim();
        ContentValues v = new ContentValues();
        v.put("id", card * 10 + (line.startsWith("Q:") ? 1 : 2));
        v.put("flashcard_id", card);
        v.put("type", type);
        v.put("data", type.equals("image/jpeg") ? jpeg(data) : Books.utf8(data));
        db.insert("flashcards_data", null, v);
      }
    }
    db.close();
    return file;
  }

  /** a 32px JPEG of the colour (hex rrggbb) with a white border */
  private static byte[] jpeg(String colour) throws Exception {
    BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
    for (int y = 0; y < 32; y++) {
      for (int x = 0; x < 32; x++) image.setRGB(x, y, x > 3 && x < 28 && y > 3 && y < 28 ? Integer.parseInt(colour, 16) : 0xffffff);
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ImageIO.write(image, "jpeg", out);
    return out.toByteArray();
  }
}

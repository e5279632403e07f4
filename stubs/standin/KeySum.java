// Part of the publisher's server stand-in: the content sum (GET apis/keysum?ck=<customer key>&pl=an, read by
// UBActivity's update check): the MD5 (hex) of all the key gets (profile, resources, sqlite and deck dbs,
// book files, journals), so it changes only when that content does. An unknown key gets "badkey".
package standin;

import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.List;

public class KeySum implements PublisherServer.Api {
  private final PublisherServer server;

  KeySum(PublisherServer server) {
    this.server = server;
  }

  public byte[] answer(Request request) throws Exception {
    String key = request.get("ck");
    List<Books.Book> books = server.books.booksOf(key);
    if (books == null) return Books.utf8("badkey\n");
    MessageDigest md5 = MessageDigest.getInstance("MD5");
    md5.update(Books.utf8(new Profiles(server).text(key)));
    Resources resources = new Resources(server);
    md5.update(Books.utf8(resources.list(resources.of(key))));
    for (Books.Resource r : resources.of(key).values()) md5.update(r.body);
    for (Books.Book book : books) {
      if (book.isSqlite()) {
        md5.update(Files.readAllBytes(server.books.sqliteFile(book, key).toPath()));
      } else {
        md5.update(server.books.indexFile(book));
        md5.update(server.books.topicFile(book));
      }
      if (!book.deckLines.isEmpty()) md5.update(Files.readAllBytes(server.decks.file(book, key).toPath()));
      byte[] external = server.books.externalFile(String.valueOf(book.header.get("external")));
      if (external != null) md5.update(external);
      for (Books.Journal journal : book.journals) md5.update(server.books.edm(journal));
      if (!book.deckLines.isEmpty()) md5.update(Books.utf8(server.decks.version(book, key)));
    }
    return Books.utf8(String.format("%032x", new BigInteger(1, md5.digest())) + "\n");
  }
}

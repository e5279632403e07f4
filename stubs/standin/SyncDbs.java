// Part of the publisher's server stand-in: the sqlite books (GET syncdb/profile?key=<customer key>&type=nall,
// sync/SqliteDbSyncer): "OK", a header line, type|id|version|extra|filename|size per db of the key
// (type cat, id and extra the book's code: the app saves it as <extra>.db); with &type=cat&id=<id>&ver=..
// the db file itself. An unknown key gets "badkey".
package standin;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

public class SyncDbs implements PublisherServer.Api {
  private final PublisherServer server;

  SyncDbs(PublisherServer server) {
    this.server = server;
  }

  String list(String customerKey) throws Exception {
    List<Books.Book> books = server.books.booksOf(customerKey);
    if (books == null) return null;
    StringBuilder sb = new StringBuilder("OK\ntype|id|version|extra|filename|size\n");
    for (Books.Book book : books) {
      if (!book.isSqlite()) continue;
      File file = server.books.sqliteFile(book, customerKey);
      sb.append("cat|").append(book.code()).append('|').append(book.version()).append('|').append(book.code())
          .append('|').append(book.code()).append(".db|").append(file.length()).append('\n');
    }
    sb.append(server.decks.list(customerKey, books));
    return sb.toString();
  }

  public byte[] answer(Request request) throws Exception {
    String key = request.get("key");
    if (request.get("type").equals("nall")) {
      String list = list(key);
      return Books.utf8(list == null ? "badkey\n" : list);
    }
    List<Books.Book> books = server.books.booksOf(key);
    if (books == null) return Books.utf8("badkey\n");
    for (Books.Book book : books) {
      if (book.isSqlite() && request.get("type").equals("cat") && request.get("id").equals("" + book.code())) {
        return Files.readAllBytes(server.books.sqliteFile(book, key).toPath());
      }
      if (!book.deckLines.isEmpty() && request.get("type").equals("deck") && request.get("id").equals("" + book.code())) {
        return Files.readAllBytes(server.decks.file(book, key).toPath());
      }
    }
    return null;
  }
}

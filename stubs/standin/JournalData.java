// Part of the publisher's server stand-in: a journal's articles (GET cogniq/update/data/<dataId>/<fileName>.edm
// ?id=<customer key>, sync/SyncJournal): int32 count, then per article int32 length and its bytes.
package standin;

import java.util.List;

public class JournalData implements PublisherServer.Api {
  private final PublisherServer server;

  JournalData(PublisherServer server) {
    this.server = server;
  }

  public byte[] answer(Request request) throws Exception {
    List<Books.Book> books = server.books.booksOf(request.get("id"));
    String[] parts = request.path.split("/");   // cogniq update data <dataId> <fileName>.edm
    if (books == null || parts.length != 5) return null;
    for (Books.Book book : books) {
      for (Books.Journal journal : book.journals) {
        if (parts[3].equals("" + journal.dataId) && parts[4].equals(journal.fileName + ".edm")) {
          return server.books.edm(journal);
        }
      }
    }
    return null;
  }
}

// Part of the publisher's server stand-in: a journal's articles (GET cogniq/update/data/<dataId>/<fileName>.edm
// ?id=<customer key>, sync/SyncJournal): int32 count, then per article int32 length and its bytes; and the
// UAL page where a customer adds or removes the journals of the journal categories (GET journals?id=<customer
// key>[&add=<data id>|&remove=<data id>], see PartnerPage.java); the profile lists only the key's journals.
package standin;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JournalData extends PartnerPage {

  JournalData(PublisherServer server) {
    super(server, "journals");
  }

  /** the book's journals: data id -> title */
  Map<Integer, String> things(Books.Book book) {
    Map<Integer, String> journals = new LinkedHashMap<Integer, String>();
    for (Books.Journal journal : book.journals) journals.put(journal.dataId, journal.title);
    return journals;
  }

  public byte[] answer(Request request) throws Exception {
    if (request.path.startsWith("journals")) return super.answer(request);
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

// Part of the publisher's server stand-in: the profile (GET cogniq/update/profile?id=<customer key>&..,
// sync/Profile): "OK", the number of categories, a line name|code|total|version|type per book of the
// key (type 0 a journal category, 1 a book), the number of journal lines, the journal lines
// description|dataId|name|category|fileName|link|flags of the key's journals (those it did not take off on
// the journals page, JournalData.java). An unknown key gets "badkey".
package standin;

import java.util.List;

public class Profiles implements PublisherServer.Api {
  private final PublisherServer server;

  Profiles(PublisherServer server) {
    this.server = server;
  }

  /** the profile of the key, or null when the key is unknown */
  String text(String customerKey) {
    List<Books.Book> books = server.books.booksOf(customerKey);
    if (books == null) return null;
    StringBuilder sb = new StringBuilder("OK\n").append(books.size()).append('\n');
    StringBuilder journals = new StringBuilder();
    int journalCount = 0;
    for (Books.Book book : books) {
      boolean journal = book.journals.size() > 0;
      sb.append(book.name()).append('|').append(book.code()).append('|').append(book.topics.size())
          .append('|').append(book.version()).append('|').append(journal ? 0 : 1).append('\n');
      for (Books.Journal j : book.journals) {
        if (server.journals.removedOf(customerKey).contains(j.dataId)) continue;
        journals.append(j.title).append('|').append(j.dataId).append('|').append(j.fileName).append(".edm|")
            .append(book.name()).append('|').append(j.fileName).append('|').append(j.link).append("|0\n");
        journalCount++;
      }
    }
    return sb.append(journalCount).append('\n').append(journals).toString();
  }

  public byte[] answer(Request request) {
    String text = text(request.get("id"));
    return Books.utf8(text == null ? "badkey\n" : text);
  }
}

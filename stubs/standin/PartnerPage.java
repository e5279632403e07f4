// Part of the publisher's server stand-in: a partner page where a customer adds or removes things of the
// key's books (GET <path>?id=<customer key>[&add=<id>|&remove=<id>], an HTML page with an add or remove
// link per thing): the decks of the flashcard books (Decks) and the journals of the journal categories
// (JournalData). What a key took off stays off for the server's life.
package standin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public abstract class PartnerPage implements PublisherServer.Api {
  final PublisherServer server;
  private final String path;   // the page's path, also what its heading names
  private final Map<String, TreeSet<Integer>> removed = new HashMap<String, TreeSet<Integer>>();   // key -> ids

  PartnerPage(PublisherServer server, String path) {
    this.server = server;
    this.path = path;
  }

  /** the things of the book the page adds or removes: id -> name, in the book's order */
  abstract Map<Integer, String> things(Books.Book book);

  /** the ids the key took off */
  synchronized TreeSet<Integer> removedOf(String key) {
    if (!removed.containsKey(key)) removed.put(key, new TreeSet<Integer>());
    return removed.get(key);
  }

  /** the page: applies an add or remove, then lists the things of the key's books */
  public synchronized byte[] answer(Request request) throws Exception {
    String key = request.get("id");
    List<Books.Book> books = server.books.booksOf(key);
    if (books == null) return null;
    if (request.has("remove")) removedOf(key).add(Integer.valueOf(request.get("remove")));
    if (request.has("add")) removedOf(key).remove(Integer.valueOf(request.get("add")));
    StringBuilder page = new StringBuilder("<html><body><h3>Your ").append(path).append("</h3><ul>\n");
    for (Books.Book book : books) {
      for (Map.Entry<Integer, String> thing : things(book).entrySet()) {
        boolean has = !removedOf(key).contains(thing.getKey());
        page.append("<li>").append(thing.getValue()).append(" <a href=\"").append(path).append("?id=").append(key)
            .append(has ? "&remove=" : "&add=").append(thing.getKey()).append("\">").append(has ? "remove" : "add").append("</a></li>\n");
      }
    }
    return Books.utf8(page.append("</ul></body></html>\n").toString());
  }
}

// Part of the publisher's server stand-in: the PDB files (GET cogniq/update/pdb?id=<customer key>&f=<file>
// &x=<prefix>&v=..&pr=<creator>, sync/SyncTransaction): a book's i_<name> / z_<name> (x i / z) or an
// external resource db (f its name); the answer is the size in decimal, '|', then the file.
package standin;

import java.util.List;

public class PdbFiles implements PublisherServer.Api {
  private final PublisherServer server;

  PdbFiles(PublisherServer server) {
    this.server = server;
  }

  public byte[] answer(Request request) throws Exception {
    List<Books.Book> books = server.books.booksOf(request.get("id"));
    if (books == null) return Books.utf8("badkey\n");
    String file = request.get("f");
    byte[] bytes = null;
    for (Books.Book book : books) {
      if (file.equals("i_" + book.shortName())) bytes = server.books.indexFile(book);
      else if (file.equals("z_" + book.shortName())) bytes = server.books.topicFile(book);
      else if (file.equals(book.header.get("external"))) bytes = server.books.externalFile(file);
    }
    if (bytes == null) return null;
    byte[] head = Books.utf8(bytes.length + "|");
    byte[] answer = new byte[head.length + bytes.length];
    System.arraycopy(head, 0, answer, 0, head.length);
    System.arraycopy(bytes, 0, answer, head.length, bytes.length);
    return answer;
  }
}

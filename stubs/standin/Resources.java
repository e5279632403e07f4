// Part of the publisher's server stand-in: the resources (GET cogniq/update/resource?x=SD6&id=<customer
// key>&.., sync/ResourceSyncer): "OK", a header line, id|type|version|extra per resource of the key's
// books; with &rid=<id> the resource's body. An unknown key gets "badkey".
package standin;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

public class Resources implements PublisherServer.Api {
  private final PublisherServer server;

  Resources(PublisherServer server) {
    this.server = server;
  }

  /** the resources of the key by id, or null when the key is unknown */
  Map<Integer, Books.Resource> of(String customerKey) {
    List<Books.Book> books = server.books.booksOf(customerKey);
    return books == null ? null : server.books.resourcesOf(books);
  }

  String list(Map<Integer, Books.Resource> resources) {
    StringBuilder sb = new StringBuilder("OK\nid|type|version|extra\n");
    for (Books.Resource r : resources.values()) {
      sb.append(r.id).append('|').append(r.type).append('|').append(r.version).append('|').append(r.extra).append('\n');
    }
    return sb.toString();
  }

  public byte[] answer(Request request) {
    Map<Integer, Books.Resource> resources = of(request.get("id"));
    if (resources == null) return Books.utf8("badkey\n");
    if (!request.has("rid")) return Books.utf8(list(resources));
    Books.Resource r = resources.get(Integer.valueOf(request.get("rid")));
    if (r == null) return null;
    return new String(r.body, StandardCharsets.ISO_8859_1).contains("{base}")
        ? Books.utf8(new String(r.body, StandardCharsets.UTF_8).replace("{base}", server.getBaseUrl())) : r.body;
  }
}

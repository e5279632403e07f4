// Part of the publisher's server stand-in: the usage stats (GET cogniq/update/srs?id=<customer key>&pl=..
// &ver=..&pv=..&pr=..&srs=|<code>,<count>|..|10000,<total>, sync/StatsReporter): the views per category
// code are added up per key; the answer is "OK". An unknown key gets "badkey".
package standin;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class UsageStats implements PublisherServer.Api {
  private final PublisherServer server;
  public final Map<String, Map<Integer, Integer>> views = new HashMap<String, Map<Integer, Integer>>();

  UsageStats(PublisherServer server) {
    this.server = server;
  }

  public synchronized byte[] answer(Request request) {
    String key = request.get("id");
    if (!server.accounts.isKey(key)) return Books.utf8("badkey\n");
    if (!views.containsKey(key)) views.put(key, new TreeMap<Integer, Integer>());
    Map<Integer, Integer> counts = views.get(key);
    for (String pair : request.get("srs").split("\\|")) {
      if (pair.isEmpty()) continue;
      String[] parts = pair.split(",");
      int code = Integer.parseInt(parts[0]);
      int count = Integer.parseInt(parts[1]);
      counts.put(code, (counts.containsKey(code) ? counts.get(code) : 0) + count);
    }
    return Books.utf8("OK\n");
  }
}

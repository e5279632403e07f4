// Part of the publisher's server stand-in: the keeps (GET cogniq/update/keep?p=<platform>&count=<n>&id=
// <customer key>&keep=<command>|<command>|.., each command time|user|device|l|<card>, sync/KeepQueue):
// kept per key; the answer is "OK" when
// all <n> arrived, else what was wrong (the app then keeps its queue). An unknown key gets "badkey".
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Keeps implements PublisherServer.Api {
  private final PublisherServer server;
  public final Map<String, List<String>> received = new HashMap<String, List<String>>();

  Keeps(PublisherServer server) {
    this.server = server;
  }

  public synchronized byte[] answer(Request request) {
    String key = request.get("id");
    if (!server.accounts.isKey(key)) return Books.utf8("badkey\n");
    // each command is time|user|device|l|<card>, and each ends with '|'
    String[] fields = request.get("keep").split("\\|");
    List<String> commands = new ArrayList<String>();
    for (int i = 0; i + 5 <= fields.length; i += 5) {
      commands.add(fields[i] + "|" + fields[i + 1] + "|" + fields[i + 2] + "|" + fields[i + 3] + "|" + fields[i + 4]);
    }
    if (fields.length % 5 != 0 || !request.get("count").equals("" + commands.size())) {
      return Books.utf8("ERROR count " + request.get("count") + " but " + fields.length + " fields\n");
    }
    if (!received.containsKey(key)) received.put(key, new ArrayList<String>());
    received.get(key).addAll(commands);
    return Books.utf8("OK " + commands.size() + "\n");
  }
}

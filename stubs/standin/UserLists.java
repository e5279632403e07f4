// Part of the publisher's server stand-in: the favorites and notes sync (POST apis cmd=favapi / cmd=notesapi,
// sync/FavoritesSync and sync/NotesSyncer), kept per customer key in memory. The app sends what changed
// since its last sync (all it has when initial=true): fav / unfav lines "FTD-<code>-<topic>-0-all|<date>|
// <title>" (a topic) or "MLU-364-<pmid>|<date>" (a Medline citation), note / unnote the note's JSON. The
// answer gives each device (clid) what it lacks: {"status":1,"favorites_sync":{"favorites":{"favorite":[
// {"type","code","title","catname","date"}..]},"unfavorites":{"favorite":[..]}}}, for notes "notes_sync",
// "notes"/"unnotes" and "note" lists of the notes' JSON. An unknown key gets status 0.
package standin;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserLists implements PublisherServer.Api {
  private final PublisherServer server;
  // "fav"/"note" + customer key -> item key -> item
  private final Map<String, Map<String, JSONObject>> items = new HashMap<String, Map<String, JSONObject>>();
  // "fav"/"note" + customer key + device -> item key -> the item as that device has it
  private final Map<String, Map<String, String>> devices = new HashMap<String, Map<String, String>>();

  UserLists(PublisherServer server) {
    this.server = server;
  }

  public synchronized byte[] answer(Request request) throws Exception {
    boolean notes = request.get("cmd").equals("notesapi");
    String kind = notes ? "note" : "fav";
    String key = request.get("ck");
    if (!server.accounts.isKey(key)) {
      return Books.utf8(new JSONObject().put("status", 0).put("message", "badkey").toString());
    }
    Map<String, JSONObject> list = get(items, kind + "|" + key);
    Map<String, String> device = get(devices, kind + "|" + key + "|" + request.get("clid"));
    if (request.get("initial").equals("true")) device.clear();
    for (String text : request.all(kind)) {
      JSONObject item = notes ? new JSONObject(text) : favorite(text);
      if (item == null) continue;
      list.put(itemKey(item), item);
      device.put(itemKey(item), item.toString());
    }
    for (String text : request.all("un" + kind)) {
      JSONObject item = notes ? new JSONObject(text) : favorite(text);
      if (item == null) continue;
      list.remove(itemKey(item));
      device.remove(itemKey(item));
    }
    JSONArray added = new JSONArray();
    JSONArray removed = new JSONArray();
    for (Map.Entry<String, JSONObject> item : list.entrySet()) {
      if (!item.getValue().toString().equals(device.get(item.getKey()))) {
        added.put(item.getValue());
        device.put(item.getKey(), item.getValue().toString());
      }
    }
    for (Iterator<Map.Entry<String, String>> it = device.entrySet().iterator(); it.hasNext(); ) {
      Map.Entry<String, String> known = it.next();
      if (!list.containsKey(known.getKey())) {
        removed.put(new JSONObject(known.getValue()));
        it.remove();
      }
    }
    JSONObject sync = new JSONObject()
        .put(notes ? "notes" : "favorites", new JSONObject().put(kind.equals("fav") ? "favorite" : "note", added))
        .put(notes ? "unnotes" : "unfavorites", new JSONObject().put(kind.equals("fav") ? "favorite" : "note", removed));
    JSONObject answer = new JSONObject().put("status", 1).put(notes ? "notes_sync" : "favorites_sync", sync);
    return Books.utf8(answer.toString());
  }

  private static <T> Map<String, T> get(Map<String, Map<String, T>> map, String key) {
    if (!map.containsKey(key)) map.put(key, new LinkedHashMap<String, T>());
    return map.get(key);
  }

  private static String itemKey(JSONObject item) {
    return item.optString("type") + "|" + item.optString("catname") + "|" + item.optString("code");
  }

  // "FTD-<book code>-<topic>-0-all|<date>|<title>" or "MLU-364-<pmid>|<date>"; null for the other kinds
  private JSONObject favorite(String text) throws Exception {
    String[] fields = text.split("\\|", 3);
    String[] code = fields[0].split("-");
    if (!code[0].equals("FTD") && !code[0].equals("MLU")) return null;
    JSONObject item = new JSONObject().put("type", code[0]).put("code", Integer.parseInt(code[2]))
        .put("date", fields.length > 1 ? fields[1] : "").put("title", fields.length > 2 ? fields[2] : "");
    if (code[0].equals("FTD")) {
      Books.Book book = server.books.byCode(Integer.parseInt(code[1]));
      item.put("catname", book == null ? "" : book.name());
    } else {
      item.put("title", server.medline.title(code[2]));   // the app sends no title: MEDLINE's
    }
    return item;
  }
}

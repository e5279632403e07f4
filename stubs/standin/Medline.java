// Part of the publisher's server stand-in: the Medline server of the literature-search app
// (inventory id medl), at the top level of the base url. msfapi: the two search forms
// (data/medline/forms.json); mapi: a search computed against the citation set
// (data/medline/citations.txt): the words of "term" in title, abstract or subjects, "author",
// the filters "pubtype" and "category", or "id" (the citations related to one); paged by start and
// maxAmount; a spelling suggestion when nothing matches and a word is a near miss; an error when
// there is nothing to search for. capi/<pmid>: the citation page, its links in the app's schemes
// (web://opurl, searchdb://medline, viewcit://, viewdb://grapherence, mailto:); tapi/<pmid>: its
// title; pmidgv/<pmid>: its graph (SVG). The about pages are static (data/medline/pages).
// These answer only a known customer key; any other gets "badkey".
package standin;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class Medline implements PublisherServer.Api {
  private static final List<String> PAGES =
      Arrays.asList("medline_walkthrough_an", "ucentral_medline", "support", "feedback_medl");
  private final PublisherServer server;
  private final File dir;
  /** the citations, newest (highest PMID) first; each a map of its fields */
  private final List<Map<String, String>> citations = new ArrayList<Map<String, String>>();
  /** the words a search can match, for the spelling suggestion */
  private final TreeSet<String> vocabulary = new TreeSet<String>();

  Medline(PublisherServer server) throws IOException {
    this.server = server;
    dir = new File(server.data, "medline");
    Map<String, String> citation = null;
    for (String line : Files.readAllLines(new File(dir, "citations.txt").toPath(), StandardCharsets.UTF_8)) {
      if (line.trim().isEmpty() || line.startsWith("#")) {
        citation = null;
        continue;
      }
      if (citation == null) {
        citation = new LinkedHashMap<String, String>();
        citations.add(citation);
      }
      int colon = line.indexOf(':');
      citation.put(line.substring(0, colon), line.substring(colon + 1).trim());
    }
    Collections.sort(citations, new Comparator<Map<String, String>>() {
      public int compare(Map<String, String> a, Map<String, String> b) {
        return b.get("PMID").compareTo(a.get("PMID"));
      }
    });
    for (Map<String, String> c : citations) {
      for (String word : words(text(c))) {
        if (word.length() >= 4) vocabulary.add(word);
      }
    }
  }

  public byte[] answer(Request request) throws Exception {
    String[] path = request.path.split("/");
    if (PAGES.contains(request.path)) {
      return Files.readAllBytes(new File(dir, "pages/" + request.path + ".html").toPath());
    }
    if (!Arrays.asList("msfapi", "mapi", "capi", "tapi", "pmidgv").contains(path[0])) return null;
    if (!server.accounts.isKey(request.get("ck"))) return "badkey".getBytes();
    String body;
    if (path[0].equals("msfapi")) {
      if (!request.get("form-type").equals("all")) return null;
      body = new JSONArray(new String(Files.readAllBytes(new File(dir, "forms.json").toPath()),
          StandardCharsets.UTF_8)).toString();
    } else if (path[0].equals("mapi")) {
      body = search(request).toString();
    } else {
      Map<String, String> c = path.length == 2 ? find(path[1]) : null;
      if (c == null) return null;
      if (path[0].equals("tapi")) body = new JSONObject().put("TITLE", c.get("TITLE")).toString();
      else if (path[0].equals("capi")) body = page(c);
      else body = graph(c, request.get("t"));
    }
    return body.getBytes(StandardCharsets.UTF_8);
  }

  /** the citation's title, "" for an unknown PMID (the favorites sync gives it with the PMID) */
  public String title(String pmid) {
    Map<String, String> c = find(pmid);
    return c == null ? "" : c.get("TITLE");
  }

  private Map<String, String> find(String pmid) {
    for (Map<String, String> c : citations) {
      if (c.get("PMID").equals(pmid)) return c;
    }
    return null;
  }

  private static String text(Map<String, String> c) {
    return c.get("TITLE") + " " + c.get("ABSTRACT") + " " + c.get("SUBJECTS");
  }

  private static List<String> words(String text) {
    List<String> words = new ArrayList<String>();
    for (String word : text.toLowerCase().split("[^a-z0-9]+")) {
      if (!word.isEmpty()) words.add(word);
    }
    return words;
  }

  private static List<String> subjects(Map<String, String> c) {
    List<String> subjects = new ArrayList<String>();
    for (String subject : c.get("SUBJECTS").split(";")) subjects.add(subject.trim());
    return subjects;
  }

  /** the other citations sharing subjects with c, the most shared first */
  private List<Map<String, String>> related(final Map<String, String> c) {
    List<Map<String, String>> related = new ArrayList<Map<String, String>>();
    for (Map<String, String> other : citations) {
      if (other != c && shared(c, other) > 0) related.add(other);
    }
    Collections.sort(related, new Comparator<Map<String, String>>() {
      public int compare(Map<String, String> a, Map<String, String> b) {
        return shared(c, b) - shared(c, a);
      }
    });
    return related;
  }

  private static int shared(Map<String, String> a, Map<String, String> b) {
    List<String> common = subjects(a);
    common.retainAll(subjects(b));
    return common.size();
  }

  private JSONObject search(Request request) throws Exception {
    List<Map<String, String>> found = new ArrayList<Map<String, String>>(citations);
    List<String> query = new ArrayList<String>();
    String term = request.get("term").trim();
    String author = request.get("author").trim().toLowerCase();
    JSONObject results = new JSONObject();
    if (!request.get("id").isEmpty()) {
      Map<String, String> c = find(request.get("id"));
      found = c == null ? new ArrayList<Map<String, String>>() : related(c);
      query.add("Related to " + (c == null ? request.get("id") : c.get("TITLE")));
    }
    if (!term.isEmpty()) {
      for (String word : words(term)) {
        for (int i = found.size() - 1; i >= 0; i--) {
          if (!words(text(found.get(i))).contains(word)) found.remove(i);
        }
      }
      query.add(term);
    }
    if (!author.isEmpty()) {
      for (int i = found.size() - 1; i >= 0; i--) {
        if (!found.get(i).get("AUTHORS").toLowerCase().contains(author)) found.remove(i);
      }
      query.add(request.get("author").trim() + "[au]");
    }
    if (query.isEmpty()) {
      results.put("SEARCH", "");
      results.put("ERROR", new JSONObject().put("TEXT", "Enter a search term or an author name."));
      return new JSONObject().put("RESULTS", results);
    }
    for (String filter : new String[]{"PUBTYPE", "CATEGORY"}) {
      String value = request.get(filter.toLowerCase());
      if (value.isEmpty()) continue;
      for (int i = found.size() - 1; i >= 0; i--) {
        if (!found.get(i).get(filter).equals(value)) found.remove(i);
      }
      query.add(value + (filter.equals("PUBTYPE") ? "[pt]" : "[filter]"));
    }
    int start = request.has("start") ? Integer.parseInt(request.get("start")) : 0;
    int max = request.has("maxAmount") ? Integer.parseInt(request.get("maxAmount")) : 20;
    JSONArray rows = new JSONArray();
    for (int i = start; i < found.size() && i < start + max; i++) {
      Map<String, String> c = found.get(i);
      JSONObject row = new JSONObject();
      row.put("PMID", c.get("PMID"));
      row.put("POS", i + 1);
      for (String field : new String[]{"AUTHORS", "TITLE", "SOURCE", "ABSTRACT", "PUBTYPE"}) {
        row.put(field, c.get(field));
      }
      if (c.containsKey("FULLTEXT")) {
        String[] fullText = c.get("FULLTEXT").split("\\|");
        row.put("FULLTEXT", new JSONArray().put(new JSONObject().put("TYPE", fullText[0]).put("URL", fullText[1])));
      }
      rows.put(row);
    }
    results.put("SEARCH", URLEncoder.encode(String.join(" AND ", query), "UTF-8"));
    results.put("START", start);
    results.put("RETURNED", rows.length());
    results.put("COUNT", found.size());
    results.put("ROWS", new JSONObject().put("MEDCIT", rows));
    String suggestion = found.isEmpty() ? suggest(term) : null;
    if (suggestion != null) results.put("SPELLING", new JSONObject().put("SEARCH", suggestion));
    return new JSONObject().put("RESULTS", results);
  }

  /** the term with its unknown words replaced by the nearest known word (at most 2 edits), or null */
  private String suggest(String term) {
    boolean changed = false;
    List<String> suggestion = new ArrayList<String>();
    for (String word : words(term)) {
      String best = word;
      int bestDistance = 3;
      if (!vocabulary.contains(word)) {
        for (String known : vocabulary) {
          int distance = distance(word, known);
          if (distance < bestDistance) {
            best = known;
            bestDistance = distance;
          }
        }
      }
      changed |= !best.equals(word);
      suggestion.add(best);
    }
    return changed ? String.join(" ", suggestion) : null;
  }

  private static int distance(String a, String b) {
    int[] previous = new int[b.length() + 1];
    for (int j = 0; j <= b.length(); j++) previous[j] = j;
    for (int i = 1; i <= a.length(); i++) {
      int[] current = new int[b.length() + 1];
      current[0] = i;
      for (int j = 1; j <= b.length(); j++) {
        int change = previous[j - 1] + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1);
        current[j] = Math.min(change, Math.min(previous[j], current[j - 1]) + 1);
      }
      previous = current;
    }
    return previous[b.length()];
  }

  private static String enc(String s) throws IOException {
    return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
  }

  private static String html(String s) {
    return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
  }

  private static String citationLink(Map<String, String> c) throws IOException {
    return "<a href=\"viewcit://?id=" + c.get("PMID") + "&amp;title=" + enc(c.get("TITLE")) + "\">" +
        html(c.get("TITLE")) + "</a>";
  }

  private String page(Map<String, String> c) throws IOException {
    String pmid = c.get("PMID");
    StringBuilder sb = new StringBuilder("<html><head><title>PMID " + pmid + "</title></head><body>\n");
    sb.append("<p><i>").append(html(c.get("SOURCE"))).append("</i></p>\n");
    sb.append("<h2>").append(html(c.get("TITLE"))).append("</h2>\n");
    sb.append("<p>").append(html(c.get("AUTHORS"))).append("</p>\n");
    sb.append("<p>").append(html(c.get("PUBTYPE"))).append(" | PMID ").append(pmid).append("</p>\n");
    sb.append("<h3>Abstract</h3><p>").append(html(c.get("ABSTRACT"))).append("</p>\n");
    if (c.containsKey("FULLTEXT")) {
      String[] fullText = c.get("FULLTEXT").split("\\|");
      sb.append("<p><a href=\"web://opurl?").append(fullText[1]).append("\">").append(html(fullText[0])).append("</a></p>\n");
    }
    sb.append("<h3>Subjects</h3><p>");
    for (String subject : subjects(c)) {
      sb.append("<a href=\"searchdb://medline?term=").append(enc(subject)).append("&amp;st=M\">")
          .append(html(subject)).append("</a> ");
    }
    sb.append("</p>\n<h3>Related citations</h3><ul>\n");
    List<Map<String, String>> related = related(c);
    for (int i = 0; i < related.size() && i < 3; i++) {
      sb.append("<li>").append(citationLink(related.get(i))).append("</li>\n");
    }
    sb.append("</ul>\n<p><a href=\"searchdb://medline?id=").append(pmid).append("\">All related articles</a></p>\n");
    sb.append("<p><a href=\"viewdb://grapherence?id=").append(pmid).append("&amp;t=cit\">Citation graph</a></p>\n");
    if (c.containsKey("EMAIL")) {
      sb.append("<p>Corresponding author: <a href=\"mailto:").append(c.get("EMAIL")).append("?subject=PMID%20")
          .append(pmid).append("\">").append(c.get("EMAIL")).append("</a></p>\n");
    }
    return sb.append("</body></html>\n").toString();
  }

  /** the citation in the middle, its related citations around it (type t: "cit") */
  private String graph(Map<String, String> c, String type) throws IOException {
    StringBuilder sb = new StringBuilder("<svg xmlns=\"http://www.w3.org/2000/svg\" " +
        "xmlns:xlink=\"http://www.w3.org/1999/xlink\" width=\"600\" height=\"400\">\n");
    sb.append("<title>").append(html(type)).append(" graph of PMID ").append(c.get("PMID")).append("</title>\n");
    sb.append("<text x=\"300\" y=\"200\" text-anchor=\"middle\">").append(html(c.get("TITLE"))).append("</text>\n");
    List<Map<String, String>> related = related(c);
    for (int i = 0; i < related.size() && i < 4; i++) {
      int x = i % 2 == 0 ? 150 : 450;
      int y = i < 2 ? 80 : 320;
      Map<String, String> other = related.get(i);
      sb.append("<line x1=\"300\" y1=\"200\" x2=\"").append(x).append("\" y2=\"").append(y).append("\" stroke=\"gray\"/>\n");
      sb.append("<a xlink:href=\"viewcit://?id=").append(other.get("PMID")).append("&amp;title=")
          .append(enc(other.get("TITLE"))).append("\"><text x=\"").append(x).append("\" y=\"").append(y)
          .append("\" text-anchor=\"middle\">PMID ").append(other.get("PMID")).append("</text></a>\n");
    }
    return sb.append("</svg>\n").toString();
  }
}

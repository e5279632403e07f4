// Part of the publisher's server stand-in: the books, built when the server starts from the readable
// files data/**/*.book (and data/books/shelves.txt: which customer key gets which books) into what
// the other families serve. The layout:
//
//   name: Cardiology Notes      a book starts; header lines "key: value" until the first folder/topic
//   code: 101                   category code (profile, versions.db extra); its resources get ids code*100+n
//   version: 1                  a new version makes the app fetch the book again
//   route: sqlite | pdb         sqlite: <code>.db (catind, sections, ct, dt) listed by syncdb/profile, ct.data
//                               zlib then XOR the customer key's bytes; pdb: z_<name>/i_<name> PDB files
//                               (cogniq/update/pdb), topics in z_, record 0 of i_ the topic ids, records 1..
//                               of i_ the index levels (catalog/CatalogFile), resources in res.db
//   icon: c0392b                a 48px PNG of that colour: dt "icon" (sqlite) or an ICI resource (pdb)
//   css: ..                     dt "css" (sqlite)
//   default: 1001-0             first topic: dt "default" (sqlite) or a CDR resource (pdb)
//   image heart: b03a2e         a 24px PNG for topics: dt "heart" (sqlite, <img src="img:<code>:heart">) or a
//                               file of the image template, resource id code*100 (pdb, <img src="p:<code*100>:heart">)
//   external: pics_0310         pdb: the icon and the image template go to that external (EXR) resource db
//   link Drug Guide: 1001>2001,2002 1002>2003   an LNK resource: topics of this book -> topics of the other
//   resource ABT: text          any other resource of the book (extra = the book name, for ABT the text: the
//                               about box's line, <a l="code-toc-page">..</a> a link); its body is the text
//                               in UTF-8, or what converters.get(TYPE) makes of it (an area registers its own)
//   folder Conditions [sorted]  a folder of the index ("A/B" nests); [sorted]: its entries are alphabetical
//   topic 1001 Title | Subtitle a topic in the current folder, its body the lines up to the next folder/topic:
//                               sqlite: HTML, <h2 id="pageN">/<h3 id="pageN"> headings make jheads;
//                               pdb: the topic's page text, "== Name" starts a section
//   entries 3001: a b c | x y   generated topics "A X", "A Y", .. (sorted, ids from 3001) in the current folder
//   journal 501 HJW002 Title | http://..   a book with journals is a journal category (profile type 0); each
//                               journal line: data id, file name (ends in 3 digits), title, link; its EDM
//                               (cogniq/update/data/<id>/<file>.edm) holds its articles:
//   article 7001 Title          an article of the last journal, its body the text up to the next line of this
//                               kind: int32 1, int32 header length, zlib "AF|<id>|<title>", the zlib body
//   deck 1 Title | Creator | 3 | Description   a flashcard deck with 3 compartments, in the book's deck db (see
//                               Decks.java: a book with decks is a flashcard book); its cards follow:
//   card 11 Title               a card of the last deck, then its question and answer lines "Q: <type> <data>"
//   A: text/html <b>..</b>      and "A: ..": type text/plain, text/html, image/jpeg (data: a colour, rrggbb)
//                               or application/ub-link (data l:<book code>:<code>-<toc>-<page>)
//   resource INT: .. / BRD: ..  converted as InteractionTable.java / TextTemplate.java say; in a resource's
//                               text {base} stands for the server's address (its pages, e.g. a UAL page)
//   # ..                        a comment line
package standin;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import org.json.JSONArray;
import org.json.JSONObject;

public class Books {

  /** Makes a resource's body from its text (a binary table, say); registered by type. */
  public interface Converter {
    byte[] convert(Book book, String text) throws Exception;
  }

  public static class Entry {
    public final String name;
    public final int id;                     // a topic's id, 0 for a folder
    public boolean sorted;
    public String subtitle = "";
    public final StringBuilder body = new StringBuilder();
    public final List<Entry> children = new ArrayList<Entry>();

    Entry(String name, int id) {
      this.name = name;
      this.id = id;
    }
  }

  public static class Resource {
    public final int id;
    public final String type;
    public final String extra;
    public final byte[] body;
    public boolean external;
    public String version = "1";

    Resource(int id, String type, String extra, byte[] body) {
      this.id = id;
      this.type = type;
      this.extra = extra;
      this.body = body;
    }
  }

  public static class Journal {
    public int dataId;
    public String fileName;
    public String title;
    public String link;
    public final List<Entry> articles = new ArrayList<Entry>();
  }

  public static class Book {
    public final Map<String, String> header = new LinkedHashMap<String, String>();
    public final Map<String, String> images = new LinkedHashMap<String, String>();
    public final Map<String, String> links = new LinkedHashMap<String, String>();
    public final List<String[]> texts = new ArrayList<String[]>();   // resource type, text
    public final Entry root = new Entry("", 0);
    public final List<Entry> topics = new ArrayList<Entry>();
    public final List<Resource> resources = new ArrayList<Resource>();
    public final List<Journal> journals = new ArrayList<Journal>();
    public final List<String> deckLines = new ArrayList<String>();   // deck, card, Q: and A: lines (Decks)

    public String name() {
      return header.get("name");
    }

    public int code() {
      return Integer.parseInt(header.get("code"));
    }

    public String version() {
      return header.containsKey("version") ? header.get("version") : "1";
    }

    public boolean isSqlite() {
      return "sqlite".equals(header.get("route"));
    }

    /** the name in z_/i_ file names: the first 24 characters */
    public String shortName() {
      return name().length() > 24 ? name().substring(0, 24) : name();
    }
  }

  public final List<Book> books = new ArrayList<Book>();
  public final Map<String, Converter> converters = new HashMap<String, Converter>();
  private final Map<String, List<String>> shelves = new LinkedHashMap<String, List<String>>();
  private final PublisherServer server;

  Books(PublisherServer server) throws IOException {
    this.server = server;
    List<File> files = new ArrayList<File>();
    collect(server.data, files);
    Collections.sort(files);
    for (File file : files) read(file);
    for (String line : Files.readAllLines(new File(server.data, "books/shelves.txt").toPath(), StandardCharsets.UTF_8)) {
      if (line.trim().isEmpty() || line.startsWith("#")) continue;
      String[] parts = line.split("\\|");
      shelves.put(parts[0].trim(), Arrays.asList(parts[1].trim().split("\\s*,\\s*")));
    }
    converters.put("INT", new InteractionTable());
    converters.put("BRD", new TextTemplate());
    converters.put("CMT", new TextTemplate());   // the CME questions form (RecordActivity, CCL)
    for (Book book : books) makeResources(book);
  }

  private static void collect(File dir, List<File> files) {
    for (File file : dir.listFiles()) {
      if (file.isDirectory()) collect(file, files);
      else if (file.getName().endsWith(".book")) files.add(file);
    }
  }

  // ---------------------------------------------------------------------------------------------
  // reading the .book files

  private static final Pattern HEADER = Pattern.compile("([a-z]+)( [^:]+)?: (.*)");

  private void read(File file) throws IOException {
    Book book = null;
    Entry folder = null;
    Entry topic = null;
    for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
      if (line.startsWith("#")) continue;
      if (line.startsWith("name: ")) {
        book = new Book();
        books.add(book);
        book.header.put("name", line.substring(6).trim());
        folder = book.root;
        topic = null;
      } else if (line.startsWith("folder ")) {
        String path = line.substring(7).trim();
        boolean sorted = path.endsWith("[sorted]");
        if (sorted) path = path.substring(0, path.length() - 8).trim();
        folder = book.root;
        for (String part : path.split("/")) {
          Entry child = null;
          for (Entry e : folder.children) {
            if (e.id == 0 && e.name.equals(part)) child = e;
          }
          if (child == null) {
            child = new Entry(part, 0);
            folder.children.add(child);
          }
          folder = child;
        }
        folder.sorted |= sorted;
        topic = null;
      } else if (line.startsWith("topic ")) {
        String[] parts = line.substring(6).trim().split(" ", 2);
        String[] titles = parts[1].split("\\|");
        topic = new Entry(titles[0].trim(), Integer.parseInt(parts[0]));
        if (titles.length > 1) topic.subtitle = titles[1].trim();
        folder.children.add(topic);
        book.topics.add(topic);
      } else if (line.startsWith("journal ")) {
        String[] parts = line.substring(8).trim().split(" ", 3);
        Journal journal = new Journal();
        journal.dataId = Integer.parseInt(parts[0]);
        journal.fileName = parts[1];
        journal.title = parts[2].split("\\|")[0].trim();
        journal.link = parts[2].contains("|") ? parts[2].substring(parts[2].indexOf('|') + 1).trim() : "none";
        book.journals.add(journal);
        topic = null;
      } else if (line.startsWith("article ")) {
        String[] parts = line.substring(8).trim().split(" ", 2);
        topic = new Entry(parts[1].trim(), Integer.parseInt(parts[0]));
        book.journals.get(book.journals.size() - 1).articles.add(topic);
      } else if (line.startsWith("deck ") || line.startsWith("card ")
          || topic == null && (line.startsWith("Q: ") || line.startsWith("A: "))) {
        book.deckLines.add(line);
        topic = null;
      } else if (line.startsWith("entries ")) {
        generate(book, folder, line.substring(8));
        topic = null;
      } else if (topic != null) {
        topic.body.append(line).append('\n');
      } else if (book != null && !line.trim().isEmpty()) {
        Matcher m = HEADER.matcher(line.trim());
        if (!m.matches()) throw new IOException(file + ": " + line);
        String key = m.group(1);
        String arg = m.group(2) == null ? null : m.group(2).trim();
        if (key.equals("image")) book.images.put(arg, m.group(3).trim());
        else if (key.equals("link")) book.links.put(arg, m.group(3).trim());
        else if (key.equals("resource")) book.texts.add(new String[]{arg, m.group(3).trim()});
        else book.header.put(key, m.group(3).trim());
      }
    }
  }

  // "3001: a b | x y": topics "A x", "A y", "B x", .. sorted, with ids from 3001
  private static void generate(Book book, Entry folder, String spec) {
    int first = Integer.parseInt(spec.substring(0, spec.indexOf(':')).trim());
    String[] lists = spec.substring(spec.indexOf(':') + 1).split("\\|");
    List<String> names = new ArrayList<String>();
    for (String a : lists[0].trim().split("\\s+")) {
      for (String b : lists[1].trim().split("\\s+")) {
        names.add(Character.toUpperCase(a.charAt(0)) + a.substring(1) + " " + b);
      }
    }
    Collections.sort(names);
    for (String name : names) {
      Entry topic = new Entry(name, first++);
      topic.body.append(book.isSqlite() ? "<p>" + name + ": one of the generated index entries.</p>\n"
          : name + ": one of the generated index entries.\n");
      folder.children.add(topic);
      book.topics.add(topic);
    }
  }

  // ---------------------------------------------------------------------------------------------
  // who gets what

  /** the books of a customer key; null when the server does not know the key */
  public List<Book> booksOf(String customerKey) {
    if (!server.accounts.isKey(customerKey)) return null;
    List<String> names = shelves.containsKey(customerKey) ? shelves.get(customerKey) : shelves.get("*");
    List<Book> list = new ArrayList<Book>();
    for (Book book : books) {
      if (names != null && (names.contains("*") || names.contains(book.name()))) list.add(book);
    }
    return list;
  }

  public Book byShortName(String shortName) {
    for (Book book : books) {
      if (book.shortName().equals(shortName)) return book;
    }
    return null;
  }

  public Book byCode(int code) {
    for (Book book : books) {
      if (book.code() == code) return book;
    }
    return null;
  }

  // ---------------------------------------------------------------------------------------------
  // resources

  private void makeResources(Book book) throws IOException {
    int next = book.code() * 100 + 1;
    String name = book.name();
    boolean external = book.header.containsKey("external");
    if (!book.isSqlite()) {
      if (book.header.containsKey("icon")) {
        Resource icon = new Resource(next++, "ICI", name, png(book.header.get("icon"), 48));
        icon.external = external;
        book.resources.add(icon);
      }
      if (!book.images.isEmpty()) {
        Resource template = new Resource(book.code() * 100, "TPL", name, template(book.images));
        template.external = external;
        book.resources.add(template);
      }
      if (book.header.containsKey("default")) {
        book.resources.add(new Resource(next++, "CDR", name, utf8(book.header.get("default"))));
      }
    }
    for (Map.Entry<String, String> link : book.links.entrySet()) {
      book.resources.add(new Resource(next++, "LNK", name + "^" + link.getKey(), linkTable(link.getValue())));
    }
    for (String[] text : book.texts) {
      Converter converter = converters.get(text[0]);
      try {
        book.resources.add(new Resource(next++, text[0], text[0].equals("ABT") ? text[1] : name,
            converter != null ? converter.convert(book, text[1]) : utf8(text[1])));
      } catch (Exception e) {
        throw new IOException(name + ": resource " + text[0], e);
      }
    }
    if (external) {
      book.resources.add(new Resource(book.code() * 100 + 99, "EXR", book.header.get("external"),
          utf8(book.header.get("external"))));
    }
    for (Resource r : book.resources) r.version = book.version();
  }

  /** the resources a key gets, by id; those of an external db are listed by its EXR resource */
  public Map<Integer, Resource> resourcesOf(List<Book> list) {
    Map<Integer, Resource> map = new LinkedHashMap<Integer, Resource>();
    for (Book book : list) {
      for (Resource r : book.resources) {
        if (!r.external) map.put(r.id, r);
      }
    }
    return map;
  }

  // files: int32 count, per file name NUL int32 offset int32 size; then the files (data/ContentTemplate)
  private static byte[] template(Map<String, String> images) throws IOException {
    List<byte[]> files = new ArrayList<byte[]>();
    int headerSize = 4;
    for (Map.Entry<String, String> image : images.entrySet()) {
      files.add(png(image.getValue(), 24));
      headerSize += utf8(image.getKey()).length + 9;
    }
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    out.writeInt(images.size());
    int offset = headerSize;
    int i = 0;
    for (String name : images.keySet()) {
      out.write(utf8(name));
      out.write(0);
      out.writeInt(offset);
      out.writeInt(files.get(i).length);
      offset += files.get(i++).length;
    }
    for (byte[] file : files) out.write(file);
    return bytes.toByteArray();
  }

  // "1001>2001,2002 1002>2003": u16 0, int32 count, then 9 bytes per topic, sorted by id: int32 id,
  // u8 count, then the one target id, or u8 0, u8 section 0, u16 offset of the target ids at the end;
  // a last entry (id 0x7fffffff, no targets) closes the table: the app's binary search reads one past it
  private static byte[] linkTable(String spec) throws IOException {
    Map<Integer, int[]> links = new java.util.TreeMap<Integer, int[]>();
    for (String pair : spec.trim().split("\\s+")) {
      String[] targets = pair.substring(pair.indexOf('>') + 1).split(",");
      int[] ids = new int[targets.length];
      for (int i = 0; i < ids.length; i++) ids[i] = Integer.parseInt(targets[i]);
      links.put(Integer.parseInt(pair.substring(0, pair.indexOf('>'))), ids);
    }
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    ByteArrayOutputStream tail = new ByteArrayOutputStream();
    DataOutputStream more = new DataOutputStream(tail);
    int tailStart = 6 + 9 * (links.size() + 1);
    out.writeShort(0);
    out.writeInt(links.size());
    for (Map.Entry<Integer, int[]> link : links.entrySet()) {
      int[] ids = link.getValue();
      out.writeInt(link.getKey());
      out.writeByte(ids.length);
      if (ids.length == 1) {
        out.writeInt(ids[0]);
      } else {
        out.writeByte(0);
        out.writeByte(0);
        out.writeShort(tailStart + tail.size());
        for (int id : ids) more.writeInt(id);
      }
    }
    out.writeInt(Integer.MAX_VALUE);
    out.write(new byte[5]);
    out.write(tail.toByteArray());
    return bytes.toByteArray();
  }

  // ---------------------------------------------------------------------------------------------
  // PDB files

  /** a Palm PDB: 78-byte header, 8 bytes per record (offset, attributes), 2 bytes, the records */
  public static byte[] pdb(String name, List<byte[]> records) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    byte[] title = Arrays.copyOf(utf8(name), 32);
    title[31] = 0;
    out.write(title);
    out.writeShort(0);
    out.writeShort(1);
    for (int i = 0; i < 10; i++) out.writeInt(0);
    out.writeShort(records.size());
    int offset = 80 + 8 * records.size();
    for (byte[] record : records) {
      out.writeInt(offset);
      out.writeInt(0);
      offset += record.length;
    }
    out.writeShort(0);
    for (byte[] record : records) out.write(record);
    return bytes.toByteArray();
  }

  /** i_<name>: record 0 int32 count + the topic ids (z_ order), then the index levels, the root first */
  public byte[] indexFile(Book book) throws IOException {
    List<byte[]> records = new ArrayList<byte[]>();
    if (!book.isSqlite()) {
      ByteArrayOutputStream ids = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(ids);
      out.writeInt(book.topics.size());
      for (Entry topic : book.topics) out.writeInt(topic.id);
      records.add(ids.toByteArray());
      records.add(null);
      level(book.root, records, 1);
    }
    return pdb("i_" + book.shortName(), records);
  }

  // a level: per entry 4 bytes (a topic's int32 id, or 0x80, 0, u16 record of the sub-level) and the name
  private static void level(Entry folder, List<byte[]> records, int index) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    for (Entry e : folder.children) {
      if (e.id == 0) {
        int sub = records.size();
        records.add(null);
        level(e, records, sub);
        out.writeByte(0x80);
        out.writeByte(0);
        out.writeShort(sub);
      } else {
        out.writeInt(e.id);
      }
      out.write(utf8(e.name));
      out.write(0);
    }
    records.set(index, bytes.toByteArray());
  }

  /** z_<name>: a record per topic, in the order of the ids in i_ */
  public byte[] topicFile(Book book) throws IOException {
    List<byte[]> records = new ArrayList<byte[]>();
    if (!book.isSqlite()) {
      for (Entry topic : book.topics) records.add(pdbTopic(topic));
    }
    return pdb("z_" + book.shortName(), records);
  }

  // int32 id, int32 0, name NUL, title NUL, article count "1" NUL, issue NUL, then the block:
  // int32 N, N int32 offsets of the pages (from the block's start), the zlib header
  // "name|subtitle|||section-section.." ('^' for a '-' in a name), the N zlib pages
  private static byte[] pdbTopic(Entry topic) throws IOException {
    List<String> sections = new ArrayList<String>();
    List<StringBuilder> pages = new ArrayList<StringBuilder>();
    for (String line : topic.body.toString().split("\n", -1)) {
      if (line.startsWith("== ")) {
        sections.add(line.substring(3).trim().replace('-', '^'));
        pages.add(new StringBuilder());
      } else if (!pages.isEmpty()) {
        pages.get(pages.size() - 1).append(line).append('\n');
      } else if (!line.trim().isEmpty()) {
        sections.add(topic.name.replace('-', '^'));
        pages.add(new StringBuilder(line).append('\n'));
      }
    }
    StringBuilder toc = new StringBuilder(topic.name + "|" + topic.subtitle + "|||");
    for (int i = 0; i < sections.size(); i++) toc.append(i > 0 ? "-" : "").append(sections.get(i));
    byte[] header = zlib(toc.toString());
    List<byte[]> compressed = new ArrayList<byte[]>();
    for (StringBuilder page : pages) compressed.add(zlib(page.toString().trim()));

    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    out.writeInt(topic.id);
    out.writeInt(0);
    for (String field : new String[]{topic.name, topic.name, "1", ""}) {
      out.write(utf8(field));
      out.write(0);
    }
    int offset = 4 + 4 * pages.size() + header.length;
    out.writeInt(pages.size());
    for (byte[] page : compressed) {
      out.writeInt(offset);
      offset += page.length;
    }
    out.write(header);
    for (byte[] page : compressed) out.write(page);
    return bytes.toByteArray();
  }

  /** a journal's EDM: int32 count, then per article int32 length and the article */
  public byte[] edm(Journal journal) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    out.writeInt(journal.articles.size());
    for (Entry article : journal.articles) {
      byte[] header = zlib("AF|" + article.id + "|" + article.name);
      byte[] body = zlib(article.body.toString().trim());
      out.writeInt(8 + header.length + body.length);
      out.writeInt(1);
      out.writeInt(8 + header.length);
      out.write(header);
      out.write(body);
    }
    return bytes.toByteArray();
  }

  /** the external resource db: a record per resource: id, type, version, extra (each NUL-ended), the body */
  public byte[] externalFile(String baseName) throws IOException {
    List<byte[]> records = new ArrayList<byte[]>();
    for (Book book : books) {
      if (!baseName.equals(book.header.get("external"))) continue;
      for (Resource r : book.resources) {
        if (!r.external) continue;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (String field : new String[]{"" + r.id, r.type, book.version(), r.extra}) {
          bytes.write(utf8(field));
          bytes.write(0);
        }
        bytes.write(r.body);
        records.add(bytes.toByteArray());
      }
    }
    return records.isEmpty() ? null : pdb(baseName, records);
  }

  // ---------------------------------------------------------------------------------------------
  // sqlite books: one db per customer key (the topics are masked with the key)

  public synchronized File sqliteFile(Book book, String customerKey) throws Exception {
    File file = new File(server.built, customerKey + "/" + book.code() + ".db");
    if (file.exists()) return file;
    file.getParentFile().mkdirs();
    File temp = new File(file.getPath() + ".new");
    SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(temp, null);
    db.execSQL("CREATE TABLE catind (rowid INTEGER PRIMARY KEY, parent_id INTEGER, text TEXT, code INTEGER, "
        + "page INTEGER, order_alpha INTEGER, sort_index INTEGER, image TEXT, a TEXT NOT NULL)");
    db.execSQL("CREATE TABLE sections (parent_id INTEGER, sort_index INTEGER, label TEXT)");
    db.execSQL("CREATE TABLE ct (name TEXT, title TEXT, data BLOB, jheads BLOB, heading BLOB)");
    db.execSQL("CREATE TABLE dt (name TEXT, data BLOB)");
    catalog(db, book.root, -1, new int[]{0});
    byte[] mask = customerKey.getBytes(StandardCharsets.UTF_8);
    for (Entry topic : book.topics) {
      byte[] data = zlib(topic.body.toString().trim());
      for (int i = 0; i < Math.min(mask.length, data.length); i++) data[i] ^= mask[i];
      ContentValues values = new ContentValues();
      values.put("name", "" + topic.id);
      values.put("title", topic.name);
      values.put("data", data);
      values.put("jheads", zlib(jheads(topic.body.toString()).toString()));
      db.insert("ct", null, values);
    }
    if (book.header.containsKey("icon")) dt(db, "icon", png(book.header.get("icon"), 48));
    if (book.header.containsKey("css")) dt(db, "css", utf8(book.header.get("css")));
    if (book.header.containsKey("default")) dt(db, "default", utf8(book.header.get("default")));
    for (Map.Entry<String, String> image : book.images.entrySet()) dt(db, image.getKey(), png(image.getValue(), 24));
    db.close();
    temp.renameTo(file);
    return file;
  }

  private static void dt(SQLiteDatabase db, String name, byte[] data) {
    ContentValues values = new ContentValues();
    values.put("name", name);
    values.put("data", data);
    db.insert("dt", null, values);
  }

  // catind rows of a folder's entries (rowids in file order), and a section per first letter of a sorted one
  private static void catalog(SQLiteDatabase db, Entry folder, int parent, int[] rowid) {
    String letter = null;
    for (int i = 0; i < folder.children.size(); i++) {
      Entry e = folder.children.get(i);
      int id = ++rowid[0];
      ContentValues values = new ContentValues();
      values.put("rowid", id);
      values.put("parent_id", parent);
      values.put("text", e.name);
      values.put("code", e.id);
      values.put("page", 0);
      values.put("order_alpha", e.sorted ? 1 : 0);
      values.put("sort_index", i + 1);
      values.put("a", "");
      db.insert("catind", null, values);
      if (folder.sorted && !e.name.substring(0, 1).toUpperCase(Locale.ROOT).equals(letter)) {
        letter = e.name.substring(0, 1).toUpperCase(Locale.ROOT);
        ContentValues section = new ContentValues();
        section.put("parent_id", parent);
        section.put("sort_index", i + 1);
        section.put("label", letter);
        db.insert("sections", null, section);
      }
      if (e.id == 0) catalog(db, e, id, rowid);
    }
  }

  private static final Pattern HEADING = Pattern.compile("<h([23]) id=\"page([^\"]*)\">(.*?)</h[23]>");

  // {"h":[{"t":title,"p":page,"h":[..]}]}: an h2 heading, its h3 headings inside
  private static JSONObject jheads(String html) throws Exception {
    JSONArray top = new JSONArray();
    JSONArray inner = null;
    Matcher m = HEADING.matcher(html);
    while (m.find()) {
      JSONObject heading = new JSONObject().put("t", m.group(3)).put("p", m.group(2));
      if (m.group(1).equals("2") || inner == null) {
        inner = new JSONArray();
        heading.put("h", inner);
        top.put(heading);
      } else {
        inner.put(heading);
      }
    }
    return new JSONObject().put("h", top);
  }

  // ---------------------------------------------------------------------------------------------

  public static byte[] utf8(String text) {
    return text.getBytes(StandardCharsets.UTF_8);
  }

  public static byte[] zlib(String text) {
    Deflater deflater = new Deflater();
    deflater.setInput(utf8(text));
    deflater.finish();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[4096];
    while (!deflater.finished()) out.write(buffer, 0, deflater.deflate(buffer));
    deflater.end();
    return out.toByteArray();
  }

  /** a square PNG of the colour (hex rrggbb) with a lighter inner square */
  static byte[] png(String colour, int size) throws IOException {
    int rgb = Integer.parseInt(colour, 16);
    ByteArrayOutputStream raw = new ByteArrayOutputStream();
    for (int y = 0; y < size; y++) {
      raw.write(0);
      for (int x = 0; x < size; x++) {
        boolean inner = x > size / 4 && x < size * 3 / 4 && y > size / 4 && y < size * 3 / 4;
        for (int shift = 16; shift >= 0; shift -= 8) {
          int c = (rgb >> shift) & 0xff;
          raw.write(inner ? (c + 255) / 2 : c);
        }
      }
    }
    Deflater deflater = new Deflater();
    deflater.setInput(raw.toByteArray());
    deflater.finish();
    ByteArrayOutputStream idat = new ByteArrayOutputStream();
    byte[] buffer = new byte[4096];
    while (!deflater.finished()) idat.write(buffer, 0, deflater.deflate(buffer));
    deflater.end();
    ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
    DataOutputStream h = new DataOutputStream(ihdr);
    h.writeInt(size);
    h.writeInt(size);
    h.write(new byte[]{8, 2, 0, 0, 0});
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
    chunk(out, "IHDR", ihdr.toByteArray());
    chunk(out, "IDAT", idat.toByteArray());
    chunk(out, "IEND", new byte[0]);
    return bytes.toByteArray();
  }

  private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
    out.writeInt(data.length);
    CRC32 crc = new CRC32();
    crc.update(type.getBytes(StandardCharsets.US_ASCII));
    crc.update(data);
    out.write(type.getBytes(StandardCharsets.US_ASCII));
    out.write(data);
    out.writeInt((int) crc.getValue());
  }
}

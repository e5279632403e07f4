// Stand-in for the publisher's server: one small HTTP server on a free port of 127.0.0.1, started
// in-process by the start command and by the tests. Each answer is computed from the request and
// from the sample content in stubs/standin/data (readable text, turned into the files it serves
// when it starts). The app is pointed at it by the setting base_url.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

public class PublisherServer implements HttpHandler {

  /** One family of requests: answers one, or null when it has no such thing (404). */
  public interface Api {
    byte[] answer(Request request) throws Exception;
  }

  public final File data = new File("stubs/standin/data");
  public final File built;
  public final Accounts accounts;
  public final Books books;
  public final Decks decks;
  public final JournalData journals;
  public final Medline medline;
  private final Map<String, Api> apis = new LinkedHashMap<String, Api>();
  final Map<String, Api> commands = new LinkedHashMap<String, Api>();   // POST apis cmd=.. -> its family
  private HttpServer http;
  private LenientPort port;

  private PublisherServer() throws IOException {
    built = Files.createTempDirectory("standin").toFile();
    accounts = new Accounts(this);
    books = new Books(this);
    decks = new Decks(this);
    journals = new JournalData(this);
    // path prefix -> the family that answers it (the longest prefix first)
    apis.put("cogniq/update/profile", new Profiles(this));
    apis.put("cogniq/update/resource", new Resources(this));
    apis.put("cogniq/update/pdb", new PdbFiles(this));
    apis.put("cogniq/update/data/", journals);
    apis.put("cogniq/update/srs", new UsageStats(this));
    apis.put("cogniq/update/keep", new Keeps(this));
    apis.put("syncdb/profile", new SyncDbs(this));
    apis.put("apis/keysum", new KeySum(this));
    apis.put("apis/license", accounts);
    apis.put("apis/in_app_action", new InAppStore(this));
    apis.put("apis/google_in_app_purchase_service", apis.get("apis/in_app_action"));
    apis.put("apis/", new MedlineAccounts(this));
    apis.put("apis", accounts);
    commands.put("favapi", new UserLists(this));
    commands.put("notesapi", commands.get("favapi"));
    apis.put("decks", decks);
    apis.put("journals", journals);
    medline = new Medline(this);
    apis.put("", medline); // the Medline server: msfapi, mapi, capi/, tapi/, pmidgv/, about pages
  }

  public static PublisherServer start() throws IOException {
    PublisherServer server = new PublisherServer();
    server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.http.createContext("/", server);
    server.http.start();
    server.port = new LenientPort(server.http.getAddress().getPort());
    return server;
  }

  public String getBaseUrl() {
    return "http://127.0.0.1:" + port.getPort() + "/";
  }

  public void stop() {
    http.stop(0);
    try {
      port.close();
    } catch (IOException e) {
      // closed already
    }
  }

  public void handle(HttpExchange exchange) throws IOException {
    byte[] body = null;
    try {
      Request request = new Request(exchange);
      for (Map.Entry<String, Api> api : apis.entrySet()) {
        if (request.path.startsWith(api.getKey())) {
          body = api.getValue().answer(request);
          if (body != null) break;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      body = null;
    }
    if (body == null) {
      exchange.sendResponseHeaders(404, -1);
    } else {
      boolean page = body.length > 0 && body[0] == '<';
      exchange.getResponseHeaders().set("Content-Type",
          page ? "text/html; charset=utf-8" : "text/plain; charset=utf-8");
      exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
      OutputStream out = exchange.getResponseBody();
      out.write(body);
      out.close();
    }
    exchange.close();
  }
}

// Part of the publisher's server stand-in: one request, its path and its query and form values.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Request {
  /** the path without its leading slash, e.g. "cogniq/update/profile" */
  public final String path;
  public final String method;
  private final Map<String, List<String>> values = new LinkedHashMap<String, List<String>>();

  Request(HttpExchange exchange) throws IOException {
    path = exchange.getRequestURI().getRawPath().substring(1);
    method = exchange.getRequestMethod();
    parse(exchange.getRequestURI().getRawQuery());
    if (method.equals("POST")) {
      InputStream in = exchange.getRequestBody();
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
      parse(bytes.toString("UTF-8"));
    }
  }

  private void parse(String text) throws IOException {
    if (text == null || text.isEmpty()) return;
    for (String pair : text.split("&")) {
      int eq = pair.indexOf('=');
      String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
      String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
      if (!values.containsKey(name)) values.put(name, new ArrayList<String>());
      values.get(name).add(value);
    }
  }

  /** the first value of the parameter, or "" */
  public String get(String name) {
    List<String> list = values.get(name);
    return list == null ? "" : list.get(0);
  }

  public List<String> all(String name) {
    List<String> list = values.get(name);
    return list == null ? new ArrayList<String>() : list;
  }

  public boolean has(String name) {
    return values.containsKey(name);
  }
}

// Part of the publisher's server stand-in: the port the app talks to. The publisher's server took request
// lines with raw characters the JDK's HttpServer refuses (the keep and usage-stats urls of sync/KeepQueue
// and sync/StatsReporter carry | < > " as they are); this port percent-encodes those in each request line
// and passes the requests on to the HttpServer, and its answers back.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

class LenientPort implements Runnable {
  private final ServerSocket socket;
  private final int target;

  LenientPort(int target) throws IOException {
    this.target = target;
    socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
    Thread thread = new Thread(this, "standin-port");
    thread.setDaemon(true);
    thread.start();
  }

  int getPort() {
    return socket.getLocalPort();
  }

  void close() throws IOException {
    socket.close();
  }

  public void run() {
    while (!socket.isClosed()) {
      try {
        final Socket client = socket.accept();
        final Socket server = new Socket("127.0.0.1", target);
        pass(server.getInputStream(), client.getOutputStream(), client, server);
        start(new Runnable() {
          public void run() {
            try {
              requests(new java.io.BufferedInputStream(client.getInputStream()), server.getOutputStream());
            } catch (IOException e) {
              // the connection closed
            }
            closeBoth(client, server);
          }
        });
      } catch (IOException e) {
        // the port closed
      }
    }
  }

  // each request: the fixed request line, the header lines, then Content-Length bytes of body
  private static void requests(InputStream in, OutputStream out) throws IOException {
    String line;
    while ((line = readLine(in)) != null) {
      if (line.isEmpty()) continue;
      out.write((encode(line) + "\r\n").getBytes("ISO-8859-1"));
      int length = 0;
      while ((line = readLine(in)) != null && !line.isEmpty()) {
        if (line.toLowerCase().startsWith("content-length:")) length = Integer.parseInt(line.substring(15).trim());
        out.write((line + "\r\n").getBytes("ISO-8859-1"));
      }
      out.write("\r\n".getBytes("ISO-8859-1"));
      for (int i = 0; i < length; i++) out.write(in.read());
      out.flush();
    }
  }

  private static String encode(String requestLine) {
    int first = requestLine.indexOf(' ');
    int last = requestLine.lastIndexOf(' ');
    if (first < 0 || last <= first) return requestLine;
    StringBuilder target = new StringBuilder();
    for (char c : requestLine.substring(first + 1, last).toCharArray()) {
      if ("|<>\"{}\\^`".indexOf(c) >= 0 || c > 126) target.append(String.format("%%%02X", (int) c & 0xff));
      else target.append(c);
    }
    return requestLine.substring(0, first + 1) + target + requestLine.substring(last);
  }

  private static String readLine(InputStream in) throws IOException {
    ByteArrayOutputStream line = new ByteArrayOutputStream();
    int c;
    while ((c = in.read()) != -1 && c != '\n') {
      if (c != '\r') line.write(c);
    }
    return c == -1 && line.size() == 0 ? null : line.toString("ISO-8859-1");
  }

  private static void pass(final InputStream in, final OutputStream out, final Socket a, final Socket b) {
    start(new Runnable() {
      public void run() {
        byte[] buffer = new byte[8192];
        try {
          for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
            out.flush();
          }
        } catch (IOException e) {
          // the connection closed
        }
        closeBoth(a, b);
      }
    });
  }

  private static void start(Runnable runnable) {
    Thread thread = new Thread(runnable, "standin-connection");
    thread.setDaemon(true);
    thread.start();
  }

  private static void closeBoth(Socket a, Socket b) {
    try {
      a.close();
      b.close();
    } catch (IOException e) {
      // closed already
    }
  }
}

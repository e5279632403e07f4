// Part of the publisher's server stand-in: the accounts (data/accounts.txt: user|password|customer
// key) and the sign-in requests of sync/ServerRequestTask: POST apis with cmd=keycheck (ck),
// signin / createaccount (user, pass) or register (first, last, email, profession, specialty;
// without an e-mail an anonymous account); the answer is {"status":1,"customer_key":..} or
// {"status":0,"message":..}. The licence server (GET apis/license) always refuses. Other commands
// go to the family PublisherServer.commands names.
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Accounts implements PublisherServer.Api {
  private final List<String[]> accounts = new ArrayList<String[]>();
  private final PublisherServer server;

  Accounts(PublisherServer server) throws IOException {
    this.server = server;
    for (String line : Files.readAllLines(server.data.toPath().resolve("accounts.txt"), StandardCharsets.UTF_8)) {
      if (!line.trim().isEmpty() && !line.startsWith("#")) accounts.add(line.trim().split("\\|"));
    }
  }

  public synchronized boolean isKey(String customerKey) {
    for (String[] account : accounts) {
      if (account[2].equals(customerKey)) return true;
    }
    return false;
  }

  /** the account's customer key, or null when the user or password is wrong */
  public synchronized String signIn(String user, String password) {
    for (String[] account : accounts) {
      if (account[0].equalsIgnoreCase(user) && !password.isEmpty() && account[1].equals(password)) {
        return account[2];
      }
    }
    return null;
  }

  /** a new account's customer key, or null when the user name is taken (no password: a registration) */
  public synchronized String create(String user, String password) {
    for (String[] account : accounts) {
      if (account[0].equalsIgnoreCase(user)) return null;
    }
    String key = "QK" + (1000 + accounts.size());
    accounts.add(new String[]{user, password, key});
    return key;
  }

  public byte[] answer(Request request) throws Exception {
    if (request.path.equals("apis/license")) return "NOT_LICENSED".getBytes();
    String cmd = request.get("cmd");
    String key;
    String message;
    if (cmd.equals("keycheck")) {
      key = isKey(request.get("ck")) ? request.get("ck") : null;
      message = "Unknown customer key.";
    } else if (cmd.equals("signin")) {
      key = signIn(request.get("user"), request.get("pass"));
      message = "Wrong user name or password.";
    } else if (cmd.equals("createaccount")) {
      key = request.get("user").isEmpty() || request.get("pass").isEmpty() ? null :
          create(request.get("user"), request.get("pass"));
      message = "Choose another user name and a password.";
    } else if (cmd.equals("register")) {
      // an empty registration (Skip, where registration is optional) gets an anonymous account
      key = create(request.get("email").isEmpty() ? "anonymous" + accounts.size() : request.get("email"), "");
      message = "This e-mail address is registered already.";
    } else {
      return server.commands.containsKey(cmd) ? server.commands.get(cmd).answer(request) : null;
    }
    JSONObject json = new JSONObject();
    json.put("status", key != null ? 1 : 0);
    if (key != null) json.put("customer_key", key);
    else json.put("message", message);
    return json.toString().getBytes(StandardCharsets.UTF_8);
  }
}

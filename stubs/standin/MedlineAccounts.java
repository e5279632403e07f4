// Part of the publisher's server stand-in: the account pages of the Medline app (its sign-in
// screen shows them in a web view). apis/account-signin and apis/create-account are forms
// (data/medline/pages) that submit by GET to apis/account-signin-api (user, pass) and
// apis/account-create-api (user, pass); these answer {"status":1,"customer_key":..} or
// {"status":0,"message":..}, through the stand-in's accounts.
package standin;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;

public class MedlineAccounts implements PublisherServer.Api {
  private final PublisherServer server;

  MedlineAccounts(PublisherServer server) {
    this.server = server;
  }

  public byte[] answer(Request request) throws Exception {
    String page = request.path.substring("apis/".length());
    if (page.equals("account-signin") || page.equals("create-account")) {
      return Files.readAllBytes(new File(server.data, "medline/pages/" + page + ".html").toPath());
    }
    String user = request.get("user").trim();
    String password = request.get("pass");
    String key;
    String message;
    if (page.equals("account-signin-api")) {
      key = server.accounts.signIn(user, password);
      message = "Wrong user name or password.";
    } else if (page.equals("account-create-api")) {
      key = user.isEmpty() || password.isEmpty() ? null : server.accounts.create(user, password);
      message = user.isEmpty() || password.isEmpty() ? "Enter an e-mail address and a password." :
          "There is already an account for " + user + ".";
    } else {
      return null;
    }
    JSONObject json = new JSONObject().put("status", key != null ? 1 : 0);
    if (key != null) json.put("customer_key", key);
    else json.put("message", message);
    return json.toString().getBytes(StandardCharsets.UTF_8);
  }
}

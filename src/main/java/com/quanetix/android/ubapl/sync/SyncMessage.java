/*
 * Turns a request URL with a query string into one keep message. Each query field except message
 * becomes a child element of an element named after the text after the colon. The result is
 * prefixed with time, user and device, then escaped for use in a URL.
 */
package com.quanetix.android.ubapl.sync;

import java.util.StringTokenizer;

/**
 * Converts a request url into a keep message.
 */
public class SyncMessage {

    private String message;

    /**
     * text is in the form "http:/r?name=value&name=value..."
     */
    public SyncMessage(String text, int user, String device, String id) {
        message = "";
        int end = text.indexOf('?');
        String endpoint = text.substring(0, end);
        text = text.substring(end + 1);

        // Example: endpoint ub:note, id 7, and fields title=Hi and body=a<b give <note
        // id="7"><title>Hi</title><body>a&lt;b</body></note>.
        String tag = endpoint.substring(endpoint.indexOf(':') + 1);
        String cardStart = "<" + tag + " id=\"" + id + "\">";
        String cardEnd = "</" + tag + ">";

        // tokenize on '&', then for each entry, make a field of name=value
        StringTokenizer fields = new StringTokenizer(text, "&");
        while (fields.hasMoreTokens()) {
            String nvp = fields.nextToken();
            int equals = nvp.indexOf('=');
            String name = nvp.substring(0, equals);
            String value = nvp.substring(equals + 1);
            // every field except the message becomes an element
            if (name.compareTo("message") != 0) {
                value = value.replace("&", "&amp;"); value = value.replace("<", "&lt;");
                cardStart += "<" + name + ">" + value + "</" + name + ">";
            }
        }
        cardStart += cardEnd;
        // Bars become spaces so that only the separators added below split the message on bars.
        cardStart = cardStart.replace("|", " ");

        message = System.currentTimeMillis() + "|" + user + "|" + device + "|l|" + cardStart;
        // Percent signs are escaped first so that the escapes added by the later replacements are
        // not escaped again.
        message = message.replace("%", "%25");
        message = message.replace("&", "%26");
        message = message.replace("#", "%23");
        message = message.replace("*", "%2a");
        message = message.replace("$", "%24");
        message = message.replace(" ", "+");
        message = message.replace("\n", "%0a");
        message = message.replace("\r", "%0d");
    }

    public String getMessage() {
        return message;
    }
}

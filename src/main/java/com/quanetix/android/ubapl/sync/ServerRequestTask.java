package com.quanetix.android.ubapl.sync;

import android.os.Handler;
import android.os.Message;

import com.quanetix.android.ubapl.R;
import com.quanetix.android.ubapl.UBActivity;
import com.quanetix.android.ubapl.utility.AppSettings;
import com.quanetix.android.ubapl.utility.NetHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a sign-in request (customer key, user name and password, or registration) to the server.
 * Request: POST {base_url}apis, form cmd=keycheck|signin|createaccount|register, cr=<product key> and the
 * entered fields (ck; user, pass; first, last, email, profession, specialty).
 * Answer: {"status":1,"customer_key":"<key>"} or {"status":0,"message":"<text for the user>"}.
 * The handler gets arg1 0 and the answer in obj, or arg1 1 and the error text in obj.
 */
public class ServerRequestTask implements Runnable {
    private UBActivity activity;
    private Handler handler;
    private List<NameValuePair> values = new ArrayList<NameValuePair>();

    public ServerRequestTask(UBActivity activity, String key, String enteredKey, Handler handler) {
        init(activity, key, "keycheck", handler);
        values.add(new BasicNameValuePair("ck", enteredKey));
    }

    public ServerRequestTask(UBActivity activity, String key, String user, String pass,
            boolean newAcct, Handler handler) {
        init(activity, key, newAcct ? "createaccount" : "signin", handler);
        values.add(new BasicNameValuePair("user", user));
        values.add(new BasicNameValuePair("pass", pass));
    }

    public ServerRequestTask(UBActivity activity, String key, String first, String last, String email,
            String profession, String specialty, Handler handler) {
        init(activity, key, "register", handler);
        values.add(new BasicNameValuePair("first", first));
        values.add(new BasicNameValuePair("last", last));
        values.add(new BasicNameValuePair("email", email));
        values.add(new BasicNameValuePair("profession", profession));
        values.add(new BasicNameValuePair("specialty", specialty));
    }

    private void init(UBActivity activity, String key, String cmd, Handler handler) {
        this.activity = activity;
        this.handler = handler;
        values.add(new BasicNameValuePair("cmd", cmd));
        values.add(new BasicNameValuePair("cr", key));
    }

    @Override
    public void run() {
        String url = AppSettings.getInstance(activity).getBaseUrl(activity) + "apis";
        String response = NetHelper.postForm(url, values);
        Message msg = new Message();
        msg.arg1 = 1;
        if (response.length() == 0) {
            msg.obj = activity.getString(R.string.no_connection_msg);
        } else {
            try {
                JSONObject json = new JSONObject(response);
                if (json.optInt("status") == 1) {
                    msg.arg1 = 0;
                    msg.obj = response;
                } else {
                    msg.obj = json.optString("message");
                }
            } catch (JSONException e) {
                msg.obj = response;
            }
        }
        handler.sendMessage(msg);
    }
}

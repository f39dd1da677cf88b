// Working replacement for the JSON object request (shrunk name h) of AppListLoader, on
// HttpURLConnection: method 0 is GET, any other sends the body as a POST. The answer is parsed as
// a JSON object and handed to the listener, or any failure to the error listener, on the main
// thread.
package com.a.a.a;

import android.os.Handler;
import android.os.Looper;

import com.a.a.n;
import com.a.a.s;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class h implements Runnable {
    private final int method;
    private final String url;
    private final JSONObject body;
    private final n.b<JSONObject> listener;
    private final n.a errorListener;

    public h(int method, String url, JSONObject body, n.b<JSONObject> listener, n.a errorListener) {
        this.method = method;
        this.url = url;
        this.body = body;
        this.listener = listener;
        this.errorListener = errorListener;
    }

    @Override
    public void run() {
        Handler main = new Handler(Looper.getMainLooper());
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (method != 0) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes("UTF-8"));
                }
            }
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                in.transferTo(text);
            }
            final JSONObject response = new JSONObject(text.toString("UTF-8"));
            main.post(new Runnable() {
                public void run() {
                    listener.a(response);
                }
            });
        } catch (final Exception e) {
            main.post(new Runnable() {
                public void run() {
                    errorListener.a(new s(e));
                }
            });
        }
    }
}

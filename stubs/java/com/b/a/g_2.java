// Working replacement for the image loader (shrunk name g_2) of the app-list adapters and
// PhotoGridAdapter: shows the placeholder, then decodes a file path, or fetches an http(s) URL,
// off the main thread and sets the bitmap on the main thread. a(), c() and h() are display
// options of the original; here they change nothing.
package com.b.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class g_2 {
    private String source;
    private int placeholder;

    public static g_2 a(Context context) {
        return new g_2();
    }

    public g_2 a(String pathOrUrl) {
        source = pathOrUrl;
        return this;
    }

    public g_2 a() {
        return this;
    }

    public g_2 a(int placeholderRes) {
        placeholder = placeholderRes;
        return this;
    }

    public g_2 c() {
        return this;
    }

    public g_2 h() {
        return this;
    }

    public void a(final ImageView view) {
        if (placeholder != 0) {
            view.setImageResource(placeholder);
        }
        final String from = source;
        if (from == null) {
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                final Bitmap bitmap = decode(from);
                if (bitmap != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            view.setImageBitmap(bitmap);
                        }
                    });
                }
            }
        }).start();
    }

    private static Bitmap decode(String from) {
        if (!from.startsWith("http://") && !from.startsWith("https://")) {
            return BitmapFactory.decodeFile(from);
        }
        try (InputStream in = new URL(from).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }
}

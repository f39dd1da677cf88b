// Working replacement for the request queue (shrunk name m) of AppListLoader: each request added
// runs on its own thread.
package com.a.a;

import com.a.a.a.h;

public class m {
    public void a(h request) {
        new Thread(request).start();
    }
}

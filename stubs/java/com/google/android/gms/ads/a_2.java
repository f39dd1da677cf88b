// Stand-in for the ad service's listener (shrunk name a_2); c() is "closed".
package com.google.android.gms.ads;

public abstract class a_2 {
    public void a() {
    }

    public void b() {
    }

    public void c() {
    }
}

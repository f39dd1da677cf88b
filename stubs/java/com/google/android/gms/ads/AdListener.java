// Stand-in for the ad service's AdListener; only onAdClosed is called.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}

// Stand-in for the ad network's Ad type; no ad service is reached.
package com.facebook.ads;

public interface Ad {
}

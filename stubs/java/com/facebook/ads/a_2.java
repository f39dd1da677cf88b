// Stand-in for the ad network's Ad type (shrunk name a_2); no ad service is reached.
package com.facebook.ads;

public interface a_2 {
}

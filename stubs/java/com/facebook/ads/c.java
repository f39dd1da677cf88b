// Stand-in for the ad network's error (shrunk name c); no ad service is reached.
package com.facebook.ads;

public class c {
}

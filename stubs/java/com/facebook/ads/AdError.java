// Stand-in for the ad network's AdError; no ad service is reached.
package com.facebook.ads;

public class AdError {
}

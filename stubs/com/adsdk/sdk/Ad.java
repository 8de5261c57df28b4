// Stand-in for the Mobfox ad type passed to AdListener, which can't be had here.
package com.adsdk.sdk;

public class Ad {
}

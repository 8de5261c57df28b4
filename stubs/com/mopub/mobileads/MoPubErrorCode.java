// Stand-in for the MoPub error codes, which can't be had here: NO_FILL is the "no ad" answer the
// stand-ins give.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL
}

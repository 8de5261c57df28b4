// Stand-in for the Millennial Media ad type passed to RequestListener, which can't be had here.
package com.millennialmedia.android;

public interface MMAd {
}

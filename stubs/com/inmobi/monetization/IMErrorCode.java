// Stand-in for the InMobi request error codes, which can't be had here: DO_NOTHING (which the
// adapter ignores) and NO_FILL, the "no ad" answer the stand-in views give.
package com.inmobi.monetization;

public enum IMErrorCode {
    DO_NOTHING,
    NO_FILL
}

// Stand-in for the Smaato banner dimensions, which can't be had here.
package com.smaato.soma;

public enum AdDimension {
    DEFAULT,
    LEADERBOARD
}

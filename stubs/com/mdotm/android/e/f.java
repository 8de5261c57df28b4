// Stand-in for the MDotM SDK's ad size constants (obfuscated names as the adapter calls them),
// which can't be had here: b for 320x50, f for 468x60, g for 728x90.
package com.mdotm.android.e;

public final class f {

    public static String b = "320x50";
    public static String f = "468x60";
    public static String g = "728x90";

    private f() {
    }
}

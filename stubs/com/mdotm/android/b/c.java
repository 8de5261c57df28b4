// Stand-in for the MDotM SDK's cache location constants (obfuscated names as the adapter calls
// them), which can't be had here: the folder and the file name of its cache file.
package com.mdotm.android.b;

public final class c {

    public static String b = "mdotm";
    public static String d = "cache";

    private c() {
    }
}

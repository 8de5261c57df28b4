// Stand-in for the MDotM SDK's ad request (obfuscated names as the adapter calls them), which
// can't be had here: a(String) app key, b(String) ad size, a(boolean) a request option. It
// carries nothing.
package com.mdotm.android.d;

public class a {

    public a() {
    }

    public void a(String appKey) {
    }

    public void b(String adSize) {
    }

    public void a(boolean option) {
    }
}

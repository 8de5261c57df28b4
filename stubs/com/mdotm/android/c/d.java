// Stand-in for the MDotM SDK's banner listener (obfuscated names as the adapter calls them),
// which can't be had here: p_ loaded, e failed, f and g other events.
package com.mdotm.android.c;

public interface d {

    void p_();

    void e();

    void f();

    void g();
}

// Stand-in for the LSM SDK's banner network adapter type, which can't be had here. The stand-in
// serves no network, so listeners get null for it.
package com.talravik.android.lsmsdk;

public interface BannerAdapter {
}

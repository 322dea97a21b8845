// Stand-in for banner 1.4.x (not served in this API): only the members this app calls.
package com.youth.banner.listener;

public interface OnBannerListener {
    /** The image at position (an index into Banner.setImages) was clicked. */
    void OnBannerClick(int position);
}

// Stand-in for youth banner 1.x's OnBannerListener, which no registry serves: told the position of
// the banner page that was tapped.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}

// Stand-in for SmartRefreshLayout 1.x's RefreshHeader, which no registry serves: the view shown
// above the content while it is pulled down and while it refreshes, told what the layout is doing.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface RefreshHeader {
    View getView();

    /** Pulled to this fraction of the distance that starts a refresh (past 1 when beyond it). */
    void onPulling(float percent);

    void onRefreshing();

    void onReset();
}

// Stand-in for SmartRefreshLayout 1.x's RefreshFooter, which no registry serves: the view shown
// below the content while it is pulled up and while more is loading, told what the layout is doing.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface RefreshFooter {
    View getView();

    /** Pulled up to this fraction of the distance that starts loading (past 1 when beyond it). */
    void onPulling(float percent);

    void onLoading();

    /** Back at rest; noMoreData tells whether everything has been loaded. */
    void onReset(boolean noMoreData);
}

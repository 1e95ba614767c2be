// Stand-in for SmartRefreshLayout 1.x's SpinnerStyle, which no registry serves: how a footer's
// content shows while pulled: moved in with the content (Translate), or also growing from nothing
// to full size (Scale).
package com.scwang.smartrefresh.layout.constant;

public enum SpinnerStyle {
    Translate,
    Scale
}

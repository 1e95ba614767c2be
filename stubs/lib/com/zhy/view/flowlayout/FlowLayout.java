// Stand-in for hongyang flowlayout's FlowLayout, which no registry serves: the app's own
// views.FlowLayout already lays its children left to right and wraps them into rows, so this is
// that layout under the library's name.
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;

public class FlowLayout extends com.vellador.lxh.views.FlowLayout {

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

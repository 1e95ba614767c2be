/*
 * A LinearLayoutManager built from a context alone, with the default vertical orientation and no
 * overridden behaviour.
 */
package com.vellador.lxh.Util;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * 放在 NestedScrollView 等可滚动布局里的 RecyclerView 用的 LinearLayoutManager
 */
public class SyLinearLayoutManager extends LinearLayoutManager {

    public SyLinearLayoutManager(Context context) {
        super(context);
    }
}

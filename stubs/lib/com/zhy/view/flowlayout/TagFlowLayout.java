// Stand-in for hongyang flowlayout's TagFlowLayout, which no registry serves: a FlowLayout whose
// children are the tags of a TagAdapter. A tap on a tag toggles it: it becomes selected
// (View.setSelected(true), adapter.onSelected) or unselected (setSelected(false),
// adapter.unSelected). Any number may be selected; getSelectedList gives their positions in
// ascending order. Setting an adapter builds the tags anew with none selected.
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.Set;
import java.util.TreeSet;

public class TagFlowLayout extends FlowLayout {
    private TagAdapter<?> mTagAdapter;
    private final TreeSet<Integer> mSelected = new TreeSet<>();

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(TagAdapter<?> adapter) {
        mTagAdapter = adapter;
        build();
    }

    /** The positions of the selected tags. */
    public Set<Integer> getSelectedList() {
        return new TreeSet<>(mSelected);
    }

    private void build() {
        removeAllViews();
        mSelected.clear();
        if (mTagAdapter == null) return;
        for (int i = 0; i < mTagAdapter.getCount(); i++) {
            View tag = viewOf(mTagAdapter, i);
            final int position = i;
            tag.setOnClickListener(v -> toggle(position, v));
            addView(tag);
        }
    }

    private <T> View viewOf(TagAdapter<T> adapter, int position) {
        return adapter.getView(this, position, adapter.getItem(position));
    }

    private void toggle(int position, View view) {
        if (mSelected.remove(position)) {
            view.setSelected(false);
            mTagAdapter.unSelected(position, view);
        } else {
            mSelected.add(position);
            view.setSelected(true);
            mTagAdapter.onSelected(position, view);
        }
    }
}

/*
 * RecyclerView adapter that shows each JSON item's "Title" and colors at most one selected row in
 * the theme color, all others dark. HouseMenu calls clickIndex when a row is chosen and redraws
 * only the rows whose state changed.
 */
package com.vellador.lxh.fragment.HouseMenu;

import android.content.Context;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.vellador.lxh.R;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

import org.json.JSONObject;

public class HouseMenuAddAdapter extends CommonAdapter<JSONObject> {
    /**
     * -1 means no row is highlighted; this is the value until clickIndex is first called.
     */
    private int selectIndex = -1;

    HouseMenuAddAdapter(Context context, int layoutId, List<JSONObject> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder holder, JSONObject jsonObject, int position) {
        holder.setText(R.id.add_text, jsonObject.optString("Title"));
        TextView addText = holder.getView(R.id.add_text);

        // Each row recolors on every rebind, so recycled views never keep a stale highlight.
        if (position == selectIndex) {
            addText.setTextColor(ContextCompat.getColor(mContext, R.color.themeColor));
        } else {
            addText.setTextColor(ContextCompat.getColor(mContext, R.color.textDark));
        }
    }


    /**
     * Stores the new index, then redraws the old and new rows. Example: with 2 selected,
     * clickIndex(0) redraws rows 2 and 0. The index is not checked against the list size.
     */
    void clickIndex(int index) {
        int oldIndex = selectIndex;
        selectIndex = index;
        if (oldIndex != -1) {
            this.notifyItemChanged(oldIndex);
        }
        if (index != -1) {
            this.notifyItemChanged(index);
        }
    }

    public int getSelectIndex() {
        return selectIndex;
    }
}

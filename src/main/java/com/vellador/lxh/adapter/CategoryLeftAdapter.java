/*
 * Binds JSON category entries into RecyclerView rows that show each entry's Title, and highlights
 * the one row picked through setSelectIndex. The picked row gets white text and the select
 * background, and every other row gets dark text and the normal background.
 */
package com.vellador.lxh.adapter;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.vellador.lxh.R;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

import org.json.JSONObject;

public class CategoryLeftAdapter extends CommonAdapter<JSONObject> {
    /**
     * Position of the highlighted row; it starts at 0, so the first row shows as picked before any
     * call.
     */
    private int selectIndex = 0;

    public CategoryLeftAdapter(Context context, int layoutId, List<JSONObject> datas) {
        super(context, layoutId, datas);
    }

    public void setSelectIndex(int index) {
        selectIndex = index;
        // Rebinds every row so that the previously picked row goes back to the normal look.
        notifyDataSetChanged();
    }

    @Override
    protected void convert(ViewHolder holder, JSONObject jsonObject, int position) {
        // Both branches set all three properties because a recycled holder keeps whatever the
        // previous row set.
        if (selectIndex == position) {
            holder.setTextColor(R.id.name, ContextCompat.getColor(mContext, R.color.white));
            holder.setVisible(R.id.normal_bg, false);
            holder.setVisible(R.id.select_bg, true);
        } else {
            holder.setTextColor(R.id.name, ContextCompat.getColor(mContext, R.color.textBlack));
            holder.setVisible(R.id.normal_bg, true);
            holder.setVisible(R.id.select_bg, false);
        }
        holder.setText(R.id.name, jsonObject.optString("Title"));
    }
}

/*
 * Shows JSON image entries as grid cells that each hold only an image. Each cell is sized from the
 * screen width so that two cells and 28 dp of spacing fill one row.
 */
package com.vellador.lxh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.vellador.lxh.R;
import com.vellador.lxh.Util.DensityUtil;
import com.vellador.lxh.Util.GlideApp;
import com.vellador.lxh.base.MyAppConst;

import java.util.List;

import org.json.JSONObject;

public class HomeMidleGridAdapter extends BaseAdapter {
    private List<JSONObject> list;
    private LayoutInflater inflater;
    private Context mContext;

    public HomeMidleGridAdapter(Context context, List<JSONObject> list) {
        this.inflater = LayoutInflater.from(context);
        mContext = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_home_midle_grid, null);
        // The screen width from DensityUtil.widthPixels is the starting point for the cell size.
        int w = DensityUtil.widthPixels();
        int p = DensityUtil.dp2px(mContext, 28);
        // Halves the width left after the spacing; for example, a widthPixels of 1080 and a dp2px
        // result of 84 give w = (1080 - 84) / 2 = 498.
        w = (w - p) / 2;
        // Height keeps a 173:104 width-to-height ratio, so 498 * 104 / 173 = 299 in integer math;
        // multiplying first matters because 104 / 173 alone is 0.
        view.setLayoutParams(new LinearLayout.LayoutParams(w, w * 104 / 173));
        ImageView imgView = view.findViewById(R.id.img);
        String imgurl = MyAppConst.getUrlString(list.get(position).optString("Img"));
        GlideApp.with(mContext).load(imgurl).into(imgView);
        return view;
    }

}

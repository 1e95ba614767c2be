/*
 * Renders JSON group entries as fixed-size cards, one freshly inflated card per position. Each
 * card shows the entry's image through Glide, its Title and Price, and two counts. Positions map
 * straight to indexes in the list passed to the constructor, and getItem and getItemId both return
 * that same position.
 */
package com.vellador.lxh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellador.lxh.R;
import com.vellador.lxh.Util.DensityUtil;
import com.vellador.lxh.Util.GlideApp;
import com.vellador.lxh.base.MyAppConst;

import java.util.List;

import org.json.JSONObject;

public class HomeGroupAdapter extends BaseAdapter {
    private List<JSONObject> list;
    private LayoutInflater inflater;
    private Context mContext;

    public HomeGroupAdapter(Context context, List<JSONObject> list) {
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
        // Returns the position itself, not the JSON entry at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_home_group, null);
        // Inflating with a null parent drops the root size declared in the layout, so a fixed size
        // from DensityUtil.dp2px of 220 by 282 is set here as LinearLayout params.
        view.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dp2px(mContext, 220), DensityUtil.dp2px(mContext, 282)));
        ImageView imgView = view.findViewById(R.id.img);

        TextView name = view.findViewById(R.id.name);
        TextView groupcount = view.findViewById(R.id.count);
        TextView mincount = view.findViewById(R.id.min_count);
        TextView price = view.findViewById(R.id.price);
        JSONObject json = list.get(position);
        String imgurl = MyAppConst.getUrlString(json.optString("Img"));
        GlideApp.with(mContext).load(imgurl).into(imgView);
        name.setText(json.optString("Title"));
        price.setText(json.optString("Price"));
        // min_count receives GroupCount while count receives ReadyCount, so keep this pairing in
        // mind when editing either view.
        mincount.setText(json.optString("GroupCount"));
        groupcount.setText(json.optString("ReadyCount"));
        return view;

    }

}

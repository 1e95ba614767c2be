/*
 * Renders product JSON entries into freshly inflated rows that show image, title, sales count, a
 * short description, price and a struck-through old price. The isGoods flag given to the
 * constructor picks the background of every row. Every field is read with optString, so a missing
 * key shows as empty text rather than failing.
 */
package com.vellador.lxh.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellador.lxh.R;
import com.vellador.lxh.Util.GlideApp;
import com.vellador.lxh.base.MyAppConst;

import java.util.List;

import org.json.JSONObject;

public class HomeHotAdapter extends BaseAdapter {
    private List<JSONObject> list;
    private LayoutInflater inflater;
    /**
     * Set once by the constructor; true gives each row the goods background drawable, and false
     * gives it a plain white background.
     */
    private boolean isGoods = false;
    private Context mContext;

    public HomeHotAdapter(Context context, boolean isgoods, List<JSONObject> list) {
        this.inflater = LayoutInflater.from(context);
        isGoods = isgoods;
        this.list = list;
        mContext = context;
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
        View view = inflater.inflate(R.layout.item_home_hot, null);
        LinearLayout hotContent = view.findViewById(R.id.hot_content);
        if (isGoods) {
            hotContent.setBackgroundResource(R.drawable.home_goods_item_bg);
        } else {
            // Clearing the drawable first and then setting the color leaves a solid white
            // background.
            hotContent.setBackground(null);
            hotContent.setBackgroundColor(Color.WHITE);
        }
        ImageView imgView = view.findViewById(R.id.img);

        TextView name = view.findViewById(R.id.name);
        TextView count = view.findViewById(R.id.count);
        TextView desc = view.findViewById(R.id.desc);
        TextView price = view.findViewById(R.id.price);
        TextView oldprice = view.findViewById(R.id.old_price);
        // Draws the old price with a line through it to set it apart from the current price.
        oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        JSONObject json = list.get(position);
        String imgurl = MyAppConst.getUrlString(json.optString("Img"));
        // The empty placeholder image shows until Glide finishes loading or if loading fails.
        GlideApp.with(mContext).load(imgurl).placeholder(R.mipmap.empty).into(imgView);
        name.setText(json.optString("Title"));
        // The sales count follows a fixed label prefix, so a missing SaleCount still shows the
        // label with nothing after it.
        count.setText("销量" + json.optString("SaleCount"));
        desc.setText(json.optString("Hpl"));
        price.setText(json.optString("Price"));
        oldprice.setText(json.optString("OldPrice"));
        return view;
    }

}

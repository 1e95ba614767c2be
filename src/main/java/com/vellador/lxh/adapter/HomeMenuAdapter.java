/*
 * Fills a menu grid or list from JSON entries, with a freshly inflated cell per position showing
 * the entry's Title and an image loaded through Glide from MyAppConst.getUrlString applied to Img.
 */
package com.vellador.lxh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellador.lxh.R;
import com.vellador.lxh.Util.GlideApp;
import com.vellador.lxh.base.MyAppConst;

import java.util.List;

import org.json.JSONObject;

public class HomeMenuAdapter extends BaseAdapter {
    private List<JSONObject> list;
    private LayoutInflater inflater;
    private Context mContext;

    public HomeMenuAdapter(Context context, List<JSONObject> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        mContext = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int pos) {
        // Returns the position itself, not the JSON entry at that position.
        return pos;
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        // Inflates a new cell with no parent on every call rather than reusing convertView.
        View view = inflater.inflate(R.layout.item_home_category, null);
        JSONObject j = list.get(pos);
        TextView tv = view.findViewById(R.id.name);
        tv.setText(j.optString("Title"));
        ImageView img = view.findViewById(R.id.img);
        String imgurl = MyAppConst.getUrlString(j.optString("Img"));
        // The empty placeholder image shows until Glide finishes loading the menu icon.
        GlideApp.with(mContext).load(imgurl).placeholder(R.mipmap.empty).into(img);
        return view;

    }

}

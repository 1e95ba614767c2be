/*
 * Fills an adapter view from JSON entries, with a freshly inflated row per position showing the
 * entry's Title and an image that Glide loads from MyAppConst.getUrlString applied to ImgUrl.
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

public class CategoryRightAdapter extends BaseAdapter {
    private List<JSONObject> list;
    private LayoutInflater inflater;
    private Context mContext;

    public CategoryRightAdapter(Context context, List<JSONObject> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        mContext = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the JSON entry at that position.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row is inflated with no parent on every call, so the passed-in recycled view is
        // not used.
        View convertView = inflater.inflate(R.layout.item_category_right, null);
        ImageView img = convertView.findViewById(R.id.image);
        TextView tv = convertView.findViewById(R.id.name);
        // optString yields an empty string for a missing key, so absent fields give blank text and
        // an empty image path.
        JSONObject j = list.get(i);
        String url = MyAppConst.getUrlString(j.optString("ImgUrl"));
        GlideApp.with(mContext).load(url).into(img);
        tv.setText(j.optString("Title"));
        return convertView;
    }
}

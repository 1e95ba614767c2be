/*
 * Binds JSON house entries into RecyclerView rows showing title, subtitle, image, area, rooms,
 * amount and unit. The Desc array is turned into a list of strings and shown as tags in a
 * TagFlowLayout. A fresh tag adapter is built on each bind.
 */
package com.vellador.lxh.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellador.lxh.R;
import com.vellador.lxh.Util.GlideApp;
import com.vellador.lxh.base.MyAppConst;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeHouseAdapter extends CommonAdapter<JSONObject> {


    public HomeHouseAdapter(Context context, int layoutId, List<JSONObject> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder holder, JSONObject jsonObject, int position) {

        holder.setText(R.id.title, jsonObject.optString("Title"));
        holder.setText(R.id.desc, jsonObject.optString("Title2"));

        ImageView img = holder.getView(R.id.img);
        String imgurl = MyAppConst.getUrlString(jsonObject.optString("Img"));
        GlideApp.with(mContext).load(imgurl).into(img);
        holder.setText(R.id.area, jsonObject.optString("Areas"));
        holder.setText(R.id.rooms, jsonObject.optString("Rooms"));
        holder.setText(R.id.price, jsonObject.optString("Amount"));
        holder.setText(R.id.unit, jsonObject.optString("Unit"));
        List<String> tagList = new ArrayList<>();
        JSONArray desc = jsonObject.optJSONArray("Desc");
        // The null check in the loop condition skips the loop when Desc is absent or not an array,
        // leaving the tag list empty.
        for (int i = 0; desc != null && i < desc.length(); i++) {
            tagList.add(desc.optString(i));
        }
        TagFlowLayout tagFlowLayout = holder.getView(R.id.tag_flowlayout);
        // A new TagAdapter is set on every bind, so a recycled holder's old tags are replaced by
        // this entry's tags.
        tagFlowLayout.setAdapter(new TagAdapter<String>(tagList) {
            // Each tag is inflated against tagFlowLayout with attachToRoot false, so it takes its
            // layout params from that parent but is not added to it here.
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                //获取布局
                TextView tv = (TextView) mInflater.inflate(R.layout.item_house_tag,
                        tagFlowLayout, false);
                //给textview赋值
                tv.setText(s);
                return tv;
            }
        });
    }
}

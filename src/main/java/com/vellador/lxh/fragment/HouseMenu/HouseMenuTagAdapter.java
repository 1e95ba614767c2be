/*
 * Tag adapter for a TagFlowLayout that inflates one TextView per string. The library calls
 * onSelected and unSelected as tags toggle, and these switch the text between the theme color and
 * the dark color.
 */
package com.vellador.lxh.fragment.HouseMenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.vellador.lxh.R;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;

import java.util.List;

public class HouseMenuTagAdapter extends TagAdapter<String> {
    /**
     * Needed to inflate the tag views and resolve the colors; the base class takes only the list.
     */
    private Context mContext;

    HouseMenuTagAdapter(Context context, List<String> list) {
        super(list);
        this.mContext = context;
    }


    @Override
    public View getView(FlowLayout parent, int position, String s) {
        // The parent is passed so the layout params are inflated, but the view is not attached;
        // the flow layout adds it itself.
        TextView textView = (TextView) LayoutInflater.from(mContext).inflate(R.layout.item_house_menu_tag, parent, false);
        textView.setText(s);
        return textView;
    }

    @Override
    public void onSelected(int position, View view) {
        // The base class runs first so the library's own selection handling stays intact.
        super.onSelected(position, view);
        TextView textView = (TextView) view;
        textView.setTextColor(ContextCompat.getColor(mContext, R.color.themeColor));
    }

    @Override
    public void unSelected(int position, View view) {
        // Restores the dark text color given to tags that are not selected.
        super.unSelected(position, view);
        TextView textView = (TextView) view;
        textView.setTextColor(ContextCompat.getColor(mContext, R.color.textDark));
    }
}

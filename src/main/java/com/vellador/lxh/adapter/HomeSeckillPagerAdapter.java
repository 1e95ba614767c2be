/*
 * Pages through JSON flash-sale entries in a ViewPager, with each page showing an image, a title,
 * a price and a struck-through old price. The constructor registers the adapter as the pager's
 * page-change listener, and onPageSelected keeps currentPosition in step with the shown page. A
 * tap on a page's content area reports currentPosition to the ItemClickListener set through
 * setItemClickListener. instantiateItem returns the page view itself as the page key, which
 * destroyItem and isViewFromObject rely on.
 */
package com.vellador.lxh.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.vellador.lxh.R;
import com.vellador.lxh.Util.GlideApp;
import com.vellador.lxh.base.MyAppConst;

import java.util.List;

import org.json.JSONObject;

public class HomeSeckillPagerAdapter extends PagerAdapter implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private List<JSONObject> list;
    /**
     * Changed only by onPageSelected, so it stays 0 until the pager reports a page selection.
     */
    private int currentPosition = 0;
    private Context mContext;
    private ViewPager viewPager;
    private ItemClickListener itemClickListener;

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public HomeSeckillPagerAdapter(Context context, ViewPager viewPager, List<JSONObject> list) {
        mContext = context;
        // Removes every page-change listener already on the pager before adding this one, so
        // afterwards only this adapter gets page events until another listener is added.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(this);
        this.viewPager = viewPager;
        this.list = list;

    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_home_seckill, null);
        // The tag holds the page position, but onClick reports currentPosition instead of reading
        // this tag.
        view.setTag(position);
        // Only the seckill_content area is clickable, and its taps go to this adapter's onClick.
        view.findViewById(R.id.seckill_content).setOnClickListener(this);
        ImageView imgView = view.findViewById(R.id.img);

        TextView name = view.findViewById(R.id.seckill_item_name);
        TextView price = view.findViewById(R.id.seckill_item_price1);
        TextView oldprice = view.findViewById(R.id.seckill_item_price2);
        oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        JSONObject json = list.get(position);
        String imgurl = MyAppConst.getUrlString(json.optString("Img"));
        GlideApp.with(mContext).load(imgurl).placeholder(R.mipmap.empty).into(imgView);
        name.setText(json.optString("Title"));
        price.setText(json.optString("Price"));
        oldprice.setText(json.optString("OldPrice"));
        // The page is added to the container here, and the same view is returned as the key for
        // that page.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The cast holds because instantiateItem returns the View itself as the key.
        View v = (View) object;
        container.removeView(v);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Records the selected page so that a later tap reports the page that is showing.
        currentPosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        // With no listener set, taps are ignored.
        if (itemClickListener != null) {
            itemClickListener.onItemClick(currentPosition);
        }

    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }
}

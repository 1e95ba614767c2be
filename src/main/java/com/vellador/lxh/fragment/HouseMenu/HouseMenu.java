/*
 * Builds a dropdown filter popup for house listings with four panels: district list, price, room
 * layout and a tag section for area, floor and special features. Each choice is written into the
 * HouseParams singleton, and the popup then posts ShaixuanChagneEvent and dismisses itself. Any
 * dismissal also posts ShaixuanNoChagneEvent through the listener set in show(). Calls must run in
 * this order: construct, then setData with the server JSON, then setRent (it reads the stored
 * JSON), then show(anchor, index). Every list and tag group starts with a "不限" entry at position 0
 * that clears its filter, so a position n maps to JSON array element n - 1.
 */
package com.vellador.lxh.fragment.HouseMenu;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellador.lxh.R;
import com.vellador.lxh.Util.EditUtil;
import com.vellador.lxh.Util.SyLinearLayoutManager;
import com.vellador.lxh.base.BaseEvent;
import com.vellador.lxh.base.LocationConst;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 房源弹框
 */
public class HouseMenu {
    /**
     * Used to inflate the layout and tag views and to read the screen width in show().
     */
    private Context mContext;
    /**
     * A new window is created on every show(). The click handlers built in the constructor dismiss
     * whichever window is current, so they assume show() has already run.
     */
    private PopupWindow popupWindow;
    /**
     * Inflated once and reused by each new PopupWindow, so highlights, tag selections and typed
     * text carry over between shows.
     */
    private View contentView;

    //地址
    private TextView addressText;
    //数组
    private JSONObject jsonObject;
    //房源
    private List<JSONObject> addList = new ArrayList<>();
    /**
     * Draws the district rows from addList and remembers which one is highlighted.
     */
    private HouseMenuAddAdapter addAdapter;
    //价格
    private List<JSONObject> priceList = new ArrayList<>();
    private HouseMenuAddAdapter priceAdapter;
    //户型
    private List<JSONObject> roomsList = new ArrayList<>();
    private HouseMenuAddAdapter roomsAdapter;
    //面积
    private List<String> areaList = new ArrayList<>();
    /**
     * The selection is read from getSelectedList() only when the filter button is pressed.
     */
    private TagFlowLayout areaTagFlow;
    //楼层
    private List<String> floorList = new ArrayList<>();
    private TagFlowLayout floorTagFlow;
    //特色
    private List<String> specialrList = new ArrayList<>();
    private TagFlowLayout specialrTagFlow;

    //是否租房
    private boolean isRent = false;

    //价格输入框
    private EditText minPriceEdit, maxPriceEdit;
    //面积输入框
    private EditText minAreaEdit, maxAreaEdit;

    /**
     * Wires every view and handler once; the lists stay empty until setData and setRent fill them.
     */
    public HouseMenu(Context context) {
        this.mContext = context;
        contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_house_menu, null);
        // Closing this way still fires the dismiss listener, so ShaixuanNoChagneEvent is posted.
        contentView.findViewById(R.id.dissmiss).setOnClickListener(v -> popupWindow.dismiss());

        addressText = contentView.findViewById(R.id.address_text);
        // setData reads the city again, so a later location change shows up on refresh.
        addressText.setText(LocationConst.getInstance().getCityname());

        //价格
        minPriceEdit = contentView.findViewById(R.id.min_price);
        maxPriceEdit = contentView.findViewById(R.id.max_price);
        //面积
        minAreaEdit = contentView.findViewById(R.id.min_area);
        maxAreaEdit = contentView.findViewById(R.id.max_area);

        EditUtil.setHintTextSize(minPriceEdit, "最低价", 13);
        EditUtil.setHintTextSize(maxPriceEdit, "最高价", 13);
        EditUtil.setHintTextSize(minAreaEdit, "最小面积", 13);
        EditUtil.setHintTextSize(maxAreaEdit, "最大面积", 13);

        // No input field starts out focused.
        minPriceEdit.clearFocus();
        maxPriceEdit.clearFocus();
        minAreaEdit.clearFocus();
        maxAreaEdit.clearFocus();

        //确定价格
        contentView.findViewById(R.id.price_btn).setOnClickListener(v -> {
            String min = minPriceEdit.getText().toString();
            String max = maxPriceEdit.getText().toString();
            // A typed price takes precedence over the list. The list highlight moves to "不限" and
            // Jeid and JeTitle are cleared, so only TxtAmounts applies. Example: min "100" with an empty max
            // gives "100-". If both fields are empty, nothing changes, but the event is still
            // posted.
            if (min.length() > 0 || max.length() > 0) {

                priceAdapter.clickIndex(0);

                HouseParams.getInstance().setJeid("");
                HouseParams.getInstance().setJeTitle("");
                HouseParams.getInstance().setTxtAmounts(min+"-"+max);
            }

            // Posted even when both fields are empty, so listeners refresh with whatever list
            // price is already set.
            EventBus.getDefault().post(new BaseEvent.ShaixuanChagneEvent());
            popupWindow.dismiss();
        });


        //房源
        RecyclerView addRecycler = contentView.findViewById(R.id.address_recycler);
        SyLinearLayoutManager addLayoutManager = new SyLinearLayoutManager(mContext);
        addLayoutManager.setOrientation(RecyclerView.VERTICAL);
        addRecycler.setLayoutManager(addLayoutManager);
        // The adapter holds the addList reference, so setData refills that same list and only
        // needs notifyDataSetChanged.
        addAdapter = new HouseMenuAddAdapter(mContext, R.layout.item_pop_address, addList);
        addRecycler.setAdapter(addAdapter);
        addAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                addAdapter.clickIndex(position);

                // Row 0 is the "不限" placeholder, which has no Id, so the district filter is
                // cleared.
                if (position == 0) {
                    HouseParams.getInstance().setQyid("");
                    HouseParams.getInstance().setQyTitle("");
                } else {
                    // Ids and Titles are read from the server objects; optString gives "" if a key
                    // is missing.
                    HouseParams.getInstance().setQyid(addList.get(position).optString("Id"));
                    HouseParams.getInstance().setQyTitle(addList.get(position).optString("Title"));
                }


                EventBus.getDefault().post(new BaseEvent.ShaixuanChagneEvent());
                // Dismissing here also fires the NoChagne listener, so the change event is
                // followed by ShaixuanNoChagneEvent.
                popupWindow.dismiss();
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Returning false leaves long presses unhandled.
                return false;
            }
        });


        //价格
        RecyclerView priceRecycler = contentView.findViewById(R.id.price_recycler);
        SyLinearLayoutManager priceLayoutManager = new SyLinearLayoutManager(mContext);
        priceLayoutManager.setOrientation(RecyclerView.VERTICAL);
        priceRecycler.setLayoutManager(priceLayoutManager);
        // priceList stays empty until setRent picks the rent or sale price array.
        priceAdapter = new HouseMenuAddAdapter(mContext, R.layout.item_pop_address, priceList);
        priceRecycler.setAdapter(priceAdapter);
        priceAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                priceAdapter.clickIndex(position);

                if (position == 0) {
                    HouseParams.getInstance().setJeid("");
                    HouseParams.getInstance().setJeTitle("");
                } else {
                    HouseParams.getInstance().setJeid(priceList.get(position).optString("Id"));
                    HouseParams.getInstance().setJeTitle(priceList.get(position).optString("Title"));
                }
                // A price from the list replaces any typed price range.
                HouseParams.getInstance().setTxtAmounts("");
                EventBus.getDefault().post(new BaseEvent.ShaixuanChagneEvent());
                popupWindow.dismiss();
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });


        //房间
        RecyclerView roomsRecycler = contentView.findViewById(R.id.rooms_recycler);
        SyLinearLayoutManager roomsLayoutManager = new SyLinearLayoutManager(mContext);
        roomsLayoutManager.setOrientation(RecyclerView.VERTICAL);
        roomsRecycler.setLayoutManager(roomsLayoutManager);
        // Shares the row layout and adapter class with the district and price lists.
        roomsAdapter = new HouseMenuAddAdapter(mContext, R.layout.item_pop_address, roomsList);
        roomsRecycler.setAdapter(roomsAdapter);
        roomsAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                roomsAdapter.clickIndex(position);

                if (position == 0) {
                    HouseParams.getInstance().setHxid("");
                    HouseParams.getInstance().setHxTitle("");
                } else {
                    HouseParams.getInstance().setHxid(roomsList.get(position).optString("Id"));
                    HouseParams.getInstance().setHxTitle(roomsList.get(position).optString("Title"));
                }


                EventBus.getDefault().post(new BaseEvent.ShaixuanChagneEvent());
                popupWindow.dismiss();
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });

        //筛选
        areaTagFlow = contentView.findViewById(R.id.area_tag_layout);
        floorTagFlow = contentView.findViewById(R.id.floor_tag_layout);
        specialrTagFlow = contentView.findViewById(R.id.specialr_tag_layout);
        contentView.findViewById(R.id.sx_btn).setOnClickListener(v -> {
            // Each loop keeps the last index returned, and the value stays -1 when nothing is
            // selected. Example: area selected {2} gives tagIndex1 = 2, which maps to ListAreas
            // element 1.
            int tagIndex1 = -1;
            for (int t : areaTagFlow.getSelectedList()) {
                tagIndex1 = t;
            }
            int tagIndex2 = -1;
            for (int t : floorTagFlow.getSelectedList()) {
                tagIndex2 = t;
            }
            int tagIndex3 = -1;
            for (int t : specialrTagFlow.getSelectedList()) {
                tagIndex3 = t;
            }

            // 标签下标 0 为“不限”，对应数组下标需减一
            String min = minAreaEdit.getText().toString();
            String max = maxAreaEdit.getText().toString();
            // A typed area range takes precedence and clears Mjid. Floor and special tags apply
            // either way.
            if (min.length() > 0 || max.length() > 0) {
                HouseParams.getInstance().setTxtAreas(min+"-"+max);
                HouseParams.getInstance().setMjid("");

            } else {
                if (tagIndex1 > 0) {
                    // Tag 0 is "不限", hence the minus one. This assumes the stored JSON still
                    // matches the tags drawn by setData.
                    HouseParams.getInstance().setMjid(jsonObject.optJSONArray("ListAreas").optJSONObject(tagIndex1 - 1).optString("Id"));
                } else {
                    HouseParams.getInstance().setMjid("");
                }
                // An area from the tags replaces any typed area range.
                HouseParams.getInstance().setTxtAreas("");
            }


            if (tagIndex2 > 0) {
                // Same offset rule, applied to ListFloor.
                HouseParams.getInstance().setLcid(jsonObject.optJSONArray("ListFloor").optJSONObject(tagIndex2 - 1).optString("Id"));
            } else {
                HouseParams.getInstance().setLcid("");
            }

            if (tagIndex3 > 0) {
                // Only one Id is stored, taken from the last selected special tag.
                HouseParams.getInstance().setTsids(jsonObject.optJSONArray("ListSpecial").optJSONObject(tagIndex3 - 1).optString("Id"));
            } else {
                HouseParams.getInstance().setTsids("");
            }


            EventBus.getDefault().post(new BaseEvent.ShaixuanChagneEvent());
            popupWindow.dismiss();
        });
    }


    // 赋值
    public void setData(JSONObject jsonObject) {
        // Rebuilds all five lists from one server object. The keys ListArea, ListHuxing,
        // ListAreas, ListFloor and ListSpecial must each hold an array, because length() is called
        // on the result of optJSONArray.
        addressText.setText(LocationConst.getInstance().getCityname());
        // Kept for setRent and for the tag-index lookups in the filter handler.
        this.jsonObject = jsonObject;
        addList.clear();
        try {
            // Placeholder row holding only a Title, so the list positions line up with the
            // "position 0 means no filter" rule.
            addList.add(new JSONObject("{\"Title\":\"不限\"}"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < jsonObject.optJSONArray("ListArea").length(); i++) {
            addList.add(jsonObject.optJSONArray("ListArea").optJSONObject(i));
        }
        // The existing adapter's highlight index is not reset here.
        addAdapter.notifyDataSetChanged();

        //户型
        roomsList.clear();
        try {
            roomsList.add(new JSONObject("{\"Title\":\"不限\"}"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < jsonObject.optJSONArray("ListHuxing").length(); i++) {
            roomsList.add(jsonObject.optJSONArray("ListHuxing").optJSONObject(i));
        }
        roomsAdapter.notifyDataSetChanged();

        //面积
        areaList.clear();
        // The tags hold only Titles; Ids are looked up again from jsonObject when the filter is
        // confirmed.
        areaList.add("不限");
        for (int i = 0; i < jsonObject.optJSONArray("ListAreas").length(); i++) {
            areaList.add(jsonObject.optJSONArray("ListAreas").optJSONObject(i).optString("Title"));
        }
        // A fresh adapter is set on each call, so the tag views are rebuilt from the new list.
        areaTagFlow.setAdapter(new HouseMenuTagAdapter(mContext, areaList));


        //楼层
        floorList.clear();
        floorList.add("不限");
        for (int i = 0; i < jsonObject.optJSONArray("ListFloor").length(); i++) {
            floorList.add(jsonObject.optJSONArray("ListFloor").optJSONObject(i).optString("Title"));
        }
        floorTagFlow.setAdapter(new HouseMenuTagAdapter(mContext, floorList));


        //特色
        specialrList.clear();
        specialrList.add("不限");
        for (int i = 0; i < jsonObject.optJSONArray("ListSpecial").length(); i++) {
            specialrList.add(jsonObject.optJSONArray("ListSpecial").optJSONObject(i).optString("Title"));
        }
        specialrTagFlow.setAdapter(new HouseMenuTagAdapter(mContext, specialrList));
    }

    // 是否租房
    public void setRent(boolean isRent) {
        // Switching between rent and sale clears the chosen or typed price and highlights "不限",
        // since a price for one does not apply to the other.
        HouseParams.getInstance().setJeid("");
        HouseParams.getInstance().setJeTitle("");
        HouseParams.getInstance().setTxtAmounts("");

        // Highlights the "不限" row to match the price parameters cleared above.
        priceAdapter.clickIndex(0);

        // jsonObject must already be set by setData, or the array lookups below fail.
        this.isRent = isRent;
        priceList.clear();
        try {
            priceList.add(new JSONObject("{\"Title\":\"不限\"}"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Rent prices come from ListAmountRent and sale prices from ListAmount; both keep "不限" at
        // row 0.
        if (this.isRent) {
            for (int i = 0; i < jsonObject.optJSONArray("ListAmountRent").length(); i++) {
                priceList.add(jsonObject.optJSONArray("ListAmountRent").optJSONObject(i));
            }
        } else {
            for (int i = 0; i < jsonObject.optJSONArray("ListAmount").length(); i++) {
                priceList.add(jsonObject.optJSONArray("ListAmount").optJSONObject(i));
            }
        }

        priceAdapter.notifyDataSetChanged();

    }


    /**
     * index 0 shows districts, 1 price, 2 room layout and 3 the tag filter. Any other value hides
     * all four panels.
     */
    public void show(View anchor, int index) {
        // 0 房源  1 价格  2 户型  3 筛选
        contentView.findViewById(R.id.address_layout).setVisibility(index == 0 ? View.VISIBLE : View.GONE);
        contentView.findViewById(R.id.price_layout).setVisibility(index == 1 ? View.VISIBLE : View.GONE);
        // The room panel is the RecyclerView itself, not a wrapping layout.
        contentView.findViewById(R.id.rooms_recycler).setVisibility(index == 2 ? View.VISIBLE : View.GONE);
        contentView.findViewById(R.id.sx_layout).setVisibility(index == 3 ? View.VISIBLE : View.GONE);

        DisplayMetrics m = mContext.getResources().getDisplayMetrics();
        // Full screen width with height fitted to the content. The window is focusable, so the
        // EditText fields can take input.
        popupWindow = new PopupWindow(contentView, m.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Fires on every dismissal, whether from an item choice, a confirm button, the close view
        // or an outside touch.
        popupWindow.setOnDismissListener(() -> {
            Log.e("setOnDismissListener", "setOnDismissListener");
            EventBus.getDefault().post(new BaseEvent.ShaixuanNoChagneEvent());
        });
        // A non-null background lets the window be dismissed by back presses and outside touches.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAsDropDown(anchor, 0, 0);
        popupWindow.setOutsideTouchable(true);
    }


}

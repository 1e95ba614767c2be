/*
 * Shows a paged list of houses filtered by category, area, price, layout and search text, with the
 * filter state kept in the HouseParams singleton rather than in the fragment. getData fetches the
 * category data, and updateUI turns it into tabs and menu content and then calls getList. Most
 * later reloads also go through getList, usually by way of refreshLayout.autoRefresh and the
 * refresh listener. Filter changes arrive as EventBus events and as tab selections; each writes
 * HouseParams, resets the affected labels and restarts at page 1. pageIndex is the shared cursor
 * that refresh, load-more and both callbacks of getList read and adjust.
 */
package com.vellador.lxh.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.ArrayMap;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.sxu.shadowdrawable.ShadowDrawable;
import com.vellador.lxh.R;
import com.vellador.lxh.Util.StringUtil;
import com.vellador.lxh.Util.SyLinearLayoutManager;
import com.vellador.lxh.activity.WebActivity;
import com.vellador.lxh.adapter.HomeHouseAdapter;
import com.vellador.lxh.base.BaseEvent;
import com.vellador.lxh.base.LCallBack;
import com.vellador.lxh.base.LocationConst;
import com.vellador.lxh.base.MyApplication;
import com.vellador.lxh.base.TabEntity;
import com.vellador.lxh.bean.RequestBean;
import com.vellador.lxh.fragment.HouseMenu.HouseMenu;
import com.vellador.lxh.fragment.HouseMenu.HouseParams;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * setListener uses tabLayout, adapter and search, so it only works after initView has assigned
 * them.
 */
public class HouseFragment extends BaseFragment {


    /**
     * Filter popup: tabClick opens its pages 0 to 3, while updateUI, houseIndexEvent and tab
     * selection give it category data and the rent flag.
     */
    private HouseMenu houseMenu;

    /**
     * Labels of the four filter buttons; changeClick rewrites the first three from HouseParams
     * titles, and sxText2 goes back to its default whenever the category changes.
     */
    private TextView sxText1,sxText2,sxText3,sxText4;
    /**
     * Icons of the same buttons; tabClick switches one to its highlighted image and resetTabColor
     * switches all of them back.
     */
    private ImageView sxImg1,sxImg2,sxImg3,sxImg4;

    private CommonTabLayout tabLayout;
    private RefreshLayout refreshLayout;

    private HomeHouseAdapter adapter;
    /**
     * Rows of the house list, passed to the adapter; getList clears it for page 1, appends later
     * pages, and then notifies the adapter.
     */
    private List<JSONObject> list = new ArrayList<>();

    /**
     * 1-based page number sent to getHouseList; a value of 1 means the list is rebuilt from
     * scratch.
     */
    private int pageIndex = 1;

    /**
     * Response of initHouseList, holding the ListHouseCategory array that tab titles and category
     * ids are read from; it is null until that request succeeds.
     */
    private JSONObject jsonObject;

    private EditText search;

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_house;
    }

    @Override
    protected void initView() {
        super.initView();

        // onDestroy undoes this registration; the three @Subscribe methods receive events only
        // between the two calls.
        EventBus.getDefault().register(this);

        tabLayout = mRootView.findViewById(R.id.tab_layout);
        // A single blank tab gives the hidden tab bar data until updateUI replaces it with the
        // real categories and makes it visible.
        tabLayout.setVisibility(View.INVISIBLE);
        ArrayList<CustomTabEntity> tabs = new ArrayList<>();
        tabs.add(new TabEntity(" "));
        tabLayout.setTabData(tabs);

        search = mRootView.findViewById(R.id.search_text);

        // Draws a white background with a faint dark shadow behind the search box; sizes are given
        // in dp and converted to pixels.
        ShadowDrawable.setShadowDrawable(mRootView.findViewById(R.id.search),ContextCompat.getColor(mContext,R.color.white),
                QMUIDisplayHelper.dpToPx(4) ,Color.parseColor("#22000000"),QMUIDisplayHelper.dpToPx(4),0,0);

        refreshLayout = mRootView.findViewById(R.id.refresh_layout);
        refreshLayout.setEnableOverScrollDrag(false);
        refreshLayout.setRefreshHeader(new MaterialHeader(mContext));
        refreshLayout.setRefreshFooter(new ClassicsFooter(mContext).setSpinnerStyle(SpinnerStyle.Scale));
        // Refresh always restarts at page 1. Load-more advances pageIndex before requesting, and
        // onError moves it back, so the next load-more asks for the failed page again.
        refreshLayout.setOnRefreshListener(layout -> {
            pageIndex = 1;
            getList();
        });
        refreshLayout.setOnLoadMoreListener(layout -> {
            pageIndex ++;
            getList();
        });

        RecyclerView recyclerView = mRootView.findViewById(R.id.recyler);
        SyLinearLayoutManager linearLayoutManager = new SyLinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new HomeHouseAdapter(mContext,R.layout.item_home_house,list);
        recyclerView.setAdapter(adapter);

        sxText1 = mRootView.findViewById(R.id.sx_1_text);
        sxText2 = mRootView.findViewById(R.id.sx_2_text);
        sxText3 = mRootView.findViewById(R.id.sx_3_text);
        sxText4 = mRootView.findViewById(R.id.sx_4_text);

        sxImg1 = mRootView.findViewById(R.id.sx_1_img);
        sxImg2 = mRootView.findViewById(R.id.sx_2_img);
        sxImg3 = mRootView.findViewById(R.id.sx_3_img);
        sxImg4 = mRootView.findViewById(R.id.sx_4_img);
        // The menu is created once here; its content is filled in later through setData.
        houseMenu = new HouseMenu(mContext);
    }

    @Override
    protected void getData() {
        super.getData();
        // Requests the category data with empty parameters. Success stores the response, and
        // updateUI then builds the tabs and starts the list request. Failure only shows a dialog,
        // which leaves the tabs hidden and jsonObject null.
        MyApplication.httpServer.initHouseList(new RequestBean()).enqueue(new LCallBack<JSONObject>(JSONObject.class) {
            @Override
            protected void onSuccess(JSONObject jsonObject) {
                Log.e("initHouseList",jsonObject.toString());
                HouseFragment.this.jsonObject = jsonObject;

                updateUI();
            }

            @Override
            protected void onError(String error) {
                showTipDialog(error);
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // After a city change the area filter title and id are cleared and categories are fetched
        // again, which ends in a page-1 list request. The flag is cleared only when getList
        // succeeds, so a reload that fails is tried again on the next resume.
        if (LocationConst.getInstance().isChangeCityNeedReloadHouse()){
            sxText1.setText("区域");
            HouseParams.getInstance().setQyTitle("");
            HouseParams.getInstance().setQyid("");
            pageIndex = 1;
            getData();
        }
        // A keyword left in HouseParams is copied into the search box and then cleared. It
        // triggers one page-1 search and is not applied again on the next resume.
        if (HouseParams.getInstance().getKeyword().length() > 0){
            search.setText(HouseParams.getInstance().getKeyword());
            HouseParams.getInstance().setKeyword("");
            pageIndex = 1;
            getList();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs when the filter menu closes with changes. Each label shows the chosen title or its
     * default text. For price, JeTitle wins, then TxtAmounts as it stands: an empty JeTitle with
     * TxtAmounts "x" shows "x". autoRefresh then fires the refresh listener, which requests page
     * 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeClick(BaseEvent.ShaixuanChagneEvent event){

        if (HouseParams.getInstance().getQyTitle().equals("")){
            sxText1.setText("区域");
        }else {
            sxText1.setText(HouseParams.getInstance().getQyTitle());
        }

        if (HouseParams.getInstance().getJeTitle().equals("") && HouseParams.getInstance().getTxtAmounts().equals("")){
            sxText2.setText("价格");
        }else {
            if (HouseParams.getInstance().getJeTitle().equals("")){
                sxText2.setText(HouseParams.getInstance().getTxtAmounts());
            }else {
                sxText2.setText(HouseParams.getInstance().getJeTitle());
            }
        }

        if (HouseParams.getInstance().getHxTitle().equals("")){
            sxText3.setText("户型");
        }else {
            sxText3.setText(HouseParams.getInstance().getHxTitle());
        }

        resetTabColor();
        pageIndex = 1;
        refreshLayout.autoRefresh();
    }

    /**
     * The menu closed with nothing changed, so only the button highlight is cleared and no request
     * is sent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void nochangeClick(BaseEvent.ShaixuanNoChagneEvent event){
        resetTabColor();
    }

    /**
     * Builds the list request from the current HouseParams filters, the search box text and
     * pageIndex, with ten rows per page.
     */
    private void getList(){
        ArrayMap<String,String> params = new ArrayMap<>();
        params.put("txtId",HouseParams.getInstance().getIdStr());
        // The typed text is passed through StringUtil.gbEncoding before it is sent.
        params.put("txtSearch",StringUtil.gbEncoding(search.getText().toString()));
        params.put("txtAmounts",HouseParams.getInstance().getTxtAmounts());
        params.put("txtAreas",HouseParams.getInstance().getTxtAreas());
        params.put("pageIndex",pageIndex + "");
        params.put("pageSize","10");

        RequestBean requestBean = new RequestBean(params);
        MyApplication.httpServer.getHouseList(requestBean).enqueue(new LCallBack<JSONObject>(JSONObject.class) {
            @Override
            protected void onSuccess(JSONObject jsonObject) {
                Log.e("getHouseList",jsonObject.toString());
                // A successful list load marks the city change as handled, so onResume stops
                // reloading categories.
                LocationConst.getInstance().setChangeCityNeedReloadHouse(false);
                // Page 1 replaces the list; any other page appends to it.
                if (pageIndex == 1){
                    list.clear();
                }
                for (int i = 0; i < jsonObject.optJSONArray("ListHouse").length(); i++){
                    list.add(jsonObject.optJSONArray("ListHouse").optJSONObject(i));
                }
                adapter.notifyDataSetChanged();

                refreshLayout.finishRefresh();
                // Paging ends once the row count reaches the server total. With PagerTotalCount 23
                // and ten rows per page, pages 1 and 2 leave 10 and 20 rows and keep load-more
                // open, and page 3 brings the count to 23 and ends it. A missing total reads as 0
                // and also ends paging.
                if (jsonObject.optInt("PagerTotalCount") <= list.size()){
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }else {
                    refreshLayout.finishLoadMore();
                    // Reopens load-more in case an earlier result had ended it, for example before
                    // a filter change shrank or reset the list.
                    refreshLayout.resetNoMoreData();
                }
            }

            @Override
            protected void onError(String error) {
                showTipDialog(error);
                pageIndex--;
                // Both spinners are stopped because the failed request may have come from either a
                // refresh or a load-more.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                refreshLayout.resetNoMoreData();

            }
        });
    }

    /**
     * Requires jsonObject. Turns each ListHouseCategory entry's Title into a tab, in array order,
     * then selects the entry at HouseParams.getCategoryIndex, stores its Id as the current
     * category id and sets the rent mode from that id.
     */
    private void updateUI(){
        ArrayList<CustomTabEntity> tabs = new ArrayList<>();
        for (int i = 0; i < jsonObject.optJSONArray("ListHouseCategory").length(); i++){
            String title = jsonObject.optJSONArray("ListHouseCategory").optJSONObject(i).optString("Title");
            tabs.add(new TabEntity(title));
        }
        tabLayout.setTabData(tabs);
        tabLayout.setVisibility(View.VISIBLE);

        // The stored index must lie inside ListHouseCategory; optJSONObject gives null for an
        // index out of range.
        HouseParams.getInstance().setFlid(jsonObject.optJSONArray("ListHouseCategory")
                .optJSONObject(HouseParams.getInstance().getCategoryIndex()).optString("Id"));

        tabLayout.setCurrentTab(HouseParams.getInstance().getCategoryIndex());

        // The menu gets the full response first; rent mode is then set by comparing the selected
        // category id with one fixed id.
        houseMenu.setData(jsonObject);
        if (HouseParams.getInstance().getFlid().equals("CA691375F97546FD8A0370E00DF53132")){ //租房
            houseMenu.setRent(true);
        }else {
            houseMenu.setRent(false);
        }

        // setRent has cleared the price values in HouseParams; the price label is reset to match.
        sxText2.setText("价格");


        // With the category id in place, the first house page is requested for it.
        getList();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void houseIndexEvent(BaseEvent.HouseIndexEvent event){
        // This reads the category data kept by getData. Until that request has succeeded there is
        // none, and updateUI selects the category that HouseParams holds once it arrives.
        if (jsonObject == null) {
            return;
        }
        // Same category switch as in updateUI, but for the index carried by the event. The tab is
        // moved to match, and autoRefresh loads page 1 for the new category.
        HouseParams.getInstance().setFlid(jsonObject.optJSONArray("ListHouseCategory").optJSONObject(event.getIndex()).optString("Id"));
        houseMenu.setData(jsonObject);
        if (HouseParams.getInstance().getFlid().equals("CA691375F97546FD8A0370E00DF53132")){ //租房
            houseMenu.setRent(true);
        }else {
            houseMenu.setRent(false);
        }
        sxText2.setText("价格");
        tabLayout.setCurrentTab(event.getIndex());
        refreshLayout.autoRefresh();
    }

    @Override
    protected void setListener() {
        // A tab tap sets the category id, rent mode and price label the same way houseIndexEvent
        // does, but it does not call setData again.
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // position indexes ListHouseCategory directly, because updateUI built the tabs
                // from that array in the same order.
                HouseParams.getInstance().setFlid(jsonObject.optJSONArray("ListHouseCategory").optJSONObject(position).optString("Id"));

                if (HouseParams.getInstance().getFlid().equals("CA691375F97546FD8A0370E00DF53132")){ //租房
                    houseMenu.setRent(true);
                }else {
                    houseMenu.setRent(false);
                }
                sxText2.setText("价格");
                refreshLayout.autoRefresh();
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

        mRootView.findViewById(R.id.sx_1).setOnClickListener(tabClick);
        mRootView.findViewById(R.id.sx_2).setOnClickListener(tabClick);
        mRootView.findViewById(R.id.sx_3).setOnClickListener(tabClick);
        mRootView.findViewById(R.id.sx_4).setOnClickListener(tabClick);

        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // position indexes list directly, since list is the adapter's data; the row's Url
                // field is opened in WebActivity.
                String url = list.get(position).optString("Url");
                Intent intent = new Intent(mContext,WebActivity.class);
                intent.putExtra("url",url);
                startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });

        // Only the keyboard's search action is handled: it hides the keyboard and refreshes page 1
        // with the current text, returning true to consume the action. Other actions return false
        // and fall through to default handling.
        search.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH){
                hideKeyboard(search);
                refreshLayout.autoRefresh();
                return true;
            }
            return false;
        });

    }

    /**
     * 隐藏键盘
     */
    public void hideKeyboard(View view) {
        // Closes the soft keyboard for the window that holds the given view.
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Shared by the four filter buttons. It clears every highlight first so only the tapped button
     * stays highlighted, then opens the menu page of the same position (0 to 3) anchored below
     * R.id.line.
     */
    private View.OnClickListener tabClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            resetTabColor();
            if (v.getId() == R.id.sx_1){
                houseMenu.show(mRootView.findViewById(R.id.line),0);
                sxText1.setTextColor(ContextCompat.getColor(mContext,R.color.themeColor));
                sxImg1.setImageResource(R.mipmap.arrow04_1);
            }else if (v.getId() == R.id.sx_2){
                houseMenu.show(mRootView.findViewById(R.id.line),1);
                sxText2.setTextColor(ContextCompat.getColor(mContext,R.color.themeColor));
                sxImg2.setImageResource(R.mipmap.arrow04_1);
            }else if (v.getId() == R.id.sx_3){
                houseMenu.show(mRootView.findViewById(R.id.line),2);
                sxText3.setTextColor(ContextCompat.getColor(mContext,R.color.themeColor));
                sxImg3.setImageResource(R.mipmap.arrow04_1);
            }else if (v.getId() == R.id.sx_4){
                houseMenu.show(mRootView.findViewById(R.id.line),3);
                sxText4.setTextColor(ContextCompat.getColor(mContext,R.color.themeColor));
                // The fourth button has its own icon pair instead of the arrow.
                sxImg4.setImageResource(R.mipmap.icon11_1);
            }

        }
    };

    /**
     * Puts all four buttons back to the unselected text color and icons; it runs before one button
     * is highlighted and whenever the menu closes.
     */
    private void resetTabColor(){
        sxText1.setTextColor(ContextCompat.getColor(mContext,R.color.textDark));
        sxText2.setTextColor(ContextCompat.getColor(mContext,R.color.textDark));
        sxText3.setTextColor(ContextCompat.getColor(mContext,R.color.textDark));
        sxText4.setTextColor(ContextCompat.getColor(mContext,R.color.textDark));

        sxImg1.setImageResource(R.mipmap.arrow04);
        sxImg2.setImageResource(R.mipmap.arrow04);
        sxImg3.setImageResource(R.mipmap.arrow04);
        sxImg4.setImageResource(R.mipmap.icon11);
    }
}

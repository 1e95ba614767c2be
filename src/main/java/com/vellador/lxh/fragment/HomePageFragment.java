/*
 * Builds and drives an Android home screen: initView finds the views and binds each adapter to a
 * list field that is later cleared and refilled in place. getData requests homeIndex, keeps the
 * response in jsonObject and calls updateUI, which fills the banners, menu grid, marquee,
 * second-hand list, four-item grid and category tabs, then restarts the paged bottom list at tab
 * 0. getBottomData pages that list through getRedList, using categoryIndex and pageIndex as shared
 * paging state. The click handlers read jsonObject arrays by position, so they rely on updateUI
 * having built each view from the same array in the same order. They open pages in WebActivity
 * through gotoWeb or post EventBus events.
 */
package com.vellador.lxh.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.ArrayMap;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.gcssloop.widget.RCRelativeLayout;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundLinearLayout;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.sunfusheng.marqueeview.MarqueeView;
import com.sxu.shadowdrawable.ShadowDrawable;
import com.vellador.lxh.R;
import com.vellador.lxh.Util.DensityUtil;
import com.vellador.lxh.Util.GlideApp;
import com.vellador.lxh.Util.SyLinearLayoutManager;
import com.vellador.lxh.activity.WebActivity;
import com.vellador.lxh.activity.loginRegister.LoginActivity;
import com.vellador.lxh.adapter.HomeHouseAdapter;
import com.vellador.lxh.adapter.HomeMenuAdapter;
import com.vellador.lxh.adapter.HomeMidleGridAdapter;
import com.vellador.lxh.base.BaseEvent;
import com.vellador.lxh.base.LCallBack;
import com.vellador.lxh.base.LocationConst;
import com.vellador.lxh.base.MyAppConst;
import com.vellador.lxh.base.MyApplication;
import com.vellador.lxh.base.SharedPref;
import com.vellador.lxh.base.TabEntity;
import com.vellador.lxh.bean.RequestBean;
import com.vellador.lxh.fragment.HouseMenu.HouseParams;
import com.vellador.lxh.views.MyGridView;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.loader.ImageLoader;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class HomePageFragment extends BaseFragment implements View.OnClickListener {

    private NestedScrollView mScrollView;
    private RefreshLayout refreshLayout;
    private Banner banner;
    private Banner midleBanner;
    private RCRelativeLayout bannerBg;
    private FrameLayout topBar;
    private LinearLayout searchBar;
    private QMUIRoundLinearLayout address1;
    private QMUIRoundLinearLayout search1;
    private TextView addressText1;
    private TextView addressText2;
    private MyGridView menuGrid;
    private MyGridView midleGrid;
    private CommonTabLayout tabLayout;
    private MarqueeView marqueeView;
    private HomeMenuAdapter menuAdapter;
    private HomeMidleGridAdapter midleGridAdapter;
    private TextView telTextView;
    private TextView ModelErshouHouseCategory;

    /**
     * Scroll threshold in pixels, set in initView to the banner height minus 28dp; the scroll
     * listener swaps the two search bars when it is crossed.
     */
    private int topBarMaginTop = 0;
    /**
     * Owned by menuAdapter from initView on; updateUI clears and refills this same list object so
     * the adapter keeps seeing it.
     */
    private List<JSONObject> menuList = new ArrayList<>();

    private RecyclerView midleRecycler;
    private HomeHouseAdapter houseAdapter;
    /**
     * Backs houseAdapter and is refilled in place from ListershouHouse.
     */
    private List<JSONObject> midleHouseList = new ArrayList<>();
    /**
     * Backs midleGridAdapter and is refilled in place from ListUpBanner.
     */
    private List<JSONObject> midleGridList = new ArrayList<>();

    /**
     * Created once in initView and handed to marqueeView; updateUI clears it and restarts the
     * marquee with the same list.
     */
    private List<String> marqueeList;


    /**
     * Latest successful homeIndex response, null until the first one arrives; click handlers, the
     * phone button and the layer event all read from it.
     */
    private JSONObject jsonObject;
    private RecyclerView recyclerView;
    private HomeHouseAdapter bottomAdapter;
    /**
     * Position i matches tab i, because both are built from ListHouseCategory; getBottomData reads
     * the category Id from here by tab index.
     */
    private List<JSONObject> houseCategoryList = new ArrayList<>();
    /**
     * Backs bottomAdapter and grows by one page per successful load-more; it is cleared only when
     * the category changes.
     */
    private List<JSONObject> houseList = new ArrayList<>();
    /**
     * Category whose pages are in houseList; -1 means none, so the next getBottomData call always
     * starts a new category.
     */
    private int categoryIndex = -1;
    /**
     * 1-based page number of the last page requested for categoryIndex.
     */
    private int pageIndex = 1;


    @Override
    protected int setLayoutId() {
        return R.layout.fragment_homepage;
    }

    @Override
    protected void initView() {
        super.initView();
        // Registers the @Subscribe methods below on the main thread.
        EventBus.getDefault().register(this);
        mScrollView = mRootView.findViewById(R.id.scrollView);
        refreshLayout = mRootView.findViewById(R.id.refresh_layout);
        refreshLayout.setEnableOverScrollDrag(false);
        refreshLayout.setRefreshHeader(new MaterialHeader(mContext));
        refreshLayout.setRefreshFooter(new ClassicsFooter(mContext).setSpinnerStyle(SpinnerStyle.Scale));
        // Pull-to-refresh reloads the whole page; getData ends in updateUI, which also restarts
        // the bottom list.
        refreshLayout.setOnRefreshListener(refreshLayout -> getData());
        // Load-more passes the current tab; since it equals categoryIndex, getBottomData moves to
        // the next page.
        refreshLayout.setOnLoadMoreListener(refreshLayout -> getBottomData(tabLayout.getCurrentTab()));

        //顶部搜索栏
        topBar = mRootView.findViewById(R.id.top_bar);
        // Stays hidden until the scroll listener in setListener first runs.
        topBar.setVisibility(View.GONE);

        searchBar = mRootView.findViewById(R.id.search_bar);
        address1 = mRootView.findViewById(R.id.address_1);
        search1 = mRootView.findViewById(R.id.search_1);
        ShadowDrawable.setShadowDrawable(address1, ContextCompat.getColor(mContext, R.color.white), QMUIDisplayHelper.dpToPx(4), Color.parseColor("#22000000"), QMUIDisplayHelper.dpToPx(3), 0, 0);
        ShadowDrawable.setShadowDrawable(search1, ContextCompat.getColor(mContext, R.color.white), QMUIDisplayHelper.dpToPx(4), Color.parseColor("#33000000"), QMUIDisplayHelper.dpToPx(3), 0, 0);

        addressText1 = mRootView.findViewById(R.id.address_text_1);
        addressText2 = mRootView.findViewById(R.id.address_text_2);
        addressText1.setText(LocationConst.getInstance().getCityname());
        addressText2.setText(LocationConst.getInstance().getCityname());


        //banner
        int barHeight = 208;
        banner = mRootView.findViewById(R.id.banner);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) banner.getLayoutParams();
        // Keeps the banner at a 375:208 width-to-height ratio with integer division, e.g. a 1080
        // px screen gives 1080 * 208 / 375 = 599 px.
        int bHeight = DensityUtil.widthPixels() * barHeight / 375;
        params.height = bHeight;
        banner.setLayoutParams(params);
        // Places the inline search bar 28dp above the banner's bottom edge; the same value is the
        // scroll threshold for showing the fixed top bar.
        topBarMaginTop = bHeight - QMUIDisplayHelper.dpToPx(28);
        RelativeLayout.LayoutParams sbParams = (RelativeLayout.LayoutParams) searchBar.getLayoutParams();
        sbParams.setMargins(0, topBarMaginTop, 0, 0);

        //设置中部banner
        midleBanner = mRootView.findViewById(R.id.midle_banner);
        bannerBg = mRootView.findViewById(R.id.midle_banner_rclyout);
        // Middle banner spans the screen width less 20dp, and its height keeps a 350:120 ratio,
        // e.g. 1020 px wide gives 1020 * 120 / 350 = 349 px.
        int mbWidth = DensityUtil.widthPixels() - DensityUtil.dp2px(mContext, 20f);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) bannerBg.getLayoutParams();
        lp.width = mbWidth;
        lp.height = mbWidth * 120 / 350;
        bannerBg.setLayoutParams(lp);

        // Needs banner and midleBanner to have been looked up above.
        initBanner();


        //菜单界面
        menuGrid = mRootView.findViewById(R.id.menu_grid);

        menuAdapter = new HomeMenuAdapter(mContext, menuList);
        menuGrid.setAdapter(menuAdapter);

        marqueeView = mRootView.findViewById(R.id.marquee_view);
        marqueeList = new ArrayList<>();
        // Starts with an empty list; real titles come from ListArticleOfNew in updateUI.
        marqueeView.startWithList(marqueeList);

        telTextView = mRootView.findViewById(R.id.tel);

        //二手房
        ModelErshouHouseCategory = mRootView.findViewById(R.id.ModelErshouHouseCategory);
        //1.列表
        midleRecycler = mRootView.findViewById(R.id.midle_recyler);
        SyLinearLayoutManager linearLayoutManager = new SyLinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        midleRecycler.setLayoutManager(linearLayoutManager);
        // The second-hand list and the bottom list use the same adapter class and item layout,
        // each over its own list.
        houseAdapter = new HomeHouseAdapter(mContext, R.layout.item_home_house, midleHouseList);
        midleRecycler.setAdapter(houseAdapter);

        //2.四个推荐
        midleGrid = mRootView.findViewById(R.id.midle_grid);

        midleGridAdapter = new HomeMidleGridAdapter(mContext, midleGridList);
        midleGrid.setAdapter(midleGridAdapter);

        //楼盘分类
        tabLayout = mRootView.findViewById(R.id.tab_layout);
        ArrayList<CustomTabEntity> arrayList = new ArrayList<>();
        // A single blank placeholder tab gives the tab layout data before homeIndex arrives;
        // updateUI replaces it with the real categories.
        arrayList.add(new TabEntity(" "));
        tabLayout.setTabData(arrayList);

        //楼盘列表
        recyclerView = mRootView.findViewById(R.id.recyler);
        SyLinearLayoutManager ll = new SyLinearLayoutManager(mContext);
        ll.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(ll);
        bottomAdapter = new HomeHouseAdapter(mContext, R.layout.item_home_house, houseList);
        recyclerView.setAdapter(bottomAdapter);
    }

    /**
     * Sets up both carousels with a Glide loader and empty image lists; updateUI later supplies
     * URLs and calls start again.
     */
    private void initBanner() {
        //设置样式
        banner.setBannerStyle(1);
        //设置图片加载器
        banner.setImageLoader(new ImageLoader() {
            @Override
            public void displayImage(Context context, Object config, ImageView imageView) {
                // config is one element of the list passed to setImages, here a URL string built
                // by MyAppConst.getUrlString.
                GlideApp.with(context).load(config).into(imageView);
            }
        });
        //设置图片集合
        List<String> list = new ArrayList<>();

        banner.setImages(list);
        //设置banner动画效果
        banner.setBannerAnimation(Transformer.Default);
        //设置轮播时间
        banner.setDelayTime(3000);
        //设置指示器位置
        banner.setIndicatorGravity(6);
        //banner设置方法全部调用完毕时最后调用
        banner.start();

        midleBanner.setBannerStyle(1);
        //设置图片加载器
        midleBanner.setImageLoader(new ImageLoader() {
            @Override
            public void displayImage(Context context, Object config, ImageView imageView) {
                GlideApp.with(context).load(config).into(imageView);
            }
        });
        //设置图片集合
        List<String> mlist = new ArrayList<>();

        midleBanner.setImages(mlist);
        //设置banner动画效果
        midleBanner.setBannerAnimation(Transformer.Default);
        //设置轮播时间
        midleBanner.setDelayTime(3000);
        //设置指示器位置
        midleBanner.setIndicatorGravity(7);
        //banner设置方法全部调用完毕时最后调用
        midleBanner.start();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag stays set until a homeIndex request succeeds, so a failed reload is tried again
        // on the next resume; autoRefresh runs the refresh listener and so getData.
        if (LocationConst.getInstance().isChangeCityNeedReloadHome()) {
            addressText1.setText(LocationConst.getInstance().getCityname());
            addressText2.setText(LocationConst.getInstance().getCityname());
            refreshLayout.autoRefresh();
        }
    }

    @Override
    protected void getData() {
        super.getData();
        RequestBean rb = new RequestBean();

        // Sends an empty RequestBean; the response is stored whole and read again by later clicks.
        MyApplication.httpServer.homeIndex(rb).enqueue(new LCallBack<JSONObject>(JSONObject.class) {
            @Override
            protected void onSuccess(JSONObject obj) {
                jsonObject = obj;
                Log.i("homeIndex", obj.toString());
                // Cleared only on success, so onResume keeps retrying after a city change until
                // data arrives.
                LocationConst.getInstance().setChangeCityNeedReloadHome(false);
                updateUI();
                refreshLayout.finishRefresh();
                // Re-enables load-more after an earlier page ended with no more data.
                refreshLayout.resetNoMoreData();
            }

            @Override
            protected void onError(String errMsg) {
                // On failure the previous jsonObject and views stay as they were.
                showTipDialog(errMsg);
                refreshLayout.finishRefresh();
                refreshLayout.resetNoMoreData();
            }
        });
    }

    private void getBottomData(int index) {
        // A new tab restarts at page 1 with an empty list; the same tab moves to the next page.
        // For example, selecting tab 2 gives page 1, two load-mores give pages 2 and 3, and
        // switching to tab 0 clears the list and gives page 1.
        if (categoryIndex != index) {
            categoryIndex = index;
            pageIndex = 1;
            houseList.clear();
            bottomAdapter.notifyDataSetChanged();
            // A new category may have more pages even if the last one ended with no more data.
            refreshLayout.resetNoMoreData();
        } else {
            pageIndex++;
        }

        ArrayMap<String, String> arrayMap = new ArrayMap<>();
        arrayMap.put("pageIndex", "" + pageIndex);
        arrayMap.put("pageSize", "10");
        // index must be a valid position in houseCategoryList, which updateUI fills before it
        // calls this method.
        arrayMap.put("txtId", houseCategoryList.get(index).optString("Id"));
        MyApplication.httpServer.getRedList(new RequestBean(arrayMap)).enqueue(new LCallBack<JSONObject>(JSONObject.class) {
            @Override
            protected void onSuccess(JSONObject object) {
                // A late answer for a category that is no longer shown is dropped.
                if (index != categoryIndex) {
                    return;
                }
                List<JSONObject> arrayJSONObjects = new ArrayList<>();
                // Copies the page's ListRedHouse items in order, so houseList positions match the
                // visible rows.
                for (int i = 0; i < object.optJSONArray("ListRedHouse").length(); i++) {
                    arrayJSONObjects.add(object.optJSONArray("ListRedHouse").optJSONObject(i));
                }
                houseList.addAll(arrayJSONObjects);
                bottomAdapter.notifyDataSetChanged();
                // A full page of 10 may have more after it, while a shorter one ends paging. With
                // 23 items, the pages hold 10, 10 and 3, and the third marks no more data. With
                // exactly 20 items, a third request returns 0 items and then marks it.
                if (arrayJSONObjects.size() == 10) {
                    refreshLayout.finishLoadMore();
                } else {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
            }

            @Override
            protected void onError(String errMsg) {
                if (index != categoryIndex) {
                    return;
                }
                showTipDialog(errMsg);
                // The failed page is asked for again by the next load-more.
                pageIndex--;
                refreshLayout.finishLoadMore();
            }
        });
    }

    /**
     * Reads every section from jsonObject and expects each named array and object to be present in
     * the response.
     */
    private void updateUI() {
        //轮播图
        List<String> bannerImgUrls = new ArrayList<>();
        for (int i = 0; i < jsonObject.optJSONArray("ListTopBanner").length(); i++) {
            // Each banner URL comes from an item's Img value passed through
            // MyAppConst.getUrlString; the click handler maps position i back to the same
            // ListTopBanner item.
            bannerImgUrls.add(MyAppConst.getUrlString(jsonObject.optJSONArray("ListTopBanner").optJSONObject(i).optString("Img")));
        }
        banner.setImages(bannerImgUrls);
        banner.start();

        //九宫格
        menuList.clear();
        // Menu positions follow ListNav order, which the menu click handler depends on.
        menuList.addAll(jsonToList("ListNav"));
        menuAdapter.notifyDataSetChanged();

        //公告
        marqueeList.clear();
        for (int i = 0; i < jsonObject.optJSONArray("ListArticleOfNew").length(); i++) {
            String str = jsonObject.optJSONArray("ListArticleOfNew").optJSONObject(i).optString("Title");
            marqueeList.add(str);
        }
        marqueeView.startWithList(marqueeList);
        // The same Tel400 value is dialled by the phone button.
        telTextView.setText(jsonObject.optString("Tel400"));

        //二手房列表
        ModelErshouHouseCategory.setText(jsonObject.optJSONObject("ModelErshouHouseCategory").optString("Title"));
        midleHouseList.clear();
        // The second-hand click handler indexes ListershouHouse by the row position, relying on
        // this same order.
        midleHouseList.addAll(jsonToList("ListershouHouse"));
        houseAdapter.notifyDataSetChanged();

        //四宫格
        midleGridList.clear();
        midleGridList.addAll(jsonToList("ListUpBanner"));
        midleGridAdapter.notifyDataSetChanged();

        //底部轮播图
        List<String> bottomBannerImgUrls = new ArrayList<>();
        for (int i = 0; i < jsonObject.optJSONArray("ListBottomBanner").length(); i++) {
            bottomBannerImgUrls.add(MyAppConst.getUrlString(jsonObject.optJSONArray("ListBottomBanner").optJSONObject(i).optString("Img")));
        }
        midleBanner.setImages(bottomBannerImgUrls);
        midleBanner.start();

        //楼盘标签
        ArrayList<CustomTabEntity> arrayList = new ArrayList<>();
        for (int i = 0; i < jsonObject.optJSONArray("ListHouseCategory").length(); i++) {
            String str = jsonObject.optJSONArray("ListHouseCategory").optJSONObject(i).optString("Title");
            arrayList.add(new TabEntity(str));
        }
        // Replaces the tab titles; houseCategoryList is filled from the same array below, so
        // titles and category ids line up by position.
        tabLayout.setTabData(arrayList);

        //首页弹层，每天只弹一次（MainActivity 显示时写入 layerDate）
        JSONObject layer = jsonObject.optJSONObject("ModelLayer");
        // Posts the layer event only when ModelLayer exists, its Img is non-empty and the stored
        // layerDate differs from today's yyyy-MM-dd string; when layerDate already holds today's
        // string, nothing is posted.
        if (layer != null && !layer.optString("Img").equals("") && !getDateStr(new Date()).equals(mContext.getSharedPreferences(SharedPref.NAME, Context.MODE_PRIVATE).getString("layerDate", ""))) {
            EventBus.getDefault().post(new BaseEvent.HomeLayerEvent(layer.optString("Img")));
        }

        //楼盘列表
        houseCategoryList.clear();
        // Must be filled before getBottomData(0), which reads the Id at index 0.
        houseCategoryList.addAll(jsonToList("ListHouseCategory"));
        // Setting -1 makes getBottomData(0) always count as a new category, so the list restarts
        // at page 1 even if tab 0 was already shown. The tab bar is moved to tab 0 to match.
        categoryIndex = -1;
        tabLayout.setCurrentTab(0);
        getBottomData(0);
    }

    private static String getDateStr(Date date) {
        // Formats in the device's default time zone, so the once-per-day check follows local days;
        // a new formatter is made on each call.
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    /**
     * Copies the named array of jsonObject into a new list in array order; the list shares the
     * JSONObject items with jsonObject.
     */
    private List<JSONObject> jsonToList(String name) {
        List<JSONObject> arrayJSONObjects = new ArrayList<>();
        for (int i = 0; i < jsonObject.optJSONArray(name).length(); i++) {
            arrayJSONObjects.add(jsonObject.optJSONArray(name).optJSONObject(i));
        }
        return arrayJSONObjects;
    }

    @Override
    protected void setListener() {

        //首页轮播
        banner.setOnBannerListener(i -> gotoWeb(jsonObject.optJSONArray("ListTopBanner").optJSONObject(i).optString("Url")));

        //九宫格
        menuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position is the index into ListNav, matching how menuList was built.
                String url = jsonObject.optJSONArray("ListNav").optJSONObject(position).optString("Url");

                // Four specific house-list URLs stay in the app: each sets the HouseParams
                // category index to 0, 1, 2 or 3 and posts HouseIndexEvent with that index plus
                // PopupCilickToFragmenIndex(1).
                if (url.equals("/house/houselist?id=B184910ABE73413A8F9FCCB68E35368D")) {
                    HouseParams.getInstance().setCategoryIndex(0);
                    EventBus.getDefault().post(new BaseEvent.HouseIndexEvent(0));
                    EventBus.getDefault().post(new BaseEvent.PopupCilickToFragmenIndex(1));
                } else if (url.equals("/house/houselist?id=CA691375F97546FD8A0370E00DF53132")) {
                    HouseParams.getInstance().setCategoryIndex(1);
                    EventBus.getDefault().post(new BaseEvent.HouseIndexEvent(1));
                    EventBus.getDefault().post(new BaseEvent.PopupCilickToFragmenIndex(1));
                } else if (url.equals("/house/houselist?id=5C0B707CBDB44ED2939B626B4657E7ED")) {
                    HouseParams.getInstance().setCategoryIndex(2);
                    EventBus.getDefault().post(new BaseEvent.HouseIndexEvent(2));
                    EventBus.getDefault().post(new BaseEvent.PopupCilickToFragmenIndex(1));
                } else if (url.equals("/house/houselist?id=E788802E3F9F48E8977E967B87CBC3F6")) {
                    HouseParams.getInstance().setCategoryIndex(3);
                    EventBus.getDefault().post(new BaseEvent.HouseIndexEvent(3));
                    EventBus.getDefault().post(new BaseEvent.PopupCilickToFragmenIndex(1));
                } else if (url.equals("/User/Entrust.html")) {
                    // The entrust page opens only when logged in; otherwise LoginActivity starts
                    // and this handler does not open the page afterwards.
                    if (MyApplication.pref.isLogin()) {
                        gotoWeb(url);
                    } else {
                        startActivity(new Intent(mContext, LoginActivity.class));
                    }
                } else {
                    gotoWeb(url);
                }
            }
        });


        // 公告点击事件
        marqueeView.setOnItemClickListener((i, view) -> {
            // Announcements open with isColorTop true, unlike the banners and menu.
            gotoWeb(jsonObject.optJSONArray("ListArticleOfNew").optJSONObject(i).optString("Url"), true);
        });


        //二手房列表
        houseAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Row position is the index into ListershouHouse, as set in updateUI.
                String url = jsonObject.optJSONArray("ListershouHouse").optJSONObject(position).optString("Url");
                gotoWeb(url, true);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });

        //四宫格
        midleGrid.setOnItemClickListener((adapterView, view, i, l) -> gotoWeb(jsonObject.optJSONArray("ListUpBanner").optJSONObject(i).optString("Url")));


        //底层轮播
        midleBanner.setOnBannerListener(i -> gotoWeb(jsonObject.optJSONArray("ListBottomBanner").optJSONObject(i).optString("Url")));

        //热点楼盘点击事件
        bottomAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Reads houseList rather than jsonObject, since this list holds several getRedList
                // pages.
                String url = houseList.get(position).optString("Url");
                gotoWeb(url, true);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });


        //楼盘tab点击事件
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Switching tabs restarts that category at page 1 through getBottomData.
                getBottomData(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });


        mScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY,
                                       int oldScrollX, int oldScrollY) {

                // Past the threshold the fixed top bar shows and the inline bar turns INVISIBLE,
                // keeping its layout space so the content does not shift.
                if (scrollY > topBarMaginTop) {
                    topBar.setVisibility(View.VISIBLE);
                    searchBar.setVisibility(View.INVISIBLE);
                } else {
                    topBar.setVisibility(View.INVISIBLE);
                    searchBar.setVisibility(View.VISIBLE);
                }
            }
        });

        mRootView.findViewById(R.id.phone).setOnClickListener(v -> {
            // Does nothing before homeIndex succeeds, since the number comes from Tel400.
            if (jsonObject == null) {
                return;
            }
            // From API 23, CALL_PHONE is a runtime permission and must be granted before
            // ACTION_CALL.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (PermissionChecker.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    // This branch only asks for the permission; the call is not placed here, so
                    // the user taps again once it is granted.
                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, WebActivity.REQUEST_CODE_ASK_CALL_PHONE);
                } else {
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    Uri data = Uri.parse("tel:" + jsonObject.optString("Tel400"));
                    intent.setData(data);
                    startActivity(intent);
                }
            } else {
                // Below API 23 the install-time permission is enough, so the call is placed at
                // once.
                Intent intent = new Intent(Intent.ACTION_CALL);
                Uri data = Uri.parse("tel:" + jsonObject.optString("Tel400"));
                intent.setData(data);
                startActivity(intent);
            }
        });

        // These five views share onClick below.
        mRootView.findViewById(R.id.address_1).setOnClickListener(this);
        mRootView.findViewById(R.id.address_2).setOnClickListener(this);
        search1.setOnClickListener(this);
        mRootView.findViewById(R.id.search_2).setOnClickListener(this);
        mRootView.findViewById(R.id.more).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Search and address read the homeIndex response, so they do nothing until it has arrived.
        if (jsonObject == null && view.getId() != R.id.more) {
            return;
        }
        switch (view.getId()) {
            case R.id.search_2:
            case R.id.search_1:
                // SearchUrl and setLocationUrl come from the homeIndex response.
                gotoWeb(jsonObject.optString("SearchUrl"));
                break;
            case R.id.address_1:
            case R.id.address_2:
                gotoWeb(jsonObject.optString("setLocationUrl"));
                break;
            case R.id.more:
                // Works without jsonObject and posts the same category-0 events as the first menu
                // shortcut.
                HouseParams.getInstance().setCategoryIndex(0);
                EventBus.getDefault().post(new BaseEvent.HouseIndexEvent(0));
                EventBus.getDefault().post(new BaseEvent.PopupCilickToFragmenIndex(1));
                break;
        }
    }

    /**
     * Defaults to isColorTop false.
     */
    private void gotoWeb(String url) {
        gotoWeb(url, false);
    }

    /**
     * Empty URLs and the "javascript:;" placeholder open nothing.
     */
    private void gotoWeb(String url, boolean isColorTop) {
        if (url.equals("") || url.equals("javascript:;")) return;
        Intent intent = new Intent(mContext, WebActivity.class);
        intent.putExtra("url", url);
        // WebActivity receives the page URL and the isColorTop flag as intent extras.
        intent.putExtra("isColorTop", isColorTop);
        startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void homeLayerCloseGo(BaseEvent.HomeLayerCloseGoEvent event) {
        // When the layer is closed, opens the layer's Url if a response with ModelLayer has
        // arrived; gotoWeb skips an empty Url.
        JSONObject layer = jsonObject == null ? null : jsonObject.optJSONObject("ModelLayer");
        if (layer != null) gotoWeb(layer.optString("Url"));
    }

    /**
     * Subscribed on the main thread, but its body does nothing, so location change events leave
     * this screen as it is.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void locationChangedEvent(BaseEvent.LocationChangedEvent event) {

    }
}

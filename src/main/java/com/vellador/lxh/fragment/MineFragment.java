/*
 * Fills a user page from one userIndex response: avatar, names, order and coupon counts, an
 * unread-message marker and VIP status. getData stores that response in jsonObject and calls
 * updateUI, and onClick later reads the same object to build the intents for each clickable row.
 * After the first request has finished, each onResume sends it again, so the page is reloaded
 * whenever it returns to view.
 */
package com.vellador.lxh.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundFrameLayout;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.vellador.lxh.R;
import com.vellador.lxh.Util.GlideApp;
import com.vellador.lxh.activity.WebActivity;
import com.vellador.lxh.activity.mine.ProfilePicActivity;
import com.vellador.lxh.activity.mine.SetingActivity;
import com.vellador.lxh.base.LCallBack;
import com.vellador.lxh.base.MyAppConst;
import com.vellador.lxh.base.MyApplication;
import com.vellador.lxh.bean.RequestBean;

import org.json.JSONObject;

public class MineFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set when the first userIndex request finishes, whether it succeeds or fails; resumes before
     * that point send no request.
     */
    private boolean isLoaded = false; //是否已请求过数据

    private RefreshLayout refreshLayout;

    /**
     * Unread-message marker, visible only when msgCount is non-zero.
     */
    private QMUIRoundFrameLayout haveMg;

    private QMUIRadiusImageView profileImg; //头像
    private TextView nickName; //昵称
    private TextView username; //账号

    private TextView orderCount1; //未支付订单总数
    private TextView orderCount2; //待点评

    private TextView couponCount; //优惠券总数

    private TextView vipNo; //没有vip时的显示内容
    private TextView vipName; //vip层级
    private TextView vipTime; //vip到期时间
    private TextView vipGo; //续期按钮文字

    /**
     * Last successful userIndex response; null until the first success and replaced on each later
     * one.
     */
    private JSONObject jsonObject;

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    protected void initView() {
        super.initView();
        refreshLayout = mRootView.findViewById(R.id.refresh_layout);
        refreshLayout.setEnableOverScrollDrag(false);
        refreshLayout.setRefreshHeader(new MaterialHeader(mContext));
        // Pull-to-refresh sends no request; it only closes the spinner after 2000 ms.
        refreshLayout.setOnRefreshListener(layout -> {
            layout.finishRefresh(2000);
        });

        mRootView.findViewById(R.id.seting).setOnClickListener(this);
        mRootView.findViewById(R.id.message).setOnClickListener(this);

        haveMg = mRootView.findViewById(R.id.have_msg);

        profileImg = mRootView.findViewById(R.id.profile);
        profileImg.setOnClickListener(this);
        nickName = mRootView.findViewById(R.id.nickname);
        username = mRootView.findViewById(R.id.username);

        orderCount1 = mRootView.findViewById(R.id.order_count_1);
        orderCount2 = mRootView.findViewById(R.id.order_count_2);

        couponCount = mRootView.findViewById(R.id.coupon_count);

        mRootView.findViewById(R.id.vip_bg_layout).setOnClickListener(this);
        mRootView.findViewById(R.id.all_order).setOnClickListener(this);
        mRootView.findViewById(R.id.order_layout_1).setOnClickListener(this);
        mRootView.findViewById(R.id.order_layout_2).setOnClickListener(this);
        mRootView.findViewById(R.id.collect).setOnClickListener(this);
        mRootView.findViewById(R.id.copunt).setOnClickListener(this);
        mRootView.findViewById(R.id.about).setOnClickListener(this);
        mRootView.findViewById(R.id.wdwt).setOnClickListener(this);
        mRootView.findViewById(R.id.help).setOnClickListener(this);

        vipNo = mRootView.findViewById(R.id.vip_no);
        vipName = mRootView.findViewById(R.id.vip_name);
        vipTime = mRootView.findViewById(R.id.vip_time);
        vipGo = mRootView.findViewById(R.id.vip_go);
    }

    @Override
    protected void getData() {
        super.getData();

        // On error isLoaded is still set, so resumes keep re-requesting, while jsonObject and the
        // views keep their last values.
        MyApplication.httpServer.userIndex(new RequestBean()).enqueue(new LCallBack<JSONObject>(JSONObject.class) {
            @Override
            protected void onSuccess(JSONObject jsonObject) {
                MineFragment.this.jsonObject = jsonObject;
                updateUI();
                isLoaded = true;
            }

            @Override
            protected void onError(String error) {
                isLoaded = true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isLoaded){
            getData();
        }
    }

    private void updateUI(){
        // Fields are read with optInt and optString, so a missing count shows 0 and a missing text
        // shows empty; the ModelUser object itself must be present.
        haveMg.setVisibility(jsonObject.optInt("msgCount") == 0? View.INVISIBLE : View.VISIBLE);

        String avatar = jsonObject.optJSONObject("ModelUser").optString("AVATAR");
        // The avatar path goes through MyAppConst.getUrlString before loading, and the default
        // avatar shows while the image loads.
        GlideApp.with(mContext).load(MyAppConst.getUrlString(avatar)).placeholder(R.mipmap.user_avatar).into(profileImg);

        nickName.setText(jsonObject.optJSONObject("ModelUser").optString("NICK_NAME"));
        username.setText("账号  " + jsonObject.optJSONObject("ModelUser").optString("USER_NAME"));

        orderCount1.setText(jsonObject.optInt("NoPayCount") + "");
        orderCount2.setText(jsonObject.optInt("NoEvaluateCount") + "");

        couponCount.setText(jsonObject.optInt("CouponCount") + "");

        // Only an Is_VIP of exactly 1 counts as VIP; any other value, or a missing field, gives
        // the non-VIP layout with vipNo shown and name and end time hidden.
        if (jsonObject.optInt("Is_VIP",0) == 1){//vip
            vipName.setText(jsonObject.optString("VipName"));
            vipTime.setText(jsonObject.optString("EndTime"));
            vipGo.setText("去续期");

            vipNo.setVisibility(View.GONE);
            vipName.setVisibility(View.VISIBLE);
            vipTime.setVisibility(View.VISIBLE);
        }else {
            vipGo.setText("去开通");
            vipNo.setVisibility(View.VISIBLE);
            vipName.setVisibility(View.GONE);
            vipTime.setVisibility(View.GONE);
        }

    }

    /**
     * Every case reads the userIndex response, so these clicks do nothing until getData has
     * succeeded.
     */
    @Override
    public void onClick(View v) {
        if (jsonObject == null) {
            return;
        }
        switch (v.getId()){
            case R.id.seting:{
                // Settings receives the avatar path, account name, nickname and the SEX number
                // from ModelUser.
                Intent intent = new Intent(mContext, SetingActivity.class);
                intent.putExtra("url",jsonObject.optJSONObject("ModelUser").optString("AVATAR"));
                intent.putExtra("username",jsonObject.optJSONObject("ModelUser").optString("USER_NAME"));
                intent.putExtra("nickname",jsonObject.optJSONObject("ModelUser").optString("NICK_NAME"));
                intent.putExtra("sex",jsonObject.optJSONObject("ModelUser").optInt("SEX"));
                startActivity(intent);
                break;
            }
            case R.id.profile:{
                startActivity(new Intent(mContext, ProfilePicActivity.class).putExtra("avatar", jsonObject.optJSONObject("ModelUser").optString("AVATAR")));
                break;
            }
            case R.id.message:{
                gotoWeb(jsonObject.optString("MsgUrl"));
                break;
            }
            case R.id.vip_bg_layout:{
                gotoWeb(jsonObject.optString("VipUrl"));
                break;
            }
            // The three order pages open with isColorTop set to true; every other link opens with
            // it set to false.
            case R.id.all_order:{
                gotoWeb(jsonObject.optString("OrderList"),true);
                break;
            }
            case R.id.order_layout_1:{
                gotoWeb(jsonObject.optString("OrderListPay"),true);
                break;
            }
            case R.id.order_layout_2:{
                gotoWeb(jsonObject.optString("OrderListFinish"),true);
                break;
            }
            case R.id.collect:{
                gotoWeb(jsonObject.optString("Collection"));
                break;
            }
            case R.id.copunt:{
                gotoWeb(jsonObject.optString("Coupon"));
                break;
            }
            case R.id.about:{
                gotoWeb(jsonObject.optString("AboutUs"));
                break;
            }
            case R.id.wdwt:{
                gotoWeb(jsonObject.optString("MyEntrust"));
                break;
            }
            case R.id.help:{
                gotoWeb(jsonObject.optString("HelpUrl"));
                break;
            }
        }
    }

    /**
     * Opens url in WebActivity with isColorTop false.
     */
    private void gotoWeb(String url){
        gotoWeb(url,false);
    }

    /**
     * Passes url and the flag to WebActivity as intent extras.
     */
    private void gotoWeb(String url,boolean isColorTop){
        Intent intent = new Intent(mContext,WebActivity.class);
        intent.putExtra("url",url);
        intent.putExtra("isColorTop",isColorTop);
        startActivity(intent);
    }
}

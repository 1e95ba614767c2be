/*
 * Receives WeChat SDK results. handleIntent passes the intent to onResp, which posts PayReuslt for
 * payment responses and closes the screen. Intents the SDK does not handle close the screen at
 * once.
 */
package com.vellador.lxh.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.vellador.lxh.base.BaseEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信支付结果回调：发送 PayReuslt（errCode 为 ERR_OK 表示支付成功）后关闭
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() pointing at the newest result when the activity is reused.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.e("WXPayEntryActivity", "onResp errCode = " + resp.errCode);
        // Responses of any other type close the screen without posting anything.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            EventBus.getDefault().post(new BaseEvent.PayReuslt(resp.errCode == BaseResp.ErrCode.ERR_OK));
        }
        finish();
    }
}

/*
 * Runs the splash screen's startup requests as a chain of asynchronous calls: the init call, then
 * getting or refreshing a token, then fetching the start image. Each step starts from the previous
 * step's success. Results go into MyApplication.pref and the static fields of MyAppConst, and the
 * outcome reaches the owning SplashActivity through closeApp, httpError or httpOK. Only a run
 * through the image request reaches httpOK.
 */
package com.vellador.lxh.activity;

import android.util.ArrayMap;
import android.util.Log;

import com.vellador.lxh.base.LCallBack;
import com.vellador.lxh.base.MyAppConst;
import com.vellador.lxh.base.MyApplication;
import com.vellador.lxh.bean.RequestBean;

import org.json.JSONObject;

import retrofit2.Call;

public class SplashModel {
    private SplashActivity context;

    SplashModel(SplashActivity context){
        this.context = context;
    }

    public void appInit(){
        Call<JSONObject> call = MyApplication.httpServer.appInit(new RequestBean());
        call.enqueue(new LCallBack<JSONObject>(JSONObject.class) {
            @Override
            protected void onSuccess(JSONObject result) {
                Log.e("SplashActivity", result.toString());
                // An Is_Use of 1 means closed and ends the chain with the error image. A missing
                // field reads as 0 and counts as open.
                if(result.optInt("Is_Use", 0)==1){ //关闭
                    context.closeApp(true);
                }else { //未关闭
                    context.closeApp(false);
                    MyApplication.pref.ruleContents = result.optString("ruleContents", "");
                    // Keeps the current base URL when the response has no url field. colorValue
                    // has no default, so a missing one becomes an empty string.
                    MyAppConst.BASE_URL = result.optString("url", MyAppConst.BASE_URL);
                    MyAppConst.TOP_COLOR = result.optString("colorValue");
                    Log.e("SplashActivity", MyAppConst.BASE_URL);
                    getToken();
                }

            }
            @Override
            protected void onError(String msg) {
                context.httpError(msg);
            }
        });
    }

    private void getToken() {
        //判断是否已有token
        if(MyApplication.pref.getToken().equals("")){
            String random = MyAppConst.getRandom();

            ArrayMap<String, String> params = new ArrayMap<>();
            params.put("userName", "androidadmin");
            params.put("randomCode", random);
            // The password sent is the MD5 of a fixed value joined with this request's random
            // code, so it differs on every call.
            String newPass = MyAppConst.getMD5("PASSWORD_PLACEHOLDER" + random);
            params.put("password", newPass);

            Call<JSONObject> call = MyApplication.httpServer.getToken(new RequestBean(params));
            call.enqueue(new LCallBack<JSONObject>(JSONObject.class) {
                @Override
                protected void onSuccess(JSONObject result) {
                    MyApplication.pref.setToken(result.optString("token", ""));
                    // The client id is kept because the refresh branch signs its request with it.
                    MyApplication.pref.setClienId(result.optString("clientid", ""));
                    getImg();
                }
                @Override
                protected void onError(String msg) {
                    context.httpError(msg);
                }
            });

        } else{ //已有token，刷新token
            String random = MyAppConst.getRandom();
            ArrayMap<String, String> params = new ArrayMap<>();

            params.put("randomCode", random);
            // The sign is the MD5 of the stored client id plus the random code, which ties the
            // refresh to the client id from the last login.
            String sign = MyAppConst.getMD5(MyApplication.pref.getClienId() + random);
            params.put("sign", sign);

            Call<JSONObject> call = MyApplication.httpServer.refreshToken(new RequestBean(params));
            call.enqueue(new LCallBack<JSONObject>(JSONObject.class) {
                @Override
                protected void onSuccess(JSONObject result) {
                    MyApplication.pref.setToken(result.optString("token", ""));
                    getImg();
                }
                @Override
                protected void onError(String msg) {
                    //重新获取token
                    MyApplication.pref.setToken("");
                    getToken();
                }
            });
        }
    }

    private void getImg(){
        Call<JSONObject> call = MyApplication.httpServer.getStartImg(new RequestBean());
        call.enqueue(new LCallBack<JSONObject>(JSONObject.class) {
            @Override
            protected void onSuccess(JSONObject result) {
                // Stores the image source, empty if absent, for the next launch, then lets the
                // splash start its countdown.
                MyApplication.pref.setStartImg(result.optString("src", ""));
                context.httpOK();
            }
            @Override
            protected void onError(String msg) {
                context.httpError(msg);
            }
        });
    }
}

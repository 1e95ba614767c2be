/*
 * Declares the backend calls for Retrofit. Each method posts a RequestBean, serialized by Gson, to
 * a path relative to the base URL set in MyApplication. The declared result type decides what
 * MyApplication's response converter hands back: a JSONObject parsed from out_bodydata,
 * out_bodydata as a String, or the whole ResponseBean. Any other result type would bypass that
 * converter, and its out_code check would not run.
 */
package com.vellador.lxh.base;

import com.vellador.lxh.bean.RequestBean;
import com.vellador.lxh.bean.ResponseBean;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * 服务器接口：每个都是 POST {R.string.base_url}/api/方法名（Retrofit 启动时定下的地址），请求体为 RequestBean
 */
public interface HttpServer {

    /**
     * An empty out_bodydata arrives as an empty JSONObject, not as an error.
     */
    @POST("api/appInit")
    Call<JSONObject> appInit(@Body RequestBean bean);

    @POST("api/getToken")
    Call<JSONObject> getToken(@Body RequestBean bean);

    @POST("api/refreshToken")
    Call<JSONObject> refreshToken(@Body RequestBean bean);

    @POST("api/getStartImg")
    Call<JSONObject> getStartImg(@Body RequestBean bean);

    @POST("api/checkAndroidVersion")
    Call<JSONObject> checkAndroidVersion(@Body RequestBean bean);

    @POST("api/login")
    Call<JSONObject> login(@Body RequestBean bean);

    @POST("api/register")
    Call<JSONObject> register(@Body RequestBean bean);

    @POST("api/oauthLogin")
    Call<JSONObject> oauthLogin(@Body RequestBean bean);

    /**
     * ResponseBean results let the caller read out_msg itself, but a nonzero out_code still ends
     * in onError before anything is returned.
     */
    @POST("api/checkWechatLogin")
    Call<ResponseBean> checkWechatLogin(@Body RequestBean bean);

    @POST("api/sendSms")
    Call<ResponseBean> sendSms(@Body RequestBean bean);

    @POST("api/sendSmsOauthr")
    Call<ResponseBean> sendSmsOauthr(@Body RequestBean bean);

    @POST("api/sendSms2")
    Call<ResponseBean> sendSms2(@Body RequestBean bean);

    @POST("api/updateUserPassword")
    Call<ResponseBean> updateUserPassword(@Body RequestBean bean);

    @POST("api/findPassword")
    Call<ResponseBean> findPassword(@Body RequestBean bean);

    @POST("api/uploadImg")
    Call<JSONObject> uploadImg(@Body RequestBean bean);

    /**
     * String results get out_bodydata unparsed, or "" when the server sent none.
     */
    @POST("api/updateAvatar")
    Call<String> updateAvatar(@Body RequestBean bean);

    @POST("api/logout")
    Call<String> logout(@Body RequestBean bean);

    @POST("api/updateUserInfo")
    Call<String> updateUserInfo(@Body RequestBean bean);

    @POST("api/homeIndex")
    Call<JSONObject> homeIndex(@Body RequestBean bean);

    @POST("api/getRedList")
    Call<JSONObject> getRedList(@Body RequestBean bean);

    @POST("api/initHouseList")
    Call<JSONObject> initHouseList(@Body RequestBean bean);

    @POST("api/getHouseList")
    Call<JSONObject> getHouseList(@Body RequestBean bean);

    @POST("api/userIndex")
    Call<JSONObject> userIndex(@Body RequestBean bean);
}

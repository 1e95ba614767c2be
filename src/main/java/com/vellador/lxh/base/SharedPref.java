/*
 * Wraps the app's private preferences file with typed getters and setters; the getters fall back
 * to "" or false when nothing was saved.
 */
package com.vellador.lxh.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.vellador.lxh.bean.ModelUser;

/**
 * 保存在 SharedPreferences "escyPref" 中的数据
 */
public class SharedPref {

    public static final String NAME = "escyPref";

    private SharedPreferences sp;

    /**
     * 服务条款（appInit 返回），只保存在内存中
     */
    public String ruleContents = "";

    public SharedPref(Context context) {
        sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public boolean isLogin() {
        return sp.getBoolean("isLogin", false);
    }

    public void setLogin(boolean login) {
        // apply() updates memory at once and writes to disk in the background, so a read right
        // after sees the new value.
        sp.edit().putBoolean("isLogin", login).apply();
    }

    public String getStartImg() {
        return sp.getString("startImg", "");
    }

    public void setStartImg(String startImg) {
        sp.edit().putString("startImg", startImg).apply();
    }

    public String getToken() {
        return sp.getString("token", "");
    }

    /**
     * RequestBean copies this token each time one is built, so later requests carry the newest
     * value.
     */
    public void setToken(String token) {
        sp.edit().putString("token", token).apply();
    }

    public String getClienId() {
        return sp.getString("clienId", "");
    }

    public void setClienId(String clienId) {
        sp.edit().putString("clienId", clienId).apply();
    }

    public boolean isAgreeRule() {
        return sp.getBoolean("agreeRule", false);
    }

    public void setAgreeRule(boolean agreeRule) {
        sp.edit().putBoolean("agreeRule", agreeRule).apply();
    }

    /**
     * 登录后的用户信息，以 json 保存
     */
    public void setUser(ModelUser user) {
        // Gson writes the public fields of ModelUser, and a null user is stored as the string
        // "null".
        sp.edit().putString("user", new Gson().toJson(user)).apply();
    }
}

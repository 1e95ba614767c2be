/*
 * Bundles the stored token with the request data. The token is read once, at construction, and the
 * no-argument form sends an empty data map.
 */
package com.vellador.lxh.bean;

import com.vellador.lxh.base.MyApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求体，Gson 序列化为 {"token":"...","data":{...}}
 */
public class RequestBean {
    private String token;
    private Map<String, String> data;

    public RequestBean() {
        this(new HashMap<String, String>());
    }

    public RequestBean(Map<String, String> data) {
        this.token = MyApplication.pref.getToken();
        this.data = data;
    }
}

/*
 * Sets up, once per process, the statics the rest of the app reads: the context, SharedPref, the
 * base URL and the Retrofit HttpServer. Requests share an OkHttp client whose cookies persist on
 * disk. Every answer passes through ResponseConverterFactory, which unwraps the ResponseBean
 * envelope before LCallBack sees it. RequestBean reads pref when it is built, so no request can be
 * made before onCreate has run.
 */
package com.vellador.lxh.base;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.vellador.lxh.R;
import com.vellador.lxh.bean.ResponseBean;
import com.zhy.http.okhttp.cookie.store.PersistentCookieStore;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MyApplication extends Application {

    public static Context mContext;
    public static SharedPref pref;
    public static HttpServer httpServer;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        pref = new SharedPref(this);
        MyAppConst.BASE_URL = getString(R.string.base_url);

        // 响应里的 cookie 存到 PersistentCookieStore，WebView 打开时再从那里同步过去
        final PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .cookieJar(new CookieJar() {
                    @Override
                    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                        for (Cookie cookie : cookies) {
                            cookieStore.add(url, cookie);
                        }
                    }

                    @Override
                    public List<Cookie> loadForRequest(HttpUrl url) {
                        List<Cookie> cookies = cookieStore.get(url);
                        // OkHttp expects a list back, so a missing entry becomes an empty one.
                        return cookies == null ? new ArrayList<Cookie>() : cookies;
                    }
                })
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(MyAppConst.BASE_URL + "/")
                .client(client)
                // 回调放到主线程
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(new ResponseConverterFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        httpServer = retrofit.create(HttpServer.class);
    }

    /**
     * 拆开服务器返回的 ResponseBean：out_code 不为 0 时抛出 out_msg（由 LCallBack.onFailure 交给 onError），
     * 否则按接口声明的类型返回 JSONObject（解析 out_bodydata）、String（out_bodydata）或 ResponseBean 本身
     */
    private static class ResponseConverterFactory extends Converter.Factory {
        private final Gson gson = new Gson();

        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(final Type type, Annotation[] annotations, Retrofit retrofit) {
            // Types are compared as exact classes, so generic types such as List<...> also fall
            // through to Gson.
            if (type != JSONObject.class && type != String.class && type != ResponseBean.class) {
                return null;
            }
            return new Converter<ResponseBody, Object>() {
                @Override
                public Object convert(ResponseBody value) throws IOException {
                    ResponseBean bean;
                    try {
                        // string() reads the whole body, and finally closes it on every path. An
                        // empty body makes Gson return null, which is caught just below.
                        bean = gson.fromJson(value.string(), ResponseBean.class);
                    } catch (JsonParseException e) {
                        throw new IOException("数据解析错误");
                    } finally {
                        value.close();
                    }
                    if (bean == null) {
                        throw new IOException("数据解析错误");
                    }
                    // Worked case: {"out_code":3,"out_msg":"m"} fails with message m, while a body
                    // with no out_code reads as 0 and passes as success.
                    if (bean.getOut_code() != 0) {
                        throw new IOException(bean.getOut_msg() == null ? "请求失败" : bean.getOut_msg());
                    }
                    if (type == ResponseBean.class) {
                        return bean;
                    }
                    String bodydata = bean.getOut_bodydata() == null ? "" : bean.getOut_bodydata();
                    if (type == String.class) {
                        return bodydata;
                    }
                    try {
                        // Example: an out_bodydata of {"a":1} gives a JSONObject with a = 1, and a
                        // null or empty one gives an empty JSONObject. Text that is not a JSON
                        // object fails with the parse error.
                        return bodydata.equals("") ? new JSONObject() : new JSONObject(bodydata);
                    } catch (JSONException e) {
                        throw new IOException("数据解析错误");
                    }
                }
            };
        }
    }
}

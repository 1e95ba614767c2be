/*
 * Fragment that shows the web shopping cart in a WebView. Before loading, it copies the app's HTTP
 * cookies and a client-id cookie into the WebView so the page shares the app session. It exposes
 * an "appHost" JavaScript object whose methods post an event that switches to fragment index 0. It
 * intercepts every link: login pages open LoginActivity, the home page posts the same index-0
 * event, and all other URLs open in WebActivity. The page reloads each time the fragment resumes.
 */
package com.vellador.lxh.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.vellador.lxh.R;
import com.vellador.lxh.activity.WebActivity;
import com.vellador.lxh.activity.loginRegister.LoginActivity;
import com.vellador.lxh.base.BaseEvent;
import com.vellador.lxh.base.MyAppConst;
import com.vellador.lxh.base.MyApplication;
import com.vellador.lxh.base.NotProguard;
import com.zhy.http.okhttp.cookie.store.PersistentCookieStore;

import java.util.List;

import okhttp3.Cookie;

import org.greenrobot.eventbus.EventBus;

/**
 * web购物车
 */
public class ShopCarWebFragment extends BaseFragment {
    private WebView webView;


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();
        // mRootView is the inflated fragment_web layout from setLayoutId.
        webView = mRootView.findViewById(R.id.web_view);
        // Page scripts call window.appHost.goback(...) or gobackLast(...); the name must match the
        // one removed in onDestroy.
        webView.addJavascriptInterface(new JSObject(), "appHost");
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Applies to every WebView in the app process, not only this one; only a debuggable build
            // turns it on.
            WebView.setWebContentsDebuggingEnabled((mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }


        // WebView加载web资源
        WebSettings settings = webView.getSettings();
        // JavaScript must be enabled for the appHost bridge to be reachable; DOM storage lets the
        // page use localStorage.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        String url = MyAppConst.BASE_URL + "/Shoppingcart/Index.html";
        // Runs before loadUrl so the first request already carries the session cookies.
        syncCookie(mContext, MyAppConst.BASE_URL);
        webView.loadUrl(url);
    }

    /**
     * Clears session cookies, then copies each stored cookie under the given URL. Only name=value
     * is passed, so attributes such as path and expiry are not carried over. The client-id cookie
     * is added last.
     */
    private void syncCookie(Context context, String url) {
        // Must be created before getInstance().sync() at the end is called.
        CookieSyncManager.createInstance(context);

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        List<Cookie> cookies = new PersistentCookieStore(context).getCookies();
        for (int i = 0; i < cookies.size(); i++) {
            Cookie yourCookie = cookies.get(i);
            cookieManager.setCookie(url, yourCookie.name() + "=" + yourCookie.value());
        }

        cookieManager.setCookie(url, "tdmall_cookie_user_name_appclientId=" + MyApplication.pref.getClienId());
        // Flushes the cookies just set so the WebView sees them before loading.
        CookieSyncManager.getInstance().sync();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removes the bridge and destroys the WebView. Nulling the field means any later use of
        // webView would fail.
        webView.removeJavascriptInterface("appHost");
        webView.destroy();
        webView = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches the cart again each time the fragment returns to the foreground.
        webView.reload();
    }

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_web;
    }

    @NotProguard
    private final class JSObject {

        @JavascriptInterface
        @NotProguard
        public void gobackLast(int count) {
            EventBus.getDefault().post(new BaseEvent.PopupCilickToFragmenIndex(0));
        }

        @JavascriptInterface
        @NotProguard
        public void goback(int count) {
            EventBus.getDefault().post(new BaseEvent.PopupCilickToFragmenIndex(0));
        }
    }

    /**
     * Adds no overrides, so the default Chrome client behavior applies.
     */
    private WebChromeClient webChromeClient = new WebChromeClient() {

    };

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.e("BrowserActivity", "onPageFinished  " + url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.e("BrowserActivity", "shouldOverrideUrlLoading  " + url);
            if (url.toLowerCase().endsWith("login.html")) {
                startActivity(new Intent(mContext, LoginActivity.class));
                return true;
            }

            // The leading slash avoids matching names such as "xhome.html".
            if (url.toLowerCase().endsWith("/home.html")) {
                EventBus.getDefault().post(new BaseEvent.PopupCilickToFragmenIndex(0));
                return true;
            }


            // Every other link opens in a separate WebActivity, leaving the cart page in place.
            Intent intent = new Intent(mContext, WebActivity.class);
            intent.putExtra("url", url);
            startActivity(intent);

            return true;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Only delegates to the default handling; load errors are otherwise ignored.
            super.onReceivedError(view, request, error);
        }
    };
}

/*
 * Hosts a WebView that shows the server's pages, rewriting the start URL onto MyAppConst.BASE_URL
 * and copying the app's stored HTTP cookies into the WebView before the first load. Pages talk to
 * the app through the JSObject bridge registered as "appHost", which covers navigation, city and
 * coordinates, sharing and WeChat payment; bridge calls that touch the WebView are posted to the
 * main-thread handler. shouldOverrideUrlLoading routes certain page links to native screens,
 * usually by finishing and posting a tab-index event 100 ms later. File inputs open pickers whose
 * results come back through onActivityResult. EventBus registration in initView is paired with
 * unregistration in onDestroy, which also destroys the WebView.
 */
package com.vellador.lxh.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.vellador.lxh.R;
import com.vellador.lxh.activity.loginRegister.LoginActivity;
import com.vellador.lxh.base.BaseEvent;
import com.vellador.lxh.base.LCallBack;
import com.vellador.lxh.base.LocationConst;
import com.vellador.lxh.base.MyAppConst;
import com.vellador.lxh.base.MyApplication;
import com.vellador.lxh.base.NotProguard;
import com.vellador.lxh.bean.PayResult;
import com.vellador.lxh.bean.RequestBean;
import com.vellador.lxh.fragment.HouseMenu.HouseParams;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.zhy.http.okhttp.cookie.store.PersistentCookieStore;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

@NotProguard
public class WebActivity extends BaseActivity {

    /**
     * Hidden on every finished page load by onPageFinished.
     */
    private RelativeLayout navigationBar;
    private WebView webView;
    private String startUrl;
    /**
     * Request code 9; onActivityResult reloads the page when this code returns with result code 1.
     */
    private int InstructionsRequestCode = 9;
    /**
     * Set by the JS wechatPay bridge call and read later by payResult to build the return or
     * failure page URL.
     */
    private String orderCode;
    private int reloadCount = 0;// limits the house list page to a single reload

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Requires a non-null "url" intent extra, because startUrl.startsWith is called on it with no
     * null check.
     */
    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void initView() {
        super.initView();
        reloadCount = 0;
        EventBus.getDefault().register(this);
        navigationBar = findViewById(R.id.navigation_bar);
        findViewById(R.id.navigation_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        webView = findViewById(R.id.web_view);

        startUrl = getIntent().getStringExtra("url");
        getIntent().getBooleanExtra("isColorTop", false);

        if (startUrl.startsWith("file:///")) {
            String[] s = startUrl.split("file://");
            startUrl = MyAppConst.BASE_URL + s[1];
        } else {
            if (startUrl.startsWith("http://192.168.")) {
                String[] s = startUrl.split(":8080");
                startUrl = MyAppConst.BASE_URL + s[1];
            } else {
                // Server-relative paths are prefixed; any other absolute URL is loaded unchanged.
                if (startUrl.startsWith("/")) {
                    startUrl = MyAppConst.BASE_URL + startUrl;
                }
            }
        }
        // Registered before loadUrl so scripts on the first page can already call appHost,
        // including the handler onPageFinished injects.
        webView.addJavascriptInterface(new JSObject(), "appHost");
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of page contents is turned on only when the app is built
            // debuggable.
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // 设置缓存模式
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // Cookies are copied before loadUrl so the first request already carries the app's login
        // session.
        syncCookie(this, MyAppConst.BASE_URL);
        webView.loadUrl(startUrl);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Clears the WebView's session cookies, then sets each cookie from the OkHttp
     * PersistentCookieStore on url as a bare name=value pair, plus the client id cookie. With an
     * empty store only the client id cookie is set. Domain, path and expiry of the stored cookies
     * are not copied.
     */
    private void syncCookie(Context context, String url) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        PersistentCookieStore cookieStore = new PersistentCookieStore(context);

        List<Cookie> cookies = cookieStore.getCookies();
        for (int i = 0; i < cookies.size(); i++) {
            Cookie cookie = cookies.get(i);
            cookieManager.setCookie(url, cookie.name() + "=" + cookie.value());
        }
        cookieManager.setCookie(url, "tdmall_cookie_user_name_appclientId=" + MyApplication.pref.getClienId());
        CookieSyncManager.getInstance().sync();

    }

    /**
     * Loads the server's pay outcome page; for example result true with orderCode "A1" loads
     * BASE_URL + "/Pay/Return?OrderCode=A1". A null orderCode is appended as the text "null".
     */
    private void payResult(boolean result) {
        String url = "";
        if (result) {
            url = MyAppConst.BASE_URL + "/Pay/Return?OrderCode=" + orderCode;
        } else {
            url = MyAppConst.BASE_URL + "/Pay/Failure?OrderCode=" + orderCode;
        }
        webView.loadUrl(url);
    }

    /**
     * Runs on the main thread because it drives the WebView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void wechatPay(BaseEvent.PayReuslt event) {
        payResult(event.isResult());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void pointWithAddress(BaseEvent.PointWithAddress event) {
        // Calls the page's SetCoordinate with longitude first, then latitude, both quoted as
        // strings, e.g. SetCoordinate('120.1', '30.2').
        webView.loadUrl("javascript:SetCoordinate('" + event.getLongitude() + "', '" + event.getLatitude() + "')");
    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_web;
    }

    /**
     * The bridge is removed and the WebView destroyed before the field is nulled; EventBus is
     * unregistered last, so events must not arrive after this point.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.removeJavascriptInterface("appHost");
        webView.destroy();
        webView = null;
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The discussion page closes the activity at once instead of stepping back through WebView
     * history; otherwise history is walked first and the activity closes only when it is empty.
     */
    private void goBack() {
        if (webView.getUrl() != null && webView.getUrl().startsWith(MyAppConst.BASE_URL + "/User/DisgussShow.html")) {
            finish();
            return;
        }
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }

    }

    /**
     * Bridge object exposed to page JavaScript as "appHost". Its methods run on a WebView
     * background thread, not the UI thread, so the ones that touch the WebView post their work to
     * handler.
     */
    @NotProguard
    private final class JSObject {

        @JavascriptInterface
        @NotProguard
        public void goback(int i) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        finish();
                    }
                }
            });
        }

        @JavascriptInterface
        @NotProguard
        public void gobackLast(int i) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        finish();
                    }
                }
            });
        }

        @JavascriptInterface
        @NotProguard
        public void getImgUrl(String url) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Log.e("getImgUrl", webView.getUrl());
                    shareImgUrl = url;
                }
            });
        }

        @JavascriptInterface
        @NotProguard
        public void getCoordinate(String url) {
            // Runs directly on the bridge thread, passing the page's string to
            // LocationConst.getPoint unchanged.
            LocationConst.getInstance().getPoint(url);
        }

        @JavascriptInterface
        @NotProguard
        public void SetLocationApp(final String cityName) {
            Log.e("SetLocationApp", cityName);
            LocationConst.getInstance().manual = true;
            if (!LocationConst.getInstance().getCityname().equals(cityName)) {
                LocationConst.getInstance().setCityname(cityName);
                LocationConst.getInstance().setChangeCityNeedReloadHome(true);
                LocationConst.getInstance().setChangeCityNeedReloadHouse(true);
            }
        }

        @JavascriptInterface
        @NotProguard
        public void GetLocationApp(String s) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    String url = "javascript:AppSetLocation('" + LocationConst.getInstance().getCity() + "')";
                    webView.loadUrl(url);
                }
            });
        }

        @JavascriptInterface
        @NotProguard
        public void getLocation() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    String url = "javascript:SetLocation(" + LocationConst.getInstance().getLocation() + ")";
                    webView.loadUrl(url);
                }
            });
        }

        @JavascriptInterface
        @NotProguard
        public void shareFromApp(final String json) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                share(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        @NotProguard
        public void wechatPay(String json) {

            Log.e("wechatPay", json);
            try {
                JSONObject jsonObject = new JSONObject(json);
                orderCode = jsonObject.optString("url").split("&")[0].split("=")[1];
                // Any "msg" other than that fixed label is treated as WeChat Pay; for that label
                // only orderCode is recorded and nothing is sent.
                if (!jsonObject.optString("msg").equals("支付宝")) {
                    final IWXAPI iwxapi = WXAPIFactory.createWXAPI(WebActivity.this, "YOUR_WECHAT_APP_ID", true);
                    iwxapi.registerApp("YOUR_WECHAT_APP_ID");
                    // The PayReq fields are copied one to one from the "data" object; a missing
                    // "data" object leaves payData null.
                    JSONObject payData = jsonObject.optJSONObject("data");
                    PayReq req = new PayReq();
                    req.appId = "YOUR_WECHAT_APP_ID";
                    req.partnerId = payData.optString("partnerid");
                    req.prepayId = payData.optString("prepayid");
                    req.nonceStr = payData.optString("noncestr");
                    req.timeStamp = payData.optString("timestamp");
                    req.packageValue = payData.optString("package");
                    req.sign = payData.optString("sign");
                    iwxapi.sendReq(req);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Written by the getImgUrl bridge call.
     */
    private String shareImgUrl = "";

    /**
     * Created during field initialization on the thread that builds the activity (the main
     * thread), so runnables posted from the bridge run on the UI thread.
     */
    Handler handler = new Handler();

    /**
     * Holds the activity only weakly; see MyHandler.
     */
    private final MyHandler mHandler = new MyHandler(this);

    /**
     * "Url" and "Img" are treated as server-relative and prefixed with BASE_URL. The share panel
     * offers only WeChat chat and WeChat Moments.
     */
    private void share(JSONObject jsonObject) {
        UMWeb web = new UMWeb(MyAppConst.BASE_URL + jsonObject.optString("Url"));
        web.setTitle(jsonObject.optString("Title"));//标题
        web.setThumb(new UMImage(WebActivity.this, MyAppConst.BASE_URL + jsonObject.optString("Img")));  //缩略图
        web.setDescription(jsonObject.optString("Content"));//描述

        new ShareAction(WebActivity.this).setDisplayList(
                SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE
        )
                .withMedia(web)
                .open();
    }

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.e("BrowserActivity", "onPageFinished  " + url);
            Log.e("title", view.getTitle());

            navigationBar.setVisibility(View.GONE);
            String javascript = "javascript:";
            javascript += "$(document).ready(function(){   $(\".goBack\").click(function(){       appHost.gobackLast(1);  })  }) ";
            webView.loadUrl(javascript);

            String locationUrl = "javascript:AppSetLocationOther('" + LocationConst.getInstance().getCity() + "')";
            webView.loadUrl(locationUrl);
            // Trace: first finish of the house list page sets reloadCount to 1 and reloads; the
            // reload's finish sets it to 2 and returns. reloadCount is reset only in initView, so
            // this happens once per activity.
            if (url.endsWith("newhouse/houselist")) {
                reloadCount ++ ;
                if(reloadCount > 1){
                  return;
                }
                webView.reload();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.e("BrowserActivity", "shouldOverrideUrlLoading  " + url);
            // "tel:" alone is 4 characters, so any tel URL of 6 characters or fewer, such as
            // "tel:12", is rejected as empty, while "tel:110" (7) is dialed.
            if (url.startsWith("tel")) {
                if (url.length() <= 6) {
                    showToast("电话号码为空");
                    return true;
                }
                // On Android M and later without CALL_PHONE permission this path only asks for the
                // permission; the number is not dialed in this method.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (PermissionChecker.checkSelfPermission(WebActivity.this, Manifest.permission.CALL_PHONE)
                            != PermissionChecker.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(WebActivity.this,
                                new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CODE_ASK_CALL_PHONE);
                    } else {
                        Intent phoneIntent = new Intent(Intent.ACTION_CALL);
                        phoneIntent.setData(Uri.parse(url));
                        startActivity(phoneIntent);
                    }
                } else {
                    Intent phoneIntent = new Intent(Intent.ACTION_CALL);
                    phoneIntent.setData(Uri.parse(url));
                    startActivity(phoneIntent);
                }
                return true;
            }
            // Matching uses the lowercased copy, so these rules ignore letter case.
            String pageUrl = url.toLowerCase();
            if (pageUrl.endsWith("/login.html")) {
                startActivity(new Intent(WebActivity.this, LoginActivity.class));
                return true;
            }
            // Logout is sent to the server; only on success is the local login flag cleared, the
            // activity finished, and tab index 0 posted 100 ms later. On error the page stays and
            // the error text is shown.
            if (pageUrl.endsWith("user/exit.html")) {
                loadDialog.show();
                RequestBean requestBean = new RequestBean();
                MyApplication.httpServer.logout(requestBean).enqueue(new LCallBack<String>(String.class) {
                    @Override
                    protected void onSuccess(String string) {
                        Log.e("logout", string);
                        loadDialog.dismiss();
                        MyApplication.pref.setLogin(false);
                        finish();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                EventBus.getDefault().post(new BaseEvent.PopupCilickToFragmenIndex(0));
                            }
                        }, 100);//0.1秒后发送
                    }

                    @Override
                    protected void onError(String error) {
                        loadDialog.dismiss();
                        showToast(error);
                    }
                });
                return true;
            }
            // The BASE_URL comparisons are exact, so they match only when BASE_URL itself is
            // lowercase.
            if (pageUrl.endsWith("/home.html") || pageUrl.equals(MyAppConst.BASE_URL) || pageUrl.equals(MyAppConst.BASE_URL + "/") || pageUrl.endsWith("/home/index.html")) {
                finish();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new BaseEvent.PopupCilickToFragmenIndex(0));
                    }
                }, 100);//0.1秒后发送
                return true;
            }
            // Logged in: close and switch to tab index 3 after 100 ms; logged out: open login and
            // keep this page.
            if (pageUrl.endsWith("/user.html") || pageUrl.endsWith("/user/index.html")) {
                if (MyApplication.pref.isLogin()) {
                    finish();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new BaseEvent.PopupCilickToFragmenIndex(3));
                        }
                    }, 100);//0.1秒后发送
                } else {
                    startActivity(new Intent(WebActivity.this, LoginActivity.class));
                }
                return true;
            }
            // Only intercepted when logged out; a logged-in user loads the message list in the
            // WebView as normal.
            if (url.toLowerCase().endsWith("/messagelist.html")) {
                if (!MyApplication.pref.isLogin()) {
                    startActivity(new Intent(WebActivity.this, LoginActivity.class));
                    return true;
                }
            }
            if (url.toLowerCase().endsWith("/shoppingcart.html")) {
                if (MyApplication.pref.isLogin()) {
                    finish();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new BaseEvent.PopupCilickToFragmenIndex(2));
                        }
                    }, 100);//0.1秒后发送
                } else {
                    startActivity(new Intent(WebActivity.this, LoginActivity.class));
                }
                return true;
            }
            // Example: ".../HouseList.html?searchTxt=new%20home&id=" splits on "?searchTxt=" into
            // the page and "new%20home&id=", and the part before "&id" decodes to "new home",
            // which becomes the house search keyword before switching to tab index 1.
            if (url.toLowerCase().endsWith("&id=")) {
                String[] split = url.split("\\?searchTxt=");
                if (split.length == 2 && split[0].toLowerCase().endsWith("houselist.html")) {
                    String keyword = "";
                    try {
                        keyword = URLDecoder.decode(split[1].split("&id")[0], "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // An empty keyword consumes the URL without loading anything or leaving the
                    // page.
                    if (keyword.length() == 0) {
                        return true;
                    }
                    HouseParams.getInstance().setKeyword(keyword);
                    finish();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new BaseEvent.PopupCilickToFragmenIndex(1));
                        }
                    }, 100);//0.1秒后发送
                    return true;
                }
            }

            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.e("BrowserActivity", "onPageStarted  " + url);
        }
    };

    /**
     * openFileChooser is not an override: older WebView versions look it up by name for file
     * inputs, while newer ones call onShowFileChooser.
     */
    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            Log.e("onReceivedTitle", title);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            mUploadMessage = uploadMsg;
            openFileChooserImpl(uploadMsg);
        }

        // Returning true means this activity takes over the callback and must answer it, which
        // onActivityResult does for code 2. A second call before a result replaces the stored
        // callback.
        public boolean onShowFileChooser(
                WebView webView, ValueCallback<Uri[]> uploadMsg,
                FileChooserParams fileChooserParams) {
            onenFileChooseImpleForAndroid(uploadMsg);
            return true;
        }
    };

    /**
     * Opens a picker limited to images; the single Uri comes back under FILE_CHOOSER_RESULT_CODE.
     */
    private void openFileChooserImpl(ValueCallback<Uri> uploadMsg) {
        mUploadMessage = uploadMsg;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "File Chooser"), FILE_CHOOSER_RESULT_CODE);
    }

    //WRITE_EXTERNAL_STORAGE读取文件需要权限
    private void creatFile() {
        // The permission request is asynchronous, so the folder is attempted right away whether or
        // not the user has granted access yet; a failed mkdir is only logged.
        try {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // We don't have permission so prompt the user
                ActivityCompat.requestPermissions(
                        this,
                        PERMISSIONS_STORAGE,
                        REQUEST_EXTERNAL_STORAGE
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        File path = Environment.getExternalStorageDirectory();
        String url = path + "/mypic";
        File file = new File(url);
        if (!file.exists()) {
            boolean b = file.mkdir();
            Log.e("creatFile", String.valueOf(b));
        }
    }

    /**
     * Used only with requestPermissions, so it does not clash with FILE_CHOOSER_RESULT_CODE of the
     * same value, which arrives in onActivityResult.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Builds a chooser whose main choice is picking an image from the gallery, with camera capture
     * as an extra option that writes to the fixed file mypic/my.png. Every capture reuses that one
     * file, so a new photo overwrites the last one. The result returns under
     * FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_5.
     */
    private void onenFileChooseImpleForAndroid(ValueCallback<Uri[]> filePathCallback) {
        creatFile();
        mUploadMessageForAndroid5 = filePathCallback;

        Intent contentSelectionIntent = new Intent(Intent.ACTION_PICK);
        contentSelectionIntent.setType("image/*");

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/mypic";
        File fileTemp = new File(filePath, "my.png");

        if (!fileTemp.exists()) {
            try {
                fileTemp.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("createNewFile", e.toString());
            }
        }
        Uri tempfile = Uri.fromFile(fileTemp);

        takePictureIntent.putExtra("PhotoPath",fileTemp.getAbsolutePath());
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, tempfile);

        Intent intentArray[] = new Intent[]{takePictureIntent};

        Intent chooserIntent = Intent.createChooser(contentSelectionIntent, "请选择...");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
        startActivityForResult(chooserIntent, FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_5);
    }

    /**
     * Static with a weak reference so that queued messages do not keep a closed activity
     * reachable; once the activity is gone, messages are ignored.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<WebActivity> mActivity;

        MyHandler(WebActivity activity) {
            mActivity = new WeakReference<WebActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.e("handleMessage", msg.obj.toString() + "   " + msg.obj);
            WebActivity activity = mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    case 0:
                        // For what 0, obj must be a Map<String, String> that PayResult reads; any
                        // other status than the three listed loads the failure page.
                        PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                        String resultInfo = payResult.getResultStatus();
                        // 9000, 8000 and 6004 are all treated as a successful payment
                        if (resultInfo.equals("9000") || resultInfo.equals("8000") || resultInfo.equals("6004")) {
                            activity.payResult(true);
                        } else {
                            activity.payResult(false);
                        }
                        break;
                    default:
                        break;
                }

            }
            super.handleMessage(msg);
        }
    }

    /**
     * Answers whichever file chooser callback matches the request code and clears it, so the next
     * chooser starts fresh.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // result is null when the picker was cancelled or returned no intent.
        Uri result = (intent == null || resultCode != RESULT_OK) ? null : intent.getData();
        switch (requestCode) {
            case FILE_CHOOSER_RESULT_CODE:
                if (null == mUploadMessage) {
                    return;
                }
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
                break;

            case FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_5:
                if (null == mUploadMessageForAndroid5) {
                    return;
                }
                // The gallery choice gives a Uri in the intent data. A cancel gives null, which
                // still has to be passed back so the page's file input can be used again. An OK
                // result without data means the camera wrote to mypic/my.png, so that file's Uri
                // is returned.
                if (result != null) {
                    mUploadMessageForAndroid5.onReceiveValue(new Uri[]{result});
                } else if (resultCode != RESULT_OK) {
                    mUploadMessageForAndroid5.onReceiveValue(null);
                } else {
                    String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/mypic";
                    File fileTemp = new File(filePath, "my.png");
                    Uri tempfile = Uri.fromFile(fileTemp);
                    if (tempfile != null) {
                        mUploadMessageForAndroid5.onReceiveValue(new Uri[]{tempfile});
                    }
                }
                mUploadMessageForAndroid5 = null;
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, intent);
        // Runs after the chooser handling for every request code; only code 9 with result code 1
        // reloads the page.
        if (requestCode == InstructionsRequestCode && resultCode == 1) {
            webView.reload();
        }
    }

    /**
     * Pending callback from the older openFileChooser path, answered under
     * FILE_CHOOSER_RESULT_CODE.
     */
    public ValueCallback<Uri> mUploadMessage;
    /**
     * Pending callback from onShowFileChooser, answered under
     * FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_5.
     */
    public ValueCallback<Uri[]> mUploadMessageForAndroid5;
    /**
     * Codes 1 and 2 tell onActivityResult which of the two chooser paths a result belongs to.
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 1;
    public static final int FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_5 = 2;
    /**
     * Passed with the CALL_PHONE permission request made for tel links.
     */
    public final static int REQUEST_CODE_ASK_CALL_PHONE = 123;
}

/*
 * Robolectric tests that open WebActivity on a URL extra and check what its WebView does through
 * the shadow: the URL it loads, how its WebViewClient routes clicked links, the "appHost"
 * JavaScript bridge, the pay-result and file-chooser round trips. Shared state is reset around
 * every test. The static Web.debugging flag, the LocationConst singleton and the house parameters
 * are cleared, and a fresh Tabs subscriber on the default EventBus records which home tab the app
 * asks for.
 */
package com.vellador.lxh;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.*;
import android.location.*;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.*;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.vellador.lxh.activity.WebActivity;
import com.vellador.lxh.activity.loginRegister.LoginActivity;
import com.vellador.lxh.base.*;
import com.vellador.lxh.fragment.HouseMenu.HouseParams;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.io.File;
import java.lang.reflect.*;
import java.util.*;

/**
 * The three shadows apply to every test in the class, so each activity sees the fixed geocoder,
 * media scan and debugging switch below.
 */
@Config(shadows = {WebPageTest.Geo.class, WebPageTest.Media.class, WebPageTest.Web.class})
public class WebPageTest extends AppTestBase {
    /** The phone's media provider: below target 30 Android scans the camera's file URI through it. */
    @Implements(MediaStore.class)
    public static class Media extends ShadowMediaStore {
        /**
         * Gives the same content URI for any file, without scanning anything.
         */
        @Implementation protected static Uri scanFile(ContentResolver r, File f) { return Uri.parse("content://media/external/file/1"); }
    }

    /** Keeps what the app last said of remote debugging, for every WebView in the process. */
    @Implements(WebView.class)
    public static class Web extends ShadowWebView {
        /**
         * Static, so it outlives each activity; startUrlMadeWhole sets it true first so that a
         * false afterwards shows the activity switched debugging off.
         */
        static boolean debugging;
        @Implementation public static void setWebContentsDebuggingEnabled(boolean on) { debugging = on; }
    }

    @Implements(Geocoder.class)
    public static class Geo {
        /**
         * Reporting a geocoder as present lets the app use the lookups below instead of treating
         * geocoding as unavailable.
         */
        @Implementation protected static boolean isPresent() { return true; }
        /**
         * Coordinates and the result count are ignored; every lookup, by position or by name,
         * gives the one Hangzhou address.
         */
        @Implementation protected List<Address> getFromLocation(double la, double lo, int n) { return at(); }
        @Implementation protected List<Address> getFromLocationName(String s, int n) { return at(); }
        static List<Address> at() {
            Address a = new Address(Locale.CHINA);
            a.setLocality("杭州");
            // These numbers come back from getCoordinate as longitude first:
            // SetCoordinate('120.5', '30.25').
            a.setLatitude(30.25);
            a.setLongitude(120.5);
            return Arrays.asList(a);
        }
    }

    public static class Tabs {
        /**
         * Stays -1 until a PopupCilickToFragmenIndex event arrives; afterwards it holds the index
         * of the latest one.
         */
        int tab = -1;
        @Subscribe public void on(BaseEvent.PopupCilickToFragmenIndex e) { tab = e.getFragmenIndex(); }
    }

    final Tabs tabs = new Tabs();
    // Base that every rewritten or relative URL is expected to start with.
    final String b = MyAppConst.BASE_URL;

    // Resetting here as well as after each test clears anything left before the first test runs.
    @Before public void before() throws Exception { reset(); EventBus.getDefault().register(tabs); }

    @After public void reset() throws Exception {
        // Nulls LocationConst's static instance by reflection, so a manual city set through
        // getInstance() in one test does not stay in that field for the next.
        Field f = LocationConst.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        resetParams();
    }

    static WebActivity web(String url) { return start(WebActivity.class, new Intent().putExtra("url", url)); }

    static WebView view(WebActivity a) { return a.findViewById(R.id.web_view); }

    static String last(WebActivity a) { return shadowOf(view(a)).getLastLoadedUrl(); }

    // Calls the client as a link click would; a leading "/" gets the base, e.g. "/Home.html"
    // becomes b + "/Home.html". True means the app handled the link, false lets the WebView load
    // it.
    boolean go(WebActivity a, String url) { return shadowOf(view(a)).getWebViewClient().shouldOverrideUrlLoading(view(a), url.startsWith("/") ? b + url : url); }

    static void js(WebActivity a, String name, Object... args) throws Exception {
        Object o = shadowOf(view(a)).getJavascriptInterface("appHost");
        // Invokes every public method with this name, so the arguments must fit each one;
        // runFor(1) then lets work posted by the bridge method run before the test checks.
        for (Method m : o.getClass().getMethods()) if (m.getName().equals(name)) { m.setAccessible(true); m.invoke(o, args); }
        runFor(1);
    }

    @Test
    public void startUrlMadeWhole() {
        Web.debugging = true;
        WebActivity a = web("file:///a/b.html");
        assertEquals(b + "/a/b.html", last(a));
        assertFalse(Web.debugging);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, view(a).getSettings().getMixedContentMode());
        // A LAN host and port are replaced by the base, with path and query kept.
        assertEquals(b + "/x.html?id=1", last(web("http://192.168.1.9:8080/x.html?id=1")));
        assertEquals(b + "/rel.html", last(web("/rel.html")));
        assertEquals("https://x.cn/p", last(web("https://x.cn/p")));
    }

    @Test
    public void linksWithoutLogin() {
        MyApplication.pref.setLogin(false);
        WebActivity a = web("/p.html");
        // An empty tel: link is consumed with a toast, and no dialer is started.
        assertTrue(go(a, "tel:"));
        assertEquals("电话号码为空", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(a));
        for (String u : new String[]{"/Login.html", "/User.html", "/User/MessageList.html", "/ShoppingCart.html"}) {
            assertTrue(go(a, u));
            assertEquals(LoginActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        }
        // Pages outside the login-guarded set are not intercepted.
        assertFalse(go(a, "/Other.html"));
        // The lowercase houselist link is consumed but leaves the activity open; the capitalised
        // HouseList link at 125 finishes it.
        assertTrue(go(a, "/newhouse/houselist.html?searchTxt=&id="));
        assertFalse(a.isFinishing());
        assertTrue(go(a, "/Home.html"));
        assertTrue(a.isFinishing());
        // The tab index is asserted only after time is advanced.
        runFor(100);
        assertEquals(0, tabs.tab);
        a = web("/p.html");
        assertTrue(go(a, "/newhouse/HouseList.html?searchTxt=%E6%B9%96%E6%99%AF&id="));
        assertTrue(a.isFinishing());
        // The percent-encoded searchTxt is expected to arrive decoded as the house keyword.
        assertEquals("湖景", HouseParams.getInstance().getKeyword());
        runFor(100);
        assertEquals(1, tabs.tab);
    }

    @Test
    public void linksWhenLoggedIn() {
        loginAs("13930000701", "pw1234");
        WebActivity a = web("/p.html");
        // Once logged in, the message list is no longer redirected to login.
        assertFalse(go(a, "/User/MessageList.html"));
        String[] urls = {"/User/Index.html", "/ShoppingCart.html", "/User/Exit.html"};
        for (int i = 0; i < 3; i++) {
            a = web("/p.html");
            assertTrue(go(a, urls[i]));
            // Finishing is waited for rather than asserted at once. Index, ShoppingCart and Exit
            // then select tabs 3, 2 and 0.
            waitFor(a::isFinishing);
            runFor(100);
            assertEquals(new int[]{3, 2, 0}[i], tabs.tab);
        }
        // The Exit link also logged the user out.
        assertFalse(MyApplication.pref.isLogin());
    }

    @Test
    public void bridgeLocationGobackAndShare() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location l = new Location("gps");
        // Latitude is never set, so the bridge reports 0.0 for it at 158.
        l.setLongitude(120.75);
        shadowOf(app().getSystemService(LocationManager.class)).setLastKnownLocation("gps", l);
        WebActivity a = web("/p.html");
        // The city comes from the geocoder shadow, not from the GPS fix.
        js(a, "GetLocationApp", "");
        assertEquals("javascript:AppSetLocation('杭州')", last(a));
        js(a, "getLocation");
        assertEquals("javascript:SetLocation('杭州', '120.75', '0.0')", last(a));
        js(a, "getCoordinate", "西湖");
        assertEquals("javascript:SetCoordinate('120.5', '30.25')", last(a));
        js(a, "SetLocationApp", "宁波");
        LocationConst c = LocationConst.getInstance();
        // A city chosen from the page is flagged manual, and it marks both the home and the house
        // screens for reload.
        assertTrue(c.manual && c.isChangeCityNeedReloadHome() && c.isChangeCityNeedReloadHouse());
        assertEquals("宁波", c.getCityname());
        js(a, "shareFromApp", "{\"Url\":\"/h/1.html\",\"Title\":\"T\",\"Img\":\"/i.png\",\"Content\":\"C\"}");
        ShareAction s = ShareAction.getLastOpened();
        UMWeb w = s.getMedia();
        // The relative Url and Img get the base, and Content becomes the share description.
        assertEquals(b + "/h/1.html|T|C|" + b + "/i.png", w.getUrl() + "|" + w.getTitle() + "|" + w.getDescription() + "|" + w.getThumb().getUrl());
        assertEquals(Arrays.asList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE), s.getDisplayList());
        shadowOf(view(a)).setCanGoBack(true);
        // With history the bridge goes back inside the WebView; without it, the same call finishes
        // the activity.
        js(a, "goback", 1);
        assertEquals(1, shadowOf(view(a)).getGoBackInvocations());
        assertFalse(a.isFinishing());
        shadowOf(view(a)).setCanGoBack(false);
        js(a, "goback", 1);
        assertTrue(a.isFinishing());
    }

    @Test
    public void wechatPayThenResult() throws Exception {
        // The WeChat SDK's own expected signature is read and given to an installed
        // "com.tencent.mm" package, so the SDK treats WeChat as present and tries to send the
        // request.
        Field f = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        f.setAccessible(true);
        PackageInfo p = new PackageInfo();
        p.packageName = "com.tencent.mm";
        p.signatures = new Signature[]{new Signature((String) f.get(null))};
        shadowOf(app().getPackageManager()).installPackage(p);
        WebActivity a = web("/Order/Pay.html");
        js(a, "wechatPay", "{\"url\":\"/Pay/Index?OrderCode=D42&t=1\",\"msg\":\"微信\",\"data\":{\"partnerid\":\"p\",\"prepayid\":\"w\",\"noncestr\":\"n\",\"timestamp\":\"1\",\"package\":\"Sign=WXPay\",\"sign\":\"s\"}}");
        assertTrue(logged("sendReq, req type = 5") && logged("pay fail"));
        assertNull(nextStarted(a));
        // The page is unchanged until a pay result is posted.
        assertEquals(b + "/Order/Pay.html", last(a));
        EventBus.getDefault().post(new BaseEvent.PayReuslt(false));
        // The result page keeps only OrderCode from the pay URL; t=1 is dropped.
        assertEquals(b + "/Pay/Failure?OrderCode=D42", last(a));
        ShadowLog.clear();
        // Without a data object no WeChat request is sent, but a later result still loads the
        // matching page.
        js(a, "wechatPay", "{\"url\":\"/Pay/Ali?OrderCode=A7\",\"msg\":\"支付宝\"}");
        assertFalse(logged("sendReq"));
        EventBus.getDefault().post(new BaseEvent.PayReuslt(true));
        assertEquals(b + "/Pay/Return?OrderCode=A7", last(a));
    }

    @Test
    public void fileChooserResult() {
        WebActivity a = web("/p.html");
        // One-slot array so the lambda can store what the page receives.
        Uri[][] got = new Uri[1][];
        ValueCallback<Uri[]> cb = v -> got[0] = v;
        shadowOf(view(a)).getWebChromeClient().onShowFileChooser(view(a), cb, null);
        Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
        // The chooser's wrapped intent picks from the gallery.
        assertEquals(Intent.ACTION_PICK, ((Intent) i.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        Uri u = Uri.parse("content://media/1");
        // Request code 2 with RESULT_OK (-1) and data hands that URI to the page.
        a.onActivityResult(2, -1, new Intent().setData(u));
        assertEquals(u, got[0][0]);
        shadowOf(view(a)).getWebChromeClient().onShowFileChooser(view(a), cb, null);
        // RESULT_OK with no data is the camera case, which gives the app's own picture file.
        a.onActivityResult(2, -1, null);
        assertTrue(got[0][0].toString().endsWith("/mypic/my.png"));
        shadowOf(view(a)).getWebChromeClient().onShowFileChooser(view(a), cb, null);
        // RESULT_CANCELED (0) gives the page null, so it can open the chooser again.
        a.onActivityResult(2, 0, null);
        assertNull(got[0]);
    }
}

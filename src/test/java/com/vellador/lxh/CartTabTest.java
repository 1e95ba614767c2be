/*
 * Checks MainActivity's cart tab, which shows a web page, against a logged-in session. A cookie
 * put only into the app's persistent HTTP cookie store must turn up in the WebView's CookieManager
 * once the tab opens. Those cookies are then replayed on a plain URL request to show the server
 * treats the page as logged in. Last, the test calls the WebViewClient's URL override for login,
 * goods and home links. The Web shadow from WebPageTest is applied through Config.
 */
package com.vellador.lxh;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.*;

import com.vellador.lxh.activity.WebActivity;
import com.vellador.lxh.activity.loginRegister.LoginActivity;
import com.vellador.lxh.base.MyAppConst;
import com.zhy.http.okhttp.cookie.store.PersistentCookieStore;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.net.URL;
import java.net.URLConnection;

import okhttp3.*;

@Config(shadows = WebPageTest.Web.class)
public class CartTabTest extends AppTestBase {

    @Test
    public void cartPageWithSessionCookiesAndLinks() throws Exception {
        String b = MyAppConst.BASE_URL;
        loginAs("13930000801", "pw1234");
        HttpUrl h = HttpUrl.get(b);
        // The next line clears the WebView cookies, so this cookie can reach CookieManager only if
        // the tab copies the store when it opens.
        new PersistentCookieStore(app()).add(h, Cookie.parse(h, "extra=v1; Path=/"));
        CookieManager.getInstance().removeAllCookies(null);
        MainActivity m = start(MainActivity.class, new Intent());
        // Set before the tab click and expected false afterwards, showing the tab touched the flag
        // while opening.
        WebPageTest.Web.debugging = true;
        m.findViewById(R.id.tab_3_layout).performClick();
        runFor(1);
        assertFalse(WebPageTest.Web.debugging);
        WebView v = m.findViewById(R.id.web_view);
        assertEquals(b + "/Shoppingcart/Index.html", shadowOf(v).getLastLoadedUrl());
        String c = CookieManager.getInstance().getCookie(b);
        assertTrue(c, c.contains("extra=v1"));
        URLConnection u = new URL(b + "/User/MessageList.html").openConnection();
        u.setRequestProperty("Cookie", c);
        assertTrue(new String(u.getInputStream().readAllBytes(), "UTF-8").contains("已登录：13930000801"));
        WebViewClient w = shadowOf(v).getWebViewClient();
        // Every overridden URL returns true: a login link starts LoginActivity, a goods link
        // starts WebActivity with that URL, and the home link selects the first tab once the
        // looper runs.
        assertTrue(w.shouldOverrideUrlLoading(v, b + "/Login.html"));
        assertEquals(LoginActivity.class.getName(), nextStarted(m).getComponent().getClassName());
        assertTrue(w.shouldOverrideUrlLoading(v, b + "/Goods/1.html"));
        Intent i = nextStarted(m);
        // Class name and url extra are joined so one assert checks both.
        assertEquals(WebActivity.class.getName() + b + "/Goods/1.html", i.getComponent().getClassName() + i.getStringExtra("url"));
        assertTrue(w.shouldOverrideUrlLoading(v, b + "/home.html"));
        runFor(1);
        assertTrue(m.findViewById(R.id.tab_1_layout).isSelected());
    }
}

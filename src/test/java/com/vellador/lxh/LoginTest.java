/*
 * Tests LoginActivity: password login, input checks, the terms panel, the password eye button, and
 * WeChat login through UMShareAPI's pending request. The static helpers here build on set, click
 * and tip. BindPhoneTest reuses them by static import.
 */
package com.vellador.lxh;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.umeng.socialize.UMShareAPI;
import com.vellador.lxh.activity.loginRegister.LoginActivity;
import com.vellador.lxh.base.MyApplication;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class LoginTest extends AppTestBase {

    /** Sets a field, submits, and expects that tip. */
    static void step(Activity a, int id, String s, String tip) {
        set(a, id, s);
        click(a, R.id.submit_text);
        assertEquals(tip, tip());
    }

    /** Requests an SMS code for the phone and fills it in. */
    static void code(Activity a, String p) {
        set(a, R.id.phone, p);
        click(a, R.id.get_code);
        // Waits for the sent tip before reading the code so the backend has issued one for this
        // phone.
        waitFor(() -> tip().startsWith("验证码已发送"));
        set(a, R.id.sms_code, backend.smsCode(p));
    }

    static String user() {
        // Mode 0 is the private mode; gives an empty string when no user is stored.
        return app().getSharedPreferences("escyPref", 0).getString("user", "");
    }

    static void wechat(LoginActivity l, String openid) {
        Map<String, String> m = new HashMap<>();
        m.put("openid", openid);
        m.put("name", "Tom");
        m.put("gender", "男");
        m.put("province", "P");
        m.put("city", "C");
        m.put("profile_image_url", backend.baseUrl() + "/upload/avatar/default.png");
        m.put("access_token", "t");
        m.put("unionid", "u");
        click(l, R.id.wechat_layout);
        // Completes the request the WeChat click left pending, handing the map to the activity as
        // the platform's user data.
        UMShareAPI.get(l).getPendingRequest().complete(m);
    }

    /** Hands the child's result back to the activity that started it. */
    static void deliver(Activity parent, Intent req, Activity child) {
        shadowOf(parent).receiveResult(req, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    @Test
    public void goodLoginStoresUserAndCloses() {
        openSession();
        backend.addUser("13940000001", "pw1");
        LoginActivity l = login("13940000001", "pw1");
        waitFor(MyApplication.pref::isLogin);
        assertTrue(user().contains("\"USER_NAME\":\"13940000001\""));
        assertTrue(l.isFinishing());
    }

    @Test
    public void loginRefusesShortPhoneNoPasswordWrongPassword() {
        openSession();
        backend.addUser("13940000002", "right");
        // The 10-digit phone is rejected first, before the password is looked at; a full number
        // then moves the error to the empty password.
        LoginActivity l = login("1394000000", "");
        assertEquals("请输入手机号", tip());
        step(l, R.id.phone, "13940000002", "请输入密码");
        set(l, R.id.password, "wrong");
        click(l, R.id.submit_text);
        waitFor(() -> toast("密码错误"));
        assertFalse(MyApplication.pref.isLogin() || l.isFinishing());
    }

    @Test
    public void termsPanelDisagreeLeavesAgreeHidesForGood() {
        LoginActivity l = start(LoginActivity.class, new Intent());
        assertEquals(View.VISIBLE, l.findViewById(R.id.fuwu_layout).getVisibility());
        // Disagreeing closes the screen and the panel shows again next time; agreeing hides it now
        // and on later starts.
        click(l, R.id.unagree_text);
        assertTrue(l.isFinishing());
        l = start(LoginActivity.class, new Intent());
        assertEquals(View.VISIBLE, l.findViewById(R.id.fuwu_layout).getVisibility());
        click(l, R.id.agree_text);
        assertEquals(View.GONE, l.findViewById(R.id.fuwu_layout).getVisibility());
        assertFalse(l.isFinishing());
        l = start(LoginActivity.class, new Intent());
        assertEquals(View.GONE, l.findViewById(R.id.fuwu_layout).getVisibility());
    }

    @Test
    public void passwordEyeTogglesInputTypeAndIcon() {
        LoginActivity l = start(LoginActivity.class, new Intent());
        ImageView eye = l.findViewById(R.id.see_pwd);
        EditText pw = l.findViewById(R.id.password);
        // Each click flips input type and icon: the first gives 144 with see_pwd2, the second
        // returns to 129 with see_pwd.
        for (int[] s : new int[][] {{144, R.mipmap.see_pwd2}, {129, R.mipmap.see_pwd}}) {
            eye.performClick();
            assertEquals(s[0], pw.getInputType());
            assertEquals(s[1], shadowOf(eye.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void wechatWithBoundOpenidLogsIn() {
        openSession();
        backend.addUser("13940000003", "x");
        // With the openid bound to an existing user, the WeChat result alone logs in and closes
        // the screen.
        backend.bindOpenid("wx13940000003", "13940000003");
        LoginActivity l = start(LoginActivity.class, new Intent());
        wechat(l, "wx13940000003");
        waitFor(MyApplication.pref::isLogin);
        assertTrue(user().contains("13940000003"));
        assertTrue(l.isFinishing());
    }
}

/*
 * Robolectric tests of binding a phone number after a WeChat login whose openid has no account
 * yet, and of the bind screen's input checks and server refusals. The first test drives
 * LoginActivity and captures the for-result intent it starts. It then builds BindPhoneActivity
 * from that intent, and hands the child's result back with deliver so the login screen can react.
 * The wechat, code, user and deliver helpers come from LoginTest by static import.
 */
package com.vellador.lxh;

import static com.vellador.lxh.LoginTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.vellador.lxh.activity.loginRegister.BindPhoneActivity;
import com.vellador.lxh.activity.loginRegister.LoginActivity;
import com.vellador.lxh.base.MyApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class BindPhoneTest extends AppTestBase {

    @Test
    public void unboundWechatBindsPhoneLogsInAndClosesLogin() {
        openSession();
        LoginActivity l = start(LoginActivity.class, new Intent());
        wechat(l, "wx13940000201");
        // Uses peek so the request stays queued for the get call on the next line, which removes
        // it.
        waitFor(() -> shadowOf(l).peekNextStartedActivityForResult() != null);
        IntentForResult req = shadowOf(l).getNextStartedActivityForResult();
        assertEquals(1, req.requestCode);
        assertEquals(1, req.intent.getIntExtra("index", 0));
        // Built from the captured intent so the bind screen gets the same extras the login screen
        // passed, including the nickname shown next.
        BindPhoneActivity b = Robolectric.buildActivity(BindPhoneActivity.class, req.intent).setup().get();
        assertEquals("您好，Tom", ((TextView) b.findViewById(R.id.nick_name)).getText().toString());
        code(b, "13940000201");
        click(b, R.id.submit_text);
        waitFor(b::isFinishing);
        assertTrue(MyApplication.pref.isLogin());
        assertTrue(user().contains("\"USER_NAME\":\"13940000201\",\"NICK_NAME\":\"Tom\""));
        assertTrue(user().endsWith("\"SEX\":1}"));
        // The login screen is checked for finishing only after the child's result code and intent
        // go back through its result path.
        deliver(l, req.intent, b);
        assertTrue(l.isFinishing());
    }

    @Test
    public void bindChecksAndServerRefusals() {
        openSession();
        // Started directly with a map extra, with no login screen in front of it.
        BindPhoneActivity b = start(BindPhoneActivity.class, new Intent().putExtra("map", "{openid=o, name=n, gender=女}"));
        click(b, R.id.get_code);
        assertTrue(toast("请输入手机号"));
        set(b, R.id.phone, "1394000020x");
        click(b, R.id.get_code);
        waitFor(() -> tip().equals("请输入正确的手机号"));
        assertTrue(b.findViewById(R.id.get_code).isClickable());
        click(b, R.id.submit_text);
        assertTrue(toast("请输入短信验证码"));
        set(b, R.id.phone, "13940000202");
        set(b, R.id.sms_code, "000000");
        click(b, R.id.submit_text);
        waitFor(() -> tip().equals("短信验证码错误"));
        assertTrue(b.findViewById(R.id.submit_text).isClickable());
        assertFalse(MyApplication.pref.isLogin() || b.isFinishing());
    }
}

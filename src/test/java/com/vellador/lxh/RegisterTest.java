/*
 * Tests RegisterActivity: reaching it from LoginActivity and closing both after registration, the
 * SMS code countdown, refusal of a registered phone, and the order of form checks. It uses
 * LoginTest's helpers and the backend to seed an existing user.
 */
package com.vellador.lxh;

import static com.vellador.lxh.LoginTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.vellador.lxh.activity.loginRegister.LoginActivity;
import com.vellador.lxh.activity.loginRegister.RegisterActivity;
import com.vellador.lxh.base.MyApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class RegisterTest extends AppTestBase {

    @Test
    public void registerHoldsForTermsThenLogsInAndClosesLogin() {
        openSession();
        LoginActivity l = start(LoginActivity.class, new Intent());
        click(l, R.id.register);
        // LoginActivity starts registration for a result with request code 1. The activity is
        // built from that exact intent so deliver can hand its result back.
        IntentForResult req = shadowOf(l).getNextStartedActivityForResult();
        assertEquals(1, req.requestCode);
        RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class, req.intent).setup().get();
        code(r, "13940000101");
        set(r, R.id.password, "pw");
        click(r, R.id.submit_text);
        // The first submit only shows fuwu_layout; registration goes on once agree_text is tapped.
        assertEquals(View.VISIBLE, r.findViewById(R.id.fuwu_layout).getVisibility());
        click(r, R.id.agree_text);
        waitFor(r::isFinishing);
        assertTrue(MyApplication.pref.isLogin() && user().contains("13940000101"));
        // Returning the register result to LoginActivity must close it too.
        deliver(l, req.intent, r);
        assertTrue(l.isFinishing());
    }

    @Test
    public void codeRequestCountsDownAndKnownPhoneIsRefused() {
        openSession();
        RegisterActivity r = start(RegisterActivity.class, new Intent());
        TextView gc = r.findViewById(R.id.get_code);
        code(r, "13940000102");
        assertFalse(gc.isClickable());
        // After 1000 ms the label reads 119, and after 119000 ms more, 120 s in all, it is reset
        // and clickable again.
        runFor(1000);
        assertEquals("119秒后获取", gc.getText().toString());
        runFor(119000);
        assertEquals("获取验证码", gc.getText().toString());
        assertTrue(gc.isClickable());
        backend.addUser("13940000103", "x");
        set(r, R.id.phone, "13940000103");
        click(r, R.id.get_code);
        waitFor(() -> toast("该手机号已注册"));
        // A second after the refusal the text is unchanged, so no countdown was started.
        runFor(1000);
        assertEquals("获取验证码", gc.getText().toString());
    }

    @Test
    public void registerChecksInOrder() {
        RegisterActivity r = start(RegisterActivity.class, new Intent());
        set(r, R.id.phone, "1394");
        click(r, R.id.get_code);
        assertTrue(toast("请输入手机号"));
        step(r, R.id.phone, "1394", "请输入手机号");
        step(r, R.id.phone, "13940000104", "请输入短信验证码");
        step(r, R.id.sms_code, "1", "请输入密码");
        // Stopping at the password check leaves the terms panel hidden.
        assertEquals(View.GONE, r.findViewById(R.id.fuwu_layout).getVisibility());
    }
}

/*
 * Tests FindPasswordActivity and ChangePasswordActivity with the set, step, code and click helpers
 * from LoginTest. Each step call pairs a field value with the message expected next, which fixes
 * the order of checks. Both success paths end by logging in again with the new password.
 */
package com.vellador.lxh;

import static com.vellador.lxh.LoginTest.*;
import static org.junit.Assert.*;

import android.content.Intent;

import com.vellador.lxh.activity.loginRegister.ChangePasswordActivity;
import com.vellador.lxh.activity.loginRegister.FindPasswordActivity;
import com.vellador.lxh.base.MyApplication;

import org.junit.Test;

public class PasswordTest extends AppTestBase {

    private static void relogin(String p, String pw) {
        // Clearing the login flag first means waitFor passes only once this login has set it
        // again.
        MyApplication.pref.setLogin(false);
        login(p, pw);
        waitFor(MyApplication.pref::isLogin);
    }

    @Test
    public void findPasswordResetsSoNewPasswordLogsIn() {
        openSession();
        backend.addUser("13940000301", "old");
        FindPasswordActivity f = start(FindPasswordActivity.class, new Intent());
        code(f, "13940000301");
        // Requesting a code leaves get_code unclickable while its countdown runs.
        assertFalse(f.findViewById(R.id.get_code).isClickable());
        set(f, R.id.password, "new");
        step(f, R.id.password2, "new", "请稍后");
        waitFor(() -> tip().equals("重置密码成功"));
        runFor(1500);
        assertTrue(f.isFinishing());
        relogin("13940000301", "new");
    }

    @Test
    public void findPasswordChecksInOrder() {
        openSession();
        FindPasswordActivity f = start(FindPasswordActivity.class, new Intent());
        set(f, R.id.phone, "1394");
        click(f, R.id.get_code);
        assertTrue(toast("请输入手机号"));
        step(f, R.id.phone, "1394", "请输入手机号");
        step(f, R.id.phone, "13940000302", "请输入短信验证码");
        step(f, R.id.sms_code, "1", "请输入密码");
        step(f, R.id.password, "a", "请确认您的新密码");
        step(f, R.id.password2, "b", "两次输入密码不一致");
        // get_code still queries the server, which reports the phone unregistered because this
        // test never added it with backend.addUser.
        click(f, R.id.get_code);
        waitFor(() -> toast("该手机号未注册"));
    }

    @Test
    public void changePasswordSucceedsSoNewPasswordLogsIn() {
        loginAs("13940000303", "old");
        ChangePasswordActivity c = start(ChangePasswordActivity.class, new Intent());
        set(c, R.id.old_password, "old");
        set(c, R.id.password, "new");
        step(c, R.id.password2, "new", "请稍后");
        waitFor(() -> tip().equals("修改密码成功"));
        runFor(1500);
        assertTrue(c.isFinishing());
        relogin("13940000303", "new");
    }

    @Test
    public void changePasswordChecksInOrderThenServerChecksOld() {
        loginAs("13940000304", "old");
        ChangePasswordActivity c = start(ChangePasswordActivity.class, new Intent());
        // An empty old password is checked first. "bad" passes every local check, and only the
        // server rejects it, after the last step.
        step(c, R.id.old_password, "", "请输入原密码");
        step(c, R.id.old_password, "bad", "请输入新密码");
        step(c, R.id.password, "n", "请确认您的新密码");
        step(c, R.id.password2, "m", "两次输入密码不一致");
        step(c, R.id.password2, "n", "请稍后");
        waitFor(() -> toast("原密码错误"));
        assertFalse(c.isFinishing());
    }
}

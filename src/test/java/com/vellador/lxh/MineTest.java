/*
 * Tests the Mine tab of MainActivity, SetingActivity and ProfilePicActivity under Robolectric
 * against the server reached through MyApplication.httpServer, with a different phone number
 * logged in per test. index and user fetch the live user index, so screen text and intent extras
 * can be compared with server data. mine opens the tab and returns the controller once data shows.
 * pick feeds a generated image back as the picker's activity result, and avatarSaved then waits
 * until the server serves that image as the avatar.
 */
package com.vellador.lxh;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.*;
import android.widget.*;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.vellador.lxh.activity.loginRegister.ChangePasswordActivity;
import com.vellador.lxh.activity.mine.*;
import com.vellador.lxh.base.*;
import com.vellador.lxh.bean.RequestBean;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.*;

import javax.imageio.ImageIO;

public class MineTest extends AppTestBase {

    static JSONObject index() {
        try {
            // execute runs the call on the test thread and returns the body directly. Any
            // exception is rethrown as an AssertionError, so the method can be called inside
            // lambdas passed to waitFor.
            return MyApplication.httpServer.userIndex(new RequestBean()).execute().body();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * optJSONObject returns null when ModelUser is absent, so a caller's getString or optString
     * would then throw NullPointerException.
     */
    static JSONObject user() { return index().optJSONObject("ModelUser"); }

    static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    /**
     * Only sees the most recent popup window, so tests call it again after each click that opens a
     * new popup.
     */
    static View pop() { return shadowOf(app()).getLatestPopupWindow().getContentView(); }

    /**
     * Waiting until the username label contains the phone shows the index for this user has been
     * bound. The controller is returned so a test can drive pause and resume.
     */
    static ActivityController<MainActivity> mine(String phone) {
        loginAs(phone, "pw1234");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity m = c.get();
        m.findViewById(R.id.tab_4_layout).performClick();
        runFor(1);
        waitFor(() -> text(m, R.id.username).contains(phone));
        return c;
    }

    static void pick(Activity a) throws Exception {
        pick(a, true);
    }

    /** Picks p.png from the gallery; unless written, the picked file can't be read. */
    static void pick(Activity a, boolean written) throws Exception {
        // The click starts the picker for a result; receiveResult below answers the request it
        // leaves in getNextStartedActivityForResult.
        a.findViewById(R.id.profile).performClick();
        File f = new File(a.getCacheDir(), "p.png");
        // A 7 by 5 PNG lets avatarSaved recognise the upload by its width of 7. With written false
        // the file is deleted, so the compress path names nothing.
        if (written) ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", f);
        else f.delete();
        LocalMedia l = new LocalMedia();
        l.setCompressPath(f.getPath());
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(l))));
    }

    static void avatarSaved() throws Exception {
        waitFor(() -> tip().equals("头像修改成功！"));
        // The avatar path from the user index is fetched relative to BASE_URL. A width of 7 means
        // the picked image replaced the default, not that any avatar exists.
        assertEquals(7, ImageIO.read(new URL(MyAppConst.BASE_URL + user().getString("AVATAR"))).getWidth());
    }

    @Test
    public void mineShowsUserIndexAndLinks() throws Exception {
        MainActivity m = mine("13930000901").get();
        // The three counts are concatenated, so "000" means order_count_1, order_count_2 and
        // coupon_count each show 0 for this user.
        assertEquals("用户0901|账号  13930000901|000", text(m, R.id.nickname) + "|" + text(m, R.id.username) + "|"
                + text(m, R.id.order_count_1) + text(m, R.id.order_count_2) + text(m, R.id.coupon_count));
        assertEquals(View.VISIBLE, m.findViewById(R.id.have_msg).getVisibility());
        assertEquals(View.VISIBLE, m.findViewById(R.id.vip_no).getVisibility());
        assertEquals(View.GONE, m.findViewById(R.id.vip_name).getVisibility());
        // ids and keys are parallel arrays: clicking ids[i] must start an intent whose url extra
        // equals index field keys[i]. Only the last three, i from 7 to 9 (the order entries),
        // carry isColorTop true.
        int[] ids = {R.id.message, R.id.vip_bg_layout, R.id.collect, R.id.copunt, R.id.about, R.id.wdwt, R.id.help,
                R.id.all_order, R.id.order_layout_1, R.id.order_layout_2};
        String[] keys = {"MsgUrl", "VipUrl", "Collection", "Coupon", "AboutUs", "MyEntrust", "HelpUrl", "OrderList",
                "OrderListPay", "OrderListFinish"};
        JSONObject idx = index();
        for (int i = 0; i < ids.length; i++) {
            m.findViewById(ids[i]).performClick();
            Intent n = nextStarted(m);
            assertEquals(idx.getString(keys[i]), n.getStringExtra("url"));
            assertEquals(i > 6, n.getBooleanExtra("isColorTop", false));
        }
        m.findViewById(R.id.profile).performClick();
        assertEquals("/upload/avatar/default.png", nextStarted(m).getStringExtra("avatar"));
        m.findViewById(R.id.seting).performClick();
        Intent s = nextStarted(m);
        // Sex 0 is passed through and shown by SetingActivity as 保密; the next test picks layout_2
        // and expects 女 with SEX 2.
        assertEquals("/upload/avatar/default.png|13930000901|用户0901|0", s.getStringExtra("url") + "|"
                + s.getStringExtra("username") + "|" + s.getStringExtra("nickname") + "|" + s.getIntExtra("sex", -1));
        SetingActivity a = start(SetingActivity.class, s);
        assertEquals("13930000901用户0901保密", text(a, R.id.username) + text(a, R.id.nickname) + text(a, R.id.sex));
        // With the server offline, tapping settings on a newly started MainActivity must start no
        // activity.
        offline(() -> {
            MainActivity o = start(MainActivity.class, new Intent());
            o.findViewById(R.id.tab_4_layout).performClick();
            runFor(1);
            o.findViewById(R.id.seting).performClick();
            openedNothing(o);
        });
    }

    @Test
    public void settingsNicknameAndSexSavedAndMineReloads() {
        ActivityController<MainActivity> c = mine("13930000902");
        MainActivity m = c.get();
        m.findViewById(R.id.seting).performClick();
        SetingActivity s = start(SetingActivity.class, nextStarted(m));
        s.findViewById(R.id.nickname_layout).performClick();
        // Each popup is checked to hide the other's section: sex_layout here, nick_layout below.
        assertEquals(View.GONE, pop().findViewById(R.id.sex_layout).getVisibility());
        ((EditText) pop().findViewById(R.id.edit)).setText("新昵称");
        pop().findViewById(R.id.submit).performClick();
        // The label changes right after submit, but the server copy is polled with waitFor.
        assertEquals("新昵称", text(s, R.id.nickname));
        waitFor(() -> user().optString("NICK_NAME").equals("新昵称"));
        s.findViewById(R.id.sex_layout).performClick();
        assertEquals(View.GONE, pop().findViewById(R.id.nick_layout).getVisibility());
        pop().findViewById(R.id.layout_2).performClick();
        pop().findViewById(R.id.submit2).performClick();
        assertEquals("女", text(s, R.id.sex));
        waitFor(() -> user().optInt("SEX") == 2);
        // Re-reading NICK_NAME after the sex save shows that saving sex kept the new nickname.
        assertEquals("新昵称", user().optString("NICK_NAME"));
        // Pausing and resuming MainActivity must reload the index, seen as the new nickname on the
        // Mine tab.
        c.pause().resume();
        waitFor(() -> text(m, R.id.nickname).equals("新昵称"));
        s.findViewById(R.id.nickname_layout).performClick();
        ((EditText) pop().findViewById(R.id.edit)).setText("");
        pop().findViewById(R.id.submit).performClick();
        waitFor(() -> toast("昵称不能为空"));
    }

    @Test
    public void settingsAvatarPickedUploadedAndSaved() throws Exception {
        loginAs("13930000903", "pw1234");
        SetingActivity s = start(SetingActivity.class, new Intent());
        // The deleted file has to produce the read-failure tip instead of an upload.
        pick(s, false);
        assertEquals("图片读取失败", tip());
        Thread.sleep(800); // the gallery opens again only after 0.8 s
        pick(s);
        avatarSaved();
        // SetingActivity stays open after the avatar save, unlike ProfilePicActivity at the end of
        // this file.
        assertFalse(s.isFinishing());
    }

    @Test
    public void settingsPasswordAndLogoutToHome() {
        MainActivity m = mine("13930000904").get();
        SetingActivity s = start(SetingActivity.class, new Intent());
        s.findViewById(R.id.change_password).performClick();
        assertEquals(ChangePasswordActivity.class.getName(), nextStarted(s).getComponent().getClassName());
        s.findViewById(R.id.logout).performClick();
        waitFor(s::isFinishing);
        assertFalse(MyApplication.pref.isLogin());
        runFor(100);
        // After logout, plus runFor(100), MainActivity must have its first tab selected.
        assertTrue(m.findViewById(R.id.tab_1_layout).isSelected());
    }

    @Test
    public void profilePicRefusesNoneThenUploadsAndCloses() throws Exception {
        loginAs("13930000905", "pw1234");
        ProfilePicActivity a = start(ProfilePicActivity.class, new Intent().putExtra("avatar", "/upload/avatar/default.png"));
        a.findViewById(R.id.submit_text).performClick();
        assertEquals("没有选择图片", tip());
        pick(a);
        a.findViewById(R.id.submit_text).performClick();
        avatarSaved();
        assertFalse(a.isFinishing());
        // The activity is still open right after the save and finishing only after runFor(1500),
        // so it closes on a delay.
        runFor(1500);
        assertTrue(a.isFinishing());
    }
}

/*
 * Tests MainActivity's four bottom tabs: switching, the login gate on the last tab, and choosing a
 * tab by intent extra or EventBus event. It also checks that the choice survives recreate, the
 * back-key tip, and a pop-up layer shown at most once a day. assertTab checks that only the
 * matching tab button is selected. It also checks that exactly one fragment in the content
 * container is visible, of the class paired with that tab.
 */
package com.vellador.lxh;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.vellador.lxh.activity.WebActivity;
import com.vellador.lxh.activity.loginRegister.LoginActivity;
import com.vellador.lxh.base.BaseEvent;
import com.vellador.lxh.base.MyApplication;
import com.vellador.lxh.fragment.*;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

public class MainTabsTest extends AppTestBase {
    /**
     * TABS and FRAGS are parallel: button i must show FRAGS[i].
     */
    private static final int[] TABS = {R.id.tab_1_layout, R.id.tab_2_layout, R.id.tab_3_layout, R.id.tab_4_layout};
    private static final Class<?>[] FRAGS = {HomePageFragment.class, HouseFragment.class, ShopCarWebFragment.class, MineFragment.class};

    private static void assertTab(MainActivity m, int i) {
        // Fragment transactions run on the main looper, so it is drained before selection and
        // fragments are read.
        shadowOf(Looper.getMainLooper()).idle();
        for (int t = 0; t < 4; t++) assertEquals("tab " + t, t == i, m.findViewById(TABS[t]).isSelected());
        List<Fragment> shown = m.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getId() == R.id.ly_content && !f.isHidden()).collect(Collectors.toList());
        assertEquals(1, shown.size());
        assertEquals(FRAGS[i], shown.get(0).getClass());
    }

    @Test
    public void tabsSwitchMineAsksLoginBackShowsTip() {
        openSession();
        MainActivity m = start(MainActivity.class, new Intent());
        assertTab(m, 0);
        for (int i : new int[]{1, 2, 0}) {
            click(m, TABS[i]);
            assertTab(m, i);
        }
        // Logged out, the mine tab starts LoginActivity and home stays selected; once the login
        // flag is set the same click shows MineFragment.
        click(m, TABS[3]);
        assertEquals(LoginActivity.class.getName(), nextStarted(m).getComponent().getClassName());
        assertTab(m, 0);
        MyApplication.pref.setLogin(true);
        click(m, TABS[3]);
        assertTab(m, 3);
        // The first back press is consumed with a tip and the activity stays open.
        assertTrue(m.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("再按一次返回键退出", ShadowToast.getTextOfLatestToast());
        assertFalse(m.isFinishing());
    }

    @Test
    public void eventAndExtraChooseTab() {
        openSession();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("gotoFragmentIndex", 2)).setup();
        MainActivity m = c.get();
        assertTab(m, 2);
        EventBus.getDefault().post(new BaseEvent.PopupCilickToFragmenIndex(1));
        assertTab(m, 1);
        c.newIntent(new Intent().putExtra("gotoFragmentIndex", 0));
        assertTab(m, 0);
        // Index 1 together with notifyNews leaves the home tab selected.
        c.newIntent(new Intent().putExtra("gotoFragmentIndex", 1).putExtra("notifyNews", true));
        assertTab(m, 0);
        click(m, TABS[2]);
        // The cart tab chosen by click is selected again after recreate.
        c.recreate();
        assertTab(c.get(), 2);
    }

    @Test
    public void layerOnceADayTapOpensLinkCloseHides() {
        openSession();
        MainActivity m = start(MainActivity.class, new Intent());
        View layer = m.findViewById(R.id.show_layout);
        waitFor(() -> layer.getVisibility() == View.VISIBLE);
        SharedPreferences sp = app().getSharedPreferences("escyPref", 0);
        // The day the layer was shown is stored as yyyy-MM-dd in the app preferences.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), sp.getString("layerDate", ""));
        click(m, R.id.tip_img);
        assertEquals(View.GONE, layer.getVisibility());
        Intent web = nextStarted(m);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("/Article/Show.html?id=A01", web.getStringExtra("url"));

        MainActivity m2 = start(MainActivity.class, new Intent());
        // Waits for the home data to fill the tel text before checking that the layer stays hidden
        // on the same day.
        waitFor(() -> ((TextView) m2.findViewById(R.id.tel)).length() > 0);
        assertEquals(View.GONE, m2.findViewById(R.id.show_layout).getVisibility());

        // An older stored date makes the layer show again, and its close button hides it.
        sp.edit().putString("layerDate", "2000-01-01").apply();
        MainActivity m3 = start(MainActivity.class, new Intent());
        View layer3 = m3.findViewById(R.id.show_layout);
        waitFor(() -> layer3.getVisibility() == View.VISIBLE);
        click(m3, R.id.close);
        assertEquals(View.GONE, layer3.getVisibility());
    }
}

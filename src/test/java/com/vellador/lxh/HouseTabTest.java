/*
 * Tests the house tab. It covers its list, the filter panels shown as popup windows, typed price
 * and area filters, keyword search, paging, an offline start and reload after a city change. open
 * builds MainActivity through a controller kept in ctl and clicks the second tab, and v, count and
 * label read views of ctl's houseFragment. panel opens a filter popup and stores its content view
 * in menu, which tag and the panel button clicks then use, so panel must run first. Tests that
 * grow the shared houses list trim it back in finally.
 */
package com.vellador.lxh;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.flyco.tablayout.CommonTabLayout;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.vellador.lxh.activity.WebActivity;
import com.vellador.lxh.base.BaseEvent;
import com.vellador.lxh.base.LocationConst;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class HouseTabTest extends AppTestBase {
    /**
     * Kept so tests can pause, resume or read the activity after setup.
     */
    ActivityController<MainActivity> ctl;
    /**
     * Content view of the latest popup; only panel sets it.
     */
    View menu;

    View v(int id) {
        return ctl.get().houseFragment.getView().findViewById(id);
    }

    int count() {
        return ((RecyclerView) v(R.id.recyler)).getAdapter().getItemCount();
    }

    /** Waits until the list holds that many houses and is no longer refreshing. */
    private void waitForCount(int expect) {
        waitFor(() -> count() == expect && !((SmartRefreshLayout) v(R.id.refresh_layout)).isRefreshing());
    }

    String label(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    void open() {
        resetParams();
        openSession();
        ctl = Robolectric.buildActivity(MainActivity.class).setup();
        ctl.get().findViewById(R.id.tab_2_layout).performClick();
        // The fragment view is null until the tab is first shown, so the wait checks it before
        // counting rows.
        waitFor(() -> ctl.get().houseFragment.getView() != null && count() > 0);
    }

    /** Opens filter panel sx (R.id.sx_N) and returns the popup's view. */
    View panel(int sx) {
        v(sx).performClick();
        // The popup is shown through the main looper, so the looper is drained before asking for
        // it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // getLatestPopupWindow gives the most recently shown popup, so each call replaces the
        // previous panel's view in menu.
        return menu = shadowOf(app()).getLatestPopupWindow().getContentView();
    }

    void pick(int sx, int recycler, int pos, int expect) {
        RecyclerView r = panel(sx).findViewById(recycler);
        r.findViewHolderForAdapterPosition(pos).itemView.performClick();
        // For example, price row 2 narrows the 8 houses to 3.
        waitForCount(expect);
    }

    void tag(int layout, int pos) {
        ((ViewGroup) menu.findViewById(layout)).getChildAt(pos).performClick();
    }

    void opens(int pos, String url) {
        RecyclerView r = (RecyclerView) v(R.id.recyler);
        // Scrolls and runs the looper so the row is bound before its holder is fetched; an unbound
        // row gives null.
        r.scrollToPosition(pos);
        runFor(100);
        r.findViewHolderForAdapterPosition(pos).itemView.performClick();
        Intent i = nextStarted(ctl.get());
        assertEquals(WebActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(url, i.getStringExtra("url"));
    }

    @Test
    public void houseTabListsFiltersAndOpensItem() {
        open();
        CommonTabLayout tabs = (CommonTabLayout) v(R.id.tab_layout);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals(4, tabs.getTabCount());
        assertEquals(8, count());
        // Price row 2 leaves 3 houses and labels the filter 100-200万; the third of them opens N07.
        pick(R.id.sx_2, R.id.price_recycler, 2, 3);
        assertEquals("100-200万", label(R.id.sx_2_text));
        opens(2, "/house/detail.html?id=N07");
    }

    @Test
    public void typedPriceWinsOverList() {
        open();
        pick(R.id.sx_2, R.id.price_recycler, 2, 3);
        ((EditText) panel(R.id.sx_2).findViewById(R.id.min_price)).setText("300");
        menu.findViewById(R.id.price_btn).performClick();
        waitForCount(3);
        assertEquals("300-", label(R.id.sx_2_text));
        opens(0, "/house/detail.html?id=N03");
        pick(R.id.sx_2, R.id.price_recycler, 2, 3);
        assertEquals("100-200万", label(R.id.sx_2_text));
        ((ViewGroup) ((ViewGroup) v(R.id.tab_layout)).getChildAt(0)).getChildAt(2).performClick();
        waitForCount(8);
        assertEquals("价格", label(R.id.sx_2_text));
    }

    @Test
    public void rentCategoryUsesRentPrices() {
        open();
        ((ViewGroup) ((ViewGroup) v(R.id.tab_layout)).getChildAt(0)).getChildAt(1).performClick();
        waitForCount(8);
        pick(R.id.sx_2, R.id.price_recycler, 1, 2);
        assertEquals("2000元以下", label(R.id.sx_2_text));
        opens(0, "/house/detail.html?id=R02");
    }

    @Test
    public void regionRoomAndTagsFilter() {
        open();
        // Region row 2 gives 2 houses and room row 3 narrows them to 1. Row 0 of the region panel
        // then clears only that filter (3 rows), and room row 0 clears the rest (8 rows).
        pick(R.id.sx_1, R.id.address_recycler, 2, 2);
        assertEquals("城西区", label(R.id.sx_1_text));
        pick(R.id.sx_3, R.id.rooms_recycler, 3, 1);
        assertEquals("三室", label(R.id.sx_3_text));
        opens(0, "/house/detail.html?id=N02");
        pick(R.id.sx_1, R.id.address_recycler, 0, 3);
        pick(R.id.sx_3, R.id.rooms_recycler, 0, 8);
        ((EditText) panel(R.id.sx_4).findViewById(R.id.min_area)).setText("70");
        menu.findViewById(R.id.sx_btn).performClick();
        waitForCount(7);
        ((EditText) panel(R.id.sx_4).findViewById(R.id.min_area)).setText("");
        tag(R.id.area_tag_layout, 2);
        tag(R.id.floor_tag_layout, 1);
        tag(R.id.specialr_tag_layout, 1);
        menu.findViewById(R.id.sx_btn).performClick();
        waitForCount(2);
        opens(0, "/house/detail.html?id=N04");
        ((EditText) panel(R.id.sx_4).findViewById(R.id.min_area)).setText("100");
        tag(R.id.floor_tag_layout, 1);
        tag(R.id.specialr_tag_layout, 1);
        menu.findViewById(R.id.sx_btn).performClick();
        waitForCount(4);
    }

    @Test
    public void failedCategoriesShowTheErrorAndLaterIndexWaits() throws Exception {
        resetParams();
        openSession();
        offline(() -> {
            ctl = Robolectric.buildActivity(MainActivity.class).setup();
            // Offline, setup shows one error dialog and opening the house tab a second.
            waitFor(() -> ShadowDialog.getShownDialogs().size() == 1);
            ctl.get().findViewById(R.id.tab_2_layout).performClick();
            waitFor(() -> ShadowDialog.getShownDialogs().size() == 2);
            EventBus.getDefault().post(new BaseEvent.HouseIndexEvent(1));
            // EventBus logs this message when a subscriber throws, so its absence shows the index
            // event was handled without an exception while the category tabs stay invisible.
            assertFalse(logged("Could not dispatch event"));
            assertEquals(View.INVISIBLE, v(R.id.tab_layout).getVisibility());
        });
    }

    @Test
    public void keywordSearch() {
        open();
        EditText s = (EditText) v(R.id.search_text);
        s.setText("近地铁");
        // The search fires through the keyboard's search action; the keyword leaves 5 houses.
        s.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> count() == 5);
        opens(0, "/house/detail.html?id=N02");
    }

    @Test
    public void pagingEndsAtTotalCountAndRetriesAFailedPage() throws Exception {
        List<Object> l = houses();
        int n = l.size();
        // Seventeen copies of the first house without its Desc field bring the list from 8 to 25,
        // so pages of 10, 10 and 5, and rows lacking Desc must still bind.
        JsonObject noDesc = ((JsonObject) l.get(0)).deepCopy();
        noDesc.remove("Desc");
        for (int i = 0; i < 17; i++) l.add(noDesc);
        try {
            open();
            SmartRefreshLayout r = (SmartRefreshLayout) v(R.id.refresh_layout);
            assertEquals(10, count());
            offline(() -> {
                assertTrue(r.autoLoadMore());
                waitFor(() -> !tip().isEmpty());
            });
            assertTrue(r.autoLoadMore());
            waitFor(() -> count() == 20);
            ((RecyclerView) v(R.id.recyler)).scrollToPosition(19);
            runFor(100);
            assertFalse(r.isNoMoreData());
            r.autoLoadMore();
            waitFor(() -> count() == 25);
            // The short page of 5 reaches the total and ends paging.
            assertTrue(r.isNoMoreData());
        } finally {
            l.subList(n, l.size()).clear();
        }
    }

    @Test
    public void cityChangeReloads() {
        open();
        pick(R.id.sx_1, R.id.address_recycler, 1, 2);
        // With the flag set, one pause/resume cycle reloads the list, resets the region label and
        // clears the flag again.
        LocationConst.getInstance().setChangeCityNeedReloadHouse(true);
        ctl.pause().resume();
        waitFor(() -> count() == 8);
        assertEquals("区域", label(R.id.sx_1_text));
        assertFalse(LocationConst.getInstance().isChangeCityNeedReloadHouse());
    }
}

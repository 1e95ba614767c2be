/*
 * Tests MainActivity's home tab. It covers the sections filled from the server and entries that
 * open WebActivity with a URL and a colour-top flag. It also covers paging of the house list under
 * the category tabs, and menu entries that jump to the house tab or ask for login. The helpers
 * look up views inside main.homeFragment, so main must be set, by open or a direct start, before
 * v, list, tap, nav or web is used. Tests that append to the shared houses list trim it back in a
 * finally block so later tests see the original data.
 */
package com.vellador.lxh;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.flyco.tablayout.CommonTabLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.vellador.lxh.activity.WebActivity;
import com.vellador.lxh.activity.loginRegister.LoginActivity;
import com.vellador.lxh.fragment.HouseMenu.HouseParams;

import org.junit.Test;

import java.util.List;

public class HomeTabTest extends AppTestBase {
    /**
     * Set by open or by a test directly; every view helper reads through it.
     */
    MainActivity main;

    View v(int id) {
        return main.homeFragment.getView().findViewById(id);
    }

    RecyclerView list(int id) {
        return (RecyclerView) v(id);
    }

    void open() {
        resetParams();
        openSession();
        main = start(MainActivity.class, new Intent());
        // Returns only once the house list has rows, so the home data has arrived before anything
        // is asserted.
        waitFor(() -> list(R.id.recyler).getAdapter().getItemCount() > 0);
    }

    void web(String url, boolean colorTop) {
        Intent i = nextStarted(main);
        assertEquals(WebActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(url, i.getStringExtra("url"));
        // The default is the opposite of the expected value, so a missing extra fails instead of
        // passing by chance.
        assertEquals(colorTop, i.getBooleanExtra("isColorTop", !colorTop));
    }

    void tap(RecyclerView r, int pos) {
        // The row must already be bound; findViewHolderForAdapterPosition returns null otherwise
        // and this line would throw.
        r.findViewHolderForAdapterPosition(pos).itemView.performClick();
    }

    void nav(int pos) {
        GridView g = (GridView) v(R.id.menu_grid);
        // Calls the item listener with a null view and id 0, so only the position can steer it.
        g.performItemClick(null, pos, 0);
    }

    @Test
    public void homeFillsSectionsAndOpensEntries() throws Exception {
        openSession();
        // The first start runs offline: an error tip shows, and the search and address buttons
        // open nothing.
        offline(() -> {
            main = start(MainActivity.class, new Intent());
            waitFor(() -> !tip().isEmpty());
            v(R.id.search_2).performClick();
            v(R.id.address_1).performClick();
            openedNothing(main);
        });
        // open resets the shared parameters and starts a fresh MainActivity online.
        open();
        assertEquals("400-800-6688", ((TextView) v(R.id.tel)).getText().toString());
        assertEquals("二手房", ((TextView) v(R.id.ModelErshouHouseCategory)).getText().toString());
        assertEquals(8, ((GridView) v(R.id.menu_grid)).getCount());
        assertEquals(4, ((GridView) v(R.id.midle_grid)).getCount());
        assertEquals(3, ((ViewGroup) v(R.id.marquee_view)).getChildCount());
        assertEquals(4, ((CommonTabLayout) v(R.id.tab_layout)).getTabCount());
        assertEquals(4, list(R.id.midle_recyler).getAdapter().getItemCount());
        assertEquals(8, list(R.id.recyler).getAdapter().getItemCount());
        ((ViewGroup) ((ViewGroup) v(R.id.banner)).getChildAt(0)).getChildAt(1).performClick();
        web("/house/detail.html?id=N08", false);
        ((ViewGroup) ((ViewGroup) v(R.id.midle_banner)).getChildAt(0)).getChildAt(1).performClick();
        web("/User/Entrust.html", false);
        nav(5);
        web("/Tools/Calculator.html", false);
        ((GridView) v(R.id.midle_grid)).performItemClick(null, 3, 0);
        web("/house/houselist?id=E788802E3F9F48E8977E967B87CBC3F6", false);
        ((ViewGroup) v(R.id.marquee_view)).getChildAt(1).performClick();
        web("/Article/Show.html?id=N02", true);
        tap(list(R.id.midle_recyler), 1);
        web("/house/detail.html?id=E02", true);
        tap(list(R.id.recyler), 2);
        web("/house/detail.html?id=N03", true);
        v(R.id.search_2).performClick();
        web("/house/search.html", false);
        v(R.id.address_1).performClick();
        web("/City/Select.html", false);
    }

    @Test
    public void fullPageKeepsLoadingShortEndsAndTabRestarts() throws Exception {
        // Five copies of the first house take the list from 8 to 13, so the first page is full at
        // 10 and the next load brings the short page of 3 that ends paging.
        List<Object> l = houses();
        int n = l.size();
        for (int i = 0; i < 5; i++) l.add(l.get(0));
        try {
            open();
            SmartRefreshLayout r = (SmartRefreshLayout) v(R.id.refresh_layout);
            assertEquals(10, list(R.id.recyler).getAdapter().getItemCount());
            assertFalse(r.isNoMoreData());
            // A load-more that fails offline shows a tip but must not end paging; the next online
            // load reaches 13.
            offline(() -> {
                r.autoLoadMore();
                waitFor(() -> !tip().isEmpty());
            });
            r.autoLoadMore();
            waitFor(() -> list(R.id.recyler).getAdapter().getItemCount() == 13);
            assertTrue(r.isNoMoreData());
            // Category tab 1 holds 8 rows, whose first opens R01; going back to tab 0 refills 10
            // rows and clears the no-more-data state.
            tab(1, 8);
            tap(list(R.id.recyler), 0);
            web("/house/detail.html?id=R01", true);
            tab(0, 10);
            assertFalse(r.isNoMoreData());
            tab(1, 8);
            // Refreshing from tab 1 ends with 10 rows and tab 0 selected, so a refresh goes back
            // to the first category.
            r.autoRefresh();
            waitFor(() -> list(R.id.recyler).getAdapter().getItemCount() == 10 && !r.isRefreshing());
            assertEquals(0, ((CommonTabLayout) v(R.id.tab_layout)).getCurrentTab());
        } finally {
            // Restores the shared list to its original size even when an assert fails.
            l.subList(n, l.size()).clear();
        }
    }

    /** Picks a category tab; a row of the old list tapped before the new one arrives opens nothing. */
    void tab(int pos, int count) {
        // Captured before the click so it is a row of the old list.
        View stale = list(R.id.recyler).findViewHolderForAdapterPosition(0).itemView;
        ((ViewGroup) ((ViewGroup) v(R.id.tab_layout)).getChildAt(0)).getChildAt(pos).performClick();
        stale.performClick();
        openedNothing(main);
        waitFor(() -> list(R.id.recyler).getAdapter().getItemCount() == count);
    }

    @Test
    public void menuHouseEntriesSwitchTabAndEntrustNeedsLogin() {
        open();
        // Visits grid positions 0 to 3 out of order; each sets the category index to the same
        // number and selects the house tab.
        for (int i : new int[]{1, 3, 0, 2}) {
            nav(i);
            assertEquals(i, HouseParams.getInstance().getCategoryIndex());
            assertTrue(main.findViewById(R.id.tab_2_layout).isSelected());
            // The house fragment has no view until it is first shown, so the wait checks that
            // before reading its tab layout.
            waitFor(() -> main.houseFragment.getView() != null && ((CommonTabLayout) main.houseFragment.getView()
                    .findViewById(R.id.tab_layout)).getCurrentTab() == HouseParams.getInstance().getCategoryIndex());
        }
        // Position 4 starts LoginActivity while logged out and opens the entrust page once loginAs
        // has run.
        nav(4);
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        loginAs("13920000501", "pass501");
        nav(4);
        web("/User/Entrust.html", false);
    }
}

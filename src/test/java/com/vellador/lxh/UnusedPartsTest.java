/*
 * Renders list adapters, the seckill pager with CardTransformer, and FlowLayout inside a plain
 * Activity, feeding them JSON built by items. It checks bound text, visibility, colours and layout
 * arithmetic.
 */
package com.vellador.lxh;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellador.lxh.Util.CardTransformer;
import com.vellador.lxh.adapter.*;
import com.vellador.lxh.views.FlowLayout;
import com.vellador.lxh.views.HomeSeckillViewPager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UnusedPartsTest extends AppTestBase {
    /**
     * JUnit makes a new instance for each test, so each test gets its own Activity.
     */
    final Activity act = Robolectric.buildActivity(Activity.class).setup().get();

    static List<JSONObject> items(String... json) throws Exception {
        List<JSONObject> l = new ArrayList<>();
        // JSONObject accepts the unquoted keys and single-quoted values used in the test strings.
        for (String j : json) l.add(new JSONObject(j));
        return l;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void listAdaptersBindTheirFields() throws Exception {
        RecyclerView r = new RecyclerView(act);
        r.setLayoutManager(new LinearLayoutManager(act));
        CategoryLeftAdapter left = new CategoryLeftAdapter(act, R.layout.item_category_left, items("{Title:'A'}", "{Title:'B'}"));
        r.setAdapter(left);
        act.setContentView(r);
        // The selection is set before measure and layout, so the holders for positions 0 and 1 are
        // bound with index 1 selected.
        left.setSelectIndex(1);
        r.measure(0, 0);
        r.layout(0, 0, 500, 500);
        View sel = r.findViewHolderForAdapterPosition(1).itemView, other = r.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("B", text(sel, R.id.name));
        assertEquals(View.VISIBLE, sel.findViewById(R.id.select_bg).getVisibility());
        assertEquals(View.VISIBLE, other.findViewById(R.id.normal_bg).getVisibility());
        assertNotEquals(View.VISIBLE, other.findViewById(R.id.select_bg).getVisibility());
        assertEquals(act.getColor(R.color.white), ((TextView) sel.findViewById(R.id.name)).getCurrentTextColor());

        View v = new CategoryRightAdapter(act, items("{Title:'R',ImgUrl:'/upload/c.png'}")).getView(0, null, null);
        assertEquals("R", text(v, R.id.name));
        v = new HomeGroupAdapter(act, items("{Title:'G',Price:'9',GroupCount:'3',ReadyCount:'2'}")).getView(0, null, null);
        assertEquals(Arrays.asList("G", "9", "3", "2"), Arrays.asList(text(v, R.id.name), text(v, R.id.price), text(v, R.id.min_count), text(v, R.id.count)));
        // The item height is 282 dp, compared in pixels with a tolerance of 1.
        assertEquals(act.getResources().getDisplayMetrics().density * 282, v.getLayoutParams().height, 1);
        List<JSONObject> hot = items("{Title:'H',SaleCount:'5',Hpl:'d',Price:'8',OldPrice:'10'}");
        v = new HomeHotAdapter(act, true, hot).getView(0, null, null);
        assertEquals(Arrays.asList("H", "销量5", "d", "8", "10"), Arrays.asList(text(v, R.id.name), text(v, R.id.count), text(v, R.id.desc), text(v, R.id.price), text(v, R.id.old_price)));
        // The old price must be drawn with the strike-through paint flag.
        assertTrue((((TextView) v.findViewById(R.id.old_price)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertNotNull(v.findViewById(R.id.hot_content).getBackground());
        v = new HomeHotAdapter(act, false, hot).getView(0, null, null);
        // With the flag false the background is plain white, 0xffffffff; the true case above only
        // needs some background.
        assertEquals(0xffffffff, ((android.graphics.drawable.ColorDrawable) v.findViewById(R.id.hot_content).getBackground()).getColor());
    }

    @Test
    public void seckillPagerReportsPageAndTap() throws Exception {
        HomeSeckillViewPager pager = new HomeSeckillViewPager(act);
        FrameLayout parent = new FrameLayout(act);
        // The padding moves the pager inside parent, which the touch below has to undo.
        parent.setPadding(50, 300, 0, 0);
        parent.addView(pager, new ViewGroup.LayoutParams(600, 400));
        act.setContentView(parent);
        HomeSeckillPagerAdapter a = new HomeSeckillPagerAdapter(act, pager, items("{Title:'S0',Price:'1',OldPrice:'2'}", "{Title:'S1'}"));
        int[] hit = {-1};
        a.setItemClickListener(p -> hit[0] = p);
        pager.setPageTransformer(false, new CardTransformer());
        pager.setAdapter(a);
        parent.measure(View.MeasureSpec.makeMeasureSpec(650, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 650, 700);
        // After moving to item 1, the first child still shows S0, and clicking its content must
        // report position 1.
        pager.setCurrentItem(1, false);
        View page = pager.getChildAt(0);
        assertEquals("S0", text(page, R.id.seckill_item_name));
        page.findViewById(R.id.seckill_content).performClick();
        assertEquals(1, hit[0]);
        long t = SystemClock.uptimeMillis();
        int[] at = new int[2];
        pager.getLocationOnScreen(at);
        // The event is built at screen coordinates and offset by the pager's location, so it lands
        // at 300,200 in pager coordinates, the centre of the 600 by 400 pager. There the tap index
        // must be 1.
        MotionEvent up = MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, at[0] + 300, at[1] + 200, 0);
        up.offsetLocation(-at[0], -at[1]);
        pager.dispatchTouchEvent(up);
        assertEquals(1, pager.getTapIndex());

        CardTransformer ct = new CardTransformer();
        // At position 0.25 the shade alpha is 0.25, the point scale 0.75 and translationY 17.5. At
        // -1, translationY is 70; both values equal 70 times the position's magnitude.
        ct.transformPage(page, 0.25f);
        assertEquals(0.25f, page.findViewById(R.id.seckill_shade).getAlpha(), 1e-4);
        assertEquals(0.75f, page.findViewById(R.id.seckill_point_1).getScaleX(), 1e-4);
        assertEquals(17.5f, page.getTranslationY(), 1e-4);
        ct.transformPage(page, -1);
        assertEquals(0f, page.findViewById(R.id.bottom_bg).getAlpha(), 0);
        assertEquals(70f, page.getTranslationY(), 0);
    }

    @Test
    public void flowLayoutWrapsRows() {
        FlowLayout f = new FlowLayout(act);
        f.setPadding(10, 0, 10, 0);
        for (int i = 0; i < 3; i++) {
            View c = new View(act);
            c.setMinimumWidth(100);
            c.setMinimumHeight(30);
            f.addView(c, new FrameLayout.LayoutParams(100, 30));
        }
        // Under AT_MOST 230 with 10 px padding each side, 210 px holds two 100 px children. The
        // third wraps to left 10, top 30, so width is 10 + 200 + 10 = 220 and height 2 × 30 = 60.
        f.measure(View.MeasureSpec.makeMeasureSpec(230, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(220, f.getMeasuredWidth());
        assertEquals(60, f.getMeasuredHeight());
        f.layout(0, 0, 230, 60);
        assertEquals(110, f.getChildAt(1).getLeft());
        assertEquals(10, f.getChildAt(2).getLeft());
        assertEquals(30, f.getChildAt(2).getTop());
    }
}

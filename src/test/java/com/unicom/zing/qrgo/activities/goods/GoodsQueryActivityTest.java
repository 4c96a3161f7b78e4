/*
 * Robolectric test of the goods query screen under the manager session. The test reads the list's
 * items through the adapter once per tab, applies a search on the phone tab, then clicks the one
 * match. It checks that the match opens WebBrowserActivity with the detail URL, title and menu
 * extras.
 */
package com.unicom.zing.qrgo.activities.goods;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.widget.EditText;
import android.widget.ListView;

import com.unicom.zing.qrgo.Backend;
import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.Session;
import com.unicom.zing.qrgo.activities.common.WebBrowserActivity;
import com.unicom.zing.qrgo.entities.goods.Goods;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoodsQueryActivityTest {
    @Rule
    public final Session session = new Session(Session.MANAGER);

    /** Tabs 手机/号卡/上网卡 show categories 200000/100000/300000, promoted goods first; the search box filters; an item opens its page. */
    @Test
    public void tabsSearchAndDetail() throws Exception {
        GoodsQueryActivity activity = Robolectric.buildActivity(GoodsQueryActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listView_promotion);
        Backend.until(() -> list.getAdapter().getCount() > 0);
        // The adapter holds a null item at position 1, and names renders it as "-".
        assertEquals("畅享手机 8GB, -, 合约手机 12GB, 老人手机", names(list));
        TabLayout tabs = activity.findViewById(R.id.tab_goods_type);
        tabs.getTabAt(1).select();
        assertEquals("吉祥号码186", names(list));
        tabs.getTabAt(2).select();
        assertEquals("随身上网卡", names(list));
        // The search is checked on the phone tab, so that tab is selected again first.
        tabs.getTabAt(0).select();
        ((EditText) activity.findViewById(R.id.searchInput)).setText("合约");
        // The search text is applied through main-looper work, so the looper is idled before the
        // list is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("合约手机 12GB", names(list));

        // The filtered list has one item, so position 0 is that match.
        list.performItemClick(null, 0, 0);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebBrowserActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18080/web/goods-f202.html", open.getStringExtra("URL"));
        assertEquals("商品详情", open.getStringExtra("NAME"));
        assertEquals("[\"refresh\",\"share\"]", open.getStringExtra("MENU_CONFIG"));
    }

    /**
     * Joins the item names in adapter order with ", ", and a null item becomes "-": items A, null
     * and B read "A, -, B", and an empty adapter gives "".
     */
    private static String names(ListView list) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Goods goods = (Goods) list.getAdapter().getItem(i);
            s.append(i == 0 ? "" : ", ").append(goods == null ? "-" : goods.getName());
        }
        return s.toString();
    }
}

/*
 * Drives the shop decoration editors under the manager session, each test starting from open,
 * which waits for DecorateInitPageActivity's floors to load. Each editor is built from the intent
 * the init page started for a result, edited, and saved through the backend. Its result intent is
 * then handed back with receiveResult, and the init page saves the plan and finishes. Reopening an
 * editor or the init page afterwards checks what the backend kept. names, rows and selected
 * flatten the laid-out rows into strings so whole lists compare in one assertion, and drag
 * imitates a long press and move in the banner grid.
 */
package com.unicom.zing.qrgo.activities.decorate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.unicom.zing.qrgo.Backend;
import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.Session;
import com.unicom.zing.qrgo.activities.decorate.banner.BannerStandardActivity;
import com.unicom.zing.qrgo.entities.decorate.Banner;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp") // room for every row of the editors
public class DecorateInitPageActivityTest {
    @Rule
    public final Session session = new Session(Session.MANAGER);

    /** Standard page: its floors and guide; the quick links edited, then the plan saved and shown by the next init. */
    @Test
    public void quickLinksSavedInPlan() throws Exception {
        DecorateInitPageActivity init = open();
        assertEquals(View.VISIBLE, init.findViewById(R.id.func_module_rel).getVisibility());
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // first-time guide
        init.findViewById(R.id.func_module_lay).performClick();
        // The request intent is reused both to build the editor and to match receiveResult later.
        Intent edit = shadowOf(init).getNextStartedActivityForResult().intent;
        FunctionModuleActivity links = Robolectric.buildActivity(FunctionModuleActivity.class, edit).setup().get();
        GridView grid = links.findViewById(R.id.func_module_gridview);
        // Grid children appear only after the backend reply; the test waits for all five links.
        Backend.until(() -> grid.getChildCount() == 5);
        assertEquals("[true, true, false, false, false]", selected(grid)); // 选号入网, 订单查询 of 1 and 5
        // Clicking the third child's item area toggles that link to selected, which the final
        // assertion expects to persist.
        grid.getChildAt(2).findViewById(R.id.func_item_lay).performClick(); // 3G流量包
        links.findViewById(R.id.save_button).performClick();
        Backend.until(links::isFinishing);
        // receiveResult delivers the editor's result intent to the init page as onActivityResult
        // would.
        shadowOf(init).receiveResult(edit, Activity.RESULT_OK, shadowOf(links).getResultIntent());
        // The marker shows the edit is held by the init page until the plan is saved.
        assertEquals(View.VISIBLE, init.findViewById(R.id.text_has_modified).getVisibility());
        init.findViewById(R.id.save_plan_button).performClick();
        Backend.until(init::isFinishing);

        // With the modified data removed, what the reopened editor shows comes from the saved
        // plan, not from the intent.
        edit.removeExtra("modifiedModuleData");
        FunctionModuleActivity again = Robolectric.buildActivity(FunctionModuleActivity.class, edit).setup().get();
        GridView saved = again.findViewById(R.id.func_module_gridview);
        Backend.until(() -> saved.getChildCount() == 5);
        // The third link is now selected as well, so the save reached the backend.
        assertEquals("[true, true, true, false, false]", selected(saved));
    }

    /** Standard banner editor: a banner hidden, two dragged round, saved; the next init shows the plan, locked with its time. */
    @Test
    public void bannersSavedAndPlanLocked() throws Exception {
        DecorateInitPageActivity init = open();
        init.findViewById(R.id.btn_banner_edit).performClick();
        Intent edit = shadowOf(init).getNextStartedActivityForResult().intent;
        assertEquals(BannerStandardActivity.class.getName(), edit.getComponent().getClassName());
        BannerStandardActivity banners = Robolectric.buildActivity(BannerStandardActivity.class, edit).setup().get();
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // its first-time guide
        GridView grid = banners.findViewById(R.id.banner_list);
        Backend.until(() -> grid.getChildCount() == 3);
        assertEquals("b1.png 隐藏, b2.png 隐藏, b3.png 显示", rows(grid)); // hidden ones last
        // Clicking the first row's operation button flips b1's label, and the list reorders to put
        // b2 first.
        grid.getChildAt(0).findViewById(R.id.btn_operation).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("b2.png 隐藏, b1.png 显示, b3.png 显示", rows(grid));
        // Moves the row at position 1 onto position 2, so b1 and b3 swap places.
        drag(grid, 1, 2);
        assertEquals("b2.png 隐藏, b3.png 显示, b1.png 显示", rows(grid));
        banners.findViewById(R.id.btn_submit).performClick();
        Backend.until(banners::isFinishing);
        shadowOf(init).receiveResult(edit, Activity.RESULT_OK, shadowOf(banners).getResultIntent());
        // The banner editor's text shows the change is pending in the plan.
        assertEquals("已修改", ((TextView) init.findViewById(R.id.banner_editor_text)).getText().toString());
        init.findViewById(R.id.save_plan_button).performClick();
        Backend.until(init::isFinishing);

        // Reopening after the save finds the plan in progress. The page shows the banners and a
        // notice with the release time, plus a dialog that closes the page.
        DecorateInitPageActivity next = open();
        assertEquals(1, ((ViewGroup) next.findViewById(R.id.dots_area)).getChildCount()); // one banner shown
        // The notice embeds a time as yyyy-MM-dd HH:mm, so only its shape is matched.
        assertTrue(((TextView) next.findViewById(R.id.attention_text)).getText().toString().matches("友情提示：\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d有新版本发布，注意时间哦～"));
        Dialog busy = ShadowDialog.getLatestDialog();
        assertEquals("当前有装修计划正在处理中，请稍后再来", ((TextView) busy.findViewById(R.id.dialog_message)).getText().toString());
        // The dialog's right button finishes the init page at once, which the next assertion
        // checks without waiting.
        busy.findViewById(R.id.dialog_right).performClick();
        assertTrue(next.isFinishing());
    }

    /** A goods floor: one of the other goods of its types added, one deleted, saved into the plan; its guide shows once. */
    @Test
    public void floorGoodsAddedDeletedSaved() throws Exception {
        DecorateInitPageActivity init = open();
        ListView floors = init.findViewById(R.id.goods_module_listview);
        floors.performItemClick(null, 0, 0); // 热销手机
        Intent edit = shadowOf(init).getNextStartedActivityForResult().intent;
        ShowFloorGoodsActivity floor = Robolectric.buildActivity(ShowFloorGoodsActivity.class, edit).setup().get();
        ListView goods = floor.findViewById(R.id.goods_listview);
        // The floor holds two goods before any change.
        Backend.until(() -> goods.getChildCount() == 2);
        // The guide is recognised by its first-tip view, whose absence is checked on the second
        // open.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.light_first_tip)); // its first-time guide
        assertEquals("畅享手机, 合约手机", names(goods));

        floor.findViewById(R.id.btn_right).performClick(); // 新增商品
        Intent add = shadowOf(floor).getNextStartedActivityForResult().intent;
        AddFloorGoodsActivity adding = Robolectric.buildActivity(AddFloorGoodsActivity.class, add).setup().get();
        ListView others = adding.findViewById(R.id.goods_listview);
        // The add screen is expected to list one goods item not yet on the floor.
        Backend.until(() -> others.getChildCount() == 1);
        assertEquals("老人手机", names(others)); // the other phone, not number or data cards
        // Selecting by the row's select area and confirming finishes the screen with no backend
        // wait, as the next assertion requires.
        others.getChildAt(0).findViewById(R.id.select_btn_area).performClick();
        adding.findViewById(R.id.confirm_button).performClick();
        assertTrue(adding.isFinishing());
        shadowOf(floor).receiveResult(add, Activity.RESULT_OK, shadowOf(adding).getResultIntent());
        // Idling lets the list redraw with the returned goods before names reads its child views.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("老人手机, 畅享手机, 合约手机", names(goods));
        // Child 1 is now 畅享手机, the item deleted here.
        goods.getChildAt(1).findViewById(R.id.delete_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("老人手机, 合约手机", names(goods));
        floor.findViewById(R.id.save_button).performClick();
        Backend.until(floor::isFinishing);
        shadowOf(init).receiveResult(edit, Activity.RESULT_OK, shadowOf(floor).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // The modified marker appears on the floor's own row in the init page.
        assertEquals(View.VISIBLE, floors.getChildAt(0).findViewById(R.id.text_has_modified).getVisibility());
        init.findViewById(R.id.save_plan_button).performClick();
        Backend.until(init::isFinishing);

        edit.removeExtra("modifiedModuleData");
        // Reopened from the same intent without modified data, the floor shows what the plan
        // saved.
        ShowFloorGoodsActivity saved = Robolectric.buildActivity(ShowFloorGoodsActivity.class, edit).setup().get();
        ListView savedGoods = saved.findViewById(R.id.goods_listview);
        Backend.until(() -> savedGoods.getChildCount() == 2);
        assertEquals("老人手机, 合约手机", names(savedGoods));
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.light_first_tip)); // no guide the second time
    }

    /**
     * Every test starts here. The floors list fills only after the backend reply, so the wait must
     * come before any floor click.
     */
    private static DecorateInitPageActivity open() {
        DecorateInitPageActivity init = Robolectric.buildActivity(DecorateInitPageActivity.class).setup().get();
        ListView floors = init.findViewById(R.id.goods_module_listview);
        Backend.until(() -> floors.getAdapter().getCount() > 0);
        return init;
    }

    /**
     * Reads names from child views, not from the adapter, so only laid-out rows count.
     */
    private static String names(ListView list) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            s.append(i == 0 ? "" : ", ").append(((TextView) list.getChildAt(i).findViewById(R.id.txt_goods_name)).getText());
        }
        return s.toString();
    }

    /**
     * Each entry is the banner's imgSrc from its eighth character on, followed by the operation
     * button's label. The image comes from the adapter and the label from the child view at the
     * same index.
     */
    private static String rows(GridView grid) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < grid.getChildCount(); i++) {
            Banner banner = (Banner) grid.getAdapter().getItem(i);
            s.append(i == 0 ? "" : ", ").append(banner.getImgSrc().substring(7)).append(' ')
                    .append(((TextView) grid.getChildAt(i).findViewById(R.id.btn_operation)).getText());
        }
        return s.toString();
    }

    /** Presses row from long enough to pick it up, moves onto row to and lets go. */
    private static void drag(GridView grid, int from, int to) {
        View a = grid.getChildAt(from), b = grid.getChildAt(to);
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, a.getLeft() + 5, a.getTop() + 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, b.getLeft() + 5, b.getTop() + 5, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, b.getLeft() + 5, b.getTop() + 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Gives true for each child whose selected mark is visible, in grid order, as a string like
     * "[true, false]".
     */
    private static String selected(GridView grid) {
        StringBuilder s = new StringBuilder("[");
        for (int i = 0; i < grid.getChildCount(); i++) {
            s.append(i == 0 ? "" : ", ").append(grid.getChildAt(i).findViewById(R.id.func_selected_img).getVisibility() == View.VISIBLE);
        }
        return s.append("]").toString();
    }
}

/*
 * Robolectric tests for the decoration screens of a simple page. The first test covers the init
 * page's module list, its first-run guide dialog and a round trip through the banner editor. The
 * second covers the floor goods list, where a delete is confirmed first for one kind of item and
 * done at once for the other. Each test builds its activities directly from intents, waits on
 * Backend.until for loaded data, clicks views by id and then checks text, visibility or child
 * counts. The editor's result reaches the init page through receiveResult.
 */
package com.unicom.zing.qrgo.activities.decorate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.unicom.zing.qrgo.Backend;
import com.unicom.zing.qrgo.QRGApplication;
import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.Session;
import com.unicom.zing.qrgo.activities.decorate.banner.BannerSimpleActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The simple page of user 13800000001: its module kinds, its banner editor, and a number card's delete. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class DecorateSimplePageTest {
    /**
     * Used as a JUnit rule, so the session is set up around each test method and not once for the
     * whole class.
     */
    @Rule
    public final Session session = new Session();

    /** Banner and quick-link modules are not floors; a simple page hides the quick links and opens the simple editor. */
    @Test
    public void simplePageAndItsBannerEditor() throws Exception {
        // setup() takes the activity through create, start and resume and makes it visible, so the
        // inflated views can be found by id at once.
        DecorateInitPageActivity init = Robolectric.buildActivity(DecorateInitPageActivity.class).setup().get();
        ListView floors = init.findViewById(R.id.goods_module_listview);
        // The floor list fills after the screen is built, so counting before this wait could see
        // an empty adapter.
        Backend.until(() -> floors.getAdapter().getCount() > 0);
        // Banner and quick-link modules are kept out of this list, so only one floor remains; the
        // quick-link block itself is hidden on a simple page.
        assertEquals(1, floors.getAdapter().getCount()); // 热销商品 only
        assertEquals(View.GONE, init.findViewById(R.id.func_module_rel).getVisibility());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.light_first_tip)); // the simple page's guide

        init.findViewById(R.id.btn_banner_edit).performClick();
        // The started intent is kept because the same request intent is handed back to
        // receiveResult once the editor has finished.
        Intent edit = shadowOf(init).getNextStartedActivityForResult().intent;
        assertEquals(BannerSimpleActivity.class.getName(), edit.getComponent().getClassName());
        // The editor is built from the captured intent, so it gets whatever extras the init page
        // put into it.
        BannerSimpleActivity banners = Robolectric.buildActivity(BannerSimpleActivity.class, edit).setup().get();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.light_first_tip)); // the simple editor's guide
        GridView grid = banners.findViewById(R.id.banner_list);
        Backend.until(() -> grid.getChildCount() == 2);
        // Acts on the first of the two banners before submitting, so the editor has a change to
        // report back.
        grid.getChildAt(0).findViewById(R.id.btn_operation).performClick();
        banners.findViewById(R.id.btn_submit).performClick();
        // The editor finishes once the submit has been handled, so its result intent is only read
        // after isFinishing turns true.
        Backend.until(banners::isFinishing);
        // Separately built activities do not pass results to each other here, so the editor's
        // result intent is delivered to the init page by hand.
        shadowOf(init).receiveResult(edit, Activity.RESULT_OK, shadowOf(banners).getResultIntent());
        assertEquals("已修改", ((TextView) init.findViewById(R.id.banner_editor_text)).getText().toString());
    }

    /** A number card (goods type 1) goes only after the delete is confirmed; other goods go at once. */
    @Test
    public void numberCardDeletedAfterConfirming() throws Exception {
        // Opens module S3's floor directly, with the page id, module id and module name extras.
        Intent edit = new Intent(QRGApplication.getSelf(), ShowFloorGoodsActivity.class)
                .putExtra("pageId", "P10001").putExtra("moduleId", "S3").putExtra("moduleName", "热销商品");
        ShowFloorGoodsActivity floor = Robolectric.buildActivity(ShowFloorGoodsActivity.class, edit).setup().get();
        ListView goods = floor.findViewById(R.id.goods_listview);
        Backend.until(() -> goods.getChildCount() == 2); // 畅享手机, 吉祥号码186
        // Row 1 is the number card, so its delete opens a confirmation dialog and does not remove
        // the row yet.
        goods.getChildAt(1).findViewById(R.id.delete_button).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定要删除该商品吗？", ((TextView) confirm.findViewById(R.id.dialog_message)).getText().toString());
        confirm.findViewById(R.id.dialog_right).performClick(); // 取消
        // Runs the pending main-looper work, so any list update posted by the cancel would show
        // before the count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, goods.getChildCount());
        goods.getChildAt(1).findViewById(R.id.delete_button).performClick();
        // The left button confirms, and the number card is removed.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_left).performClick(); // 确认
        // Row 0 is the remaining ordinary item, and its delete needs no dialog.
        goods.getChildAt(0).findViewById(R.id.delete_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Both rows are gone: one after the confirmation and one at once.
        assertEquals(0, goods.getChildCount());
    }
}

/*
 * Robolectric tests of the workbench screen reached through the home page's 工作台 link. They cover
 * the manager's figures and header buttons, and the error page and toasts shown when the user
 * lacks a developer or a group. They also cover a pull-to-refresh that ends at once, and the
 * draggable menu grid, whose order survives reopening and whose cells open local, external,
 * promotion or error screens. Helpers open the activity, read a TextView, click a view and pop the
 * started intent, list the grid's menu names, and simulate a long-press drag. Data from the
 * backend comes asynchronously, so each test polls with Backend.until before asserting on it.
 */
package com.unicom.zing.qrgo.fragments.work_stage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.unicom.zing.qrgo.Backend;
import com.unicom.zing.qrgo.QRGApplication;
import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.Session;
import com.unicom.zing.qrgo.activities.common.ErrorPageActivity;
import com.unicom.zing.qrgo.activities.common.WebBrowserActivity;
import com.unicom.zing.qrgo.activities.decorate.DecorateInitPageActivity;
import com.unicom.zing.qrgo.activities.developer.BindDeveloperActivity;
import com.unicom.zing.qrgo.activities.order.OrderListActivity;
import com.unicom.zing.qrgo.activities.qrscanner.CaptureActivity;
import com.unicom.zing.qrgo.activities.setting.UserInfoActivity;
import com.unicom.zing.qrgo.activities.work.IndexActivityTest;
import com.unicom.zing.qrgo.activities.work.WorkbenchActivity;
import com.unicom.zing.qrgo.activities.work.data_and_statistics.ScanStatisticActivity;
import com.unicom.zing.qrgo.activities.work.menu_function.MoreMenuFunctionActivity;
import com.unicom.zing.qrgo.entities.workbench.Menu;
import com.unicom.zing.qrgo.entities.workbench.MenuProtocol;
import com.unicom.zing.qrgo.jsNative.activities.AGXBWebViewActivity;
import com.unicom.zing.qrgo.widget.pullToRefresh.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp") // room for every menu of the grid
public class FrgWorkStageTest {
    /**
     * Intent extra key for the order status filter. The orders link opens OrderListActivity
     * without it, and the unsent-orders figure opens it with 未发货.
     */
    private static final String ORDER_STATUS = "com.unicom.zing.qrgo.activities.order.query_order_status_key";

    @Rule
    public final Session session = new Session();

    /** The manager's day (developer D002, group G01), greeting and avatar; the scanner, head and figure buttons; the scans figure opens its statistics, the same count. */
    @Test
    public void figuresAndButtons() throws Exception {
        session.logIn(Session.MANAGER);
        WorkbenchActivity activity = open();
        // Only today's order count is awaited. The month, codes and to-send figures are then read
        // without waiting, so they must already be filled once this one reads 2.
        Backend.until(() -> "2".equals(text(activity, R.id.txt_today_orders)));
        assertEquals("本月：2", text(activity, R.id.txt_month_orders));
        assertEquals("30", text(activity, R.id.txt_today_codes));
        assertEquals("1", text(activity, R.id.txt_today_tosend));
        assertEquals("陈丽", text(activity, R.id.txt_qr_username));
        // The user number has no fixed value here; the test only checks that something is shown.
        assertFalse(text(activity, R.id.txt_usernumber).isEmpty());
        assertNotNull(((ImageView) activity.findViewById(R.id.img_head_icon)).getDrawable());

        assertEquals(CaptureActivity.class.getName(), click(activity, R.id.btn_qr_scanner).getComponent().getClassName());
        assertEquals(UserInfoActivity.class.getName(), click(activity, R.id.include_head).getComponent().getClassName());
        // The scanning figure's intent builds ScanStatisticActivity, whose today count must reach
        // the same 30 that the workbench shows.
        ScanStatisticActivity scans = Robolectric.buildActivity(ScanStatisticActivity.class, click(activity, R.id.lay_scaning)).setup().get();
        Backend.until(() -> "30".equals(text(scans, R.id.txt_num_of_today_code_scan)));
        Intent orders = click(activity, R.id.txt_message_type);
        assertEquals(OrderListActivity.class.getName(), orders.getComponent().getClassName());
        // The plain orders link carries no status filter, unlike lay_unsend_orders below.
        assertFalse(orders.hasExtra(ORDER_STATUS));
        assertEquals("未发货", click(activity, R.id.lay_unsend_orders).getStringExtra(ORDER_STATUS));
    }

    /** Without a bound developer the figures are not asked for, the scan and order figures open the error page, and a pull to refresh ends at once. */
    @Test
    public void unboundFiguresOpenErrorPage() throws Exception {
        WorkbenchActivity activity = open();
        // With no login there is no bound developer, so opening the screen toasts that one must be
        // bound in settings.
        assertEquals("未绑定发展人，请到设置中绑定", ShadowToast.getTextOfLatestToast());
        for (int id : new int[]{R.id.lay_scaning, R.id.txt_message_type}) {
            Intent error = click(activity, id);
            assertEquals(ErrorPageActivity.class.getName(), error.getComponent().getClassName());
            // absentParam names the missing user field: devId here, while developerOutsideGroup
            // gets groupId from the same two views.
            assertEquals("devId", error.getStringExtra("absentParam"));
        }
        // A pull down says so again and the header springs back, ready for the next pull.
        PullToRefreshView box = activity.findViewById(R.id.list_box);
        // These are the window coordinates of the orders figure. The gesture starts 10 px inside
        // it so that it lands in the pull-to-refresh content.
        int[] at = new int[2];
        activity.findViewById(R.id.txt_message_type).getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        // The gesture is a down, three moves and an up. With y = at[1] + 10 + min(i,3)*200, the
        // events sit 0, 200, 400 and 600 px below the start, the up stays at 600, and each event
        // is 50 ms after the one before.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) { // 600 px down from a figure, past the header's height
            activity.getWindow().getDecorView().dispatchTouchEvent(
                    MotionEvent.obtain(t, t + 50 * i, actions[i], at[0] + 10, at[1] + 10 + Math.min(i, 3) * 200, 0));
        }
        // One toast comes from opening the screen and the second from the pull, which again finds
        // no developer.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(1, box.getHeaderState()); // PULL_DOWN_STATE, not REFRESHING
    }

    /** A developer outside the user's group (here none): the summary's code "2" shows its desc; the scan and order figures open the error page. */
    @Test
    public void developerOutsideGroup() throws Exception {
        session.logIn(Session.MANAGER);
        // Clears the manager's groupId and saves the user info back before open(), so the screen
        // is built from info with no group.
        Map<String, String> user = QRGApplication.getSelf().getUserInfo();
        user.put("groupId", "");
        QRGApplication.getSelf().saveSharedInfo("userInfo", user);
        WorkbenchActivity activity = open();
        // The summary's desc for code "2" arrives as a toast after the load, so it is polled for.
        Backend.until(() -> ShadowToast.showedToast("发展人不在您的线路中"));
        for (int id : new int[]{R.id.lay_scaning, R.id.txt_message_type}) {
            assertEquals("groupId", click(activity, id).getStringExtra("absentParam"));
        }
    }

    /** The server's menus in the saved order; a drag saves the order; each menu opens its screen. */
    @Test
    public void menus() throws Exception {
        WorkbenchActivity activity = open();
        GridView grid = activity.findViewById(R.id.frg_work_dragGridView);
        // The grid is filled asynchronously with the server's 14 menus, the last being 更多.
        Backend.until(() -> grid.getChildCount() == 14);
        assertEquals("订单查询", names(grid).get(0));
        // Icons load after the cells, so the first cell's drawable is awaited separately.
        Backend.until(() -> ((ImageView) grid.getChildAt(0).findViewById(R.id.btn_img_menu)).getDrawable() != null);

        // Drops the first menu onto the second. Finishing and reopening the activity shows that
        // the new order was saved, with 业绩统计 first and 订单查询 second.
        drag(grid, 0, 1);
        activity.finish();
        activity = open();
        GridView again = activity.findViewById(R.id.frg_work_dragGridView);
        Backend.until(() -> again.getChildCount() == 14);
        assertEquals("业绩统计", names(again).get(0));
        assertEquals("订单查询", names(again).get(1));

        // Counts LOCAL menus. For these, the menu url is the class name of the activity that
        // starts.
        int local = 0;
        for (int i = 0; i < again.getCount(); i++) {
            Menu menu = (Menu) again.getItemAtPosition(i);
            // The next started intent is read right after each click, so each cell must start its
            // screen during performItemClick.
            again.performItemClick(again.getChildAt(i), i, i);
            Intent next = shadowOf(activity).getNextStartedActivity();
            String screen = next.getComponent().getClassName();
            if (menu.getProtocol() == MenuProtocol.LOCAL) {
                local++;
                assertEquals(menu.getUrl(), screen);
            } else if (menu.getProtocol() == MenuProtocol.EXTERNAL) {
                assertEquals(WebBrowserActivity.class.getName(), screen);
                assertTrue(next.getStringExtra("URL"), next.getStringExtra("URL").startsWith("http://127.0.0.1:18080/mashgo-portal/o2m/login.html{"));
                assertTrue(next.getStringExtra("URL").contains("\"target\":\"http://127.0.0.1:18080/mashgo-portal/o2m/mall.html\""));
            } else if (menu.getContext().length == 0) {
                assertEquals(AGXBWebViewActivity.class.getName(), screen);
                assertTrue(next.getStringExtra("URL").startsWith("http://127.0.0.1:18080/web/promote.html?uid=10001&t="));
                assertEquals("[\"share\",\"smsShare\",\"qrTag\",\"refresh\"]", next.getStringExtra("MENU_CONFIG"));
                assertEquals("http://127.0.0.1:18080/img/menu_share.png", next.getStringExtra("SHARE_IMG"));
                assertEquals("流量包限时优惠，点击办理", next.getStringExtra("SMS_SHARE_STRING"));
                assertEquals("http://127.0.0.1:18080/web/promote.html?uid=10001", next.getStringExtra("QR_VALUE"));
                // The page's menu offers each option: share, SMS, QR and refresh.
                AGXBWebViewActivity page = Robolectric.buildActivity(AGXBWebViewActivity.class, next).setup().get();
                page.findViewById(R.id.agxb_btn_more).performClick();
                View options = shadowOf(page.getApplication()).getLatestPopupWindow().getContentView();
                for (int id : new int[]{R.id.menu_option_share, R.id.menu_option_sms, R.id.menu_option_qr, R.id.menu_option_refresh}) {
                    assertEquals(View.VISIBLE, options.findViewById(id).getVisibility());
                }
            } else {
                // "发展人业绩" needs devId, which the user lacks: the error page, whose 去绑定 binds one.
                assertEquals(ErrorPageActivity.class.getName(), screen);
                assertEquals("devId", next.getStringExtra("absentParam"));
                Activity error = Robolectric.buildActivity(ErrorPageActivity.class, next).setup().get();
                error.findViewById(R.id.btn_go_bounding).performClick();
                assertEquals(BindDeveloperActivity.class.getName(), shadowOf(error).getNextStartedActivity().getComponent().getClassName());
            }
        }
        // Eleven of the fourteen menus are LOCAL.
        assertEquals(11, local);
        assertEquals("更多", ((Menu) again.getItemAtPosition(13)).getName());
        assertEquals(MoreMenuFunctionActivity.class.getName(), ((Menu) again.getItemAtPosition(13)).getUrl());
        // MoreMenuFunctionActivity is built without an intent and lists all 14 menus, with the
        // dragged 业绩统计 first.
        GridView more = Robolectric.buildActivity(MoreMenuFunctionActivity.class).setup().get().findViewById(R.id.other_menus);
        assertEquals("业绩统计", ((Menu) more.getAdapter().getItem(0)).getName());
        assertEquals(14, more.getAdapter().getCount());
    }

    /** The manager's hall 0102 has menus of its own; its 微厅装修 opens the manager's standard page. */
    @Test
    public void managerHallMenus() throws Exception {
        session.logIn(Session.MANAGER);
        WorkbenchActivity activity = open();
        GridView grid = activity.findViewById(R.id.frg_work_dragGridView);
        // The manager's hall has six menus of its own instead of the fourteen.
        Backend.until(() -> grid.getChildCount() == 6);
        // The menu is looked up by name, since the test does not fix its position.
        int decorate = names(grid).indexOf("微厅装修");
        grid.performItemClick(grid.getChildAt(decorate), decorate, decorate);
        DecorateInitPageActivity page = Robolectric.buildActivity(DecorateInitPageActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // The goods list fills asynchronously. A non-empty adapter shows the page data has come
        // before the function module is checked.
        Backend.until(() -> ((ListView) page.findViewById(R.id.goods_module_listview)).getAdapter().getCount() > 0);
        assertEquals(View.VISIBLE, page.findViewById(R.id.func_module_rel).getVisibility()); // the standard page's function module
    }

    /**
     * Follows the home link, checks that it targets WorkbenchActivity, and builds that activity
     * through setup() with the link's intent.
     */
    private static WorkbenchActivity open() throws Exception {
        Intent intent = IndexActivityTest.followHomeLink("工作台");
        assertEquals(WorkbenchActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(WorkbenchActivity.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Pops the intent the click started, or null if the click started nothing.
     */
    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Names are read from the adapter positions rather than from child views, so items that are
     * not laid out are included.
     */
    private static List<String> names(GridView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) names.add(((Menu) grid.getItemAtPosition(i)).getName());
        return names;
    }

    /** A long press on one cell, a move onto another and a lift. */
    private static void drag(GridView grid, int from, int to) {
        // Both cells are read before any event, so the drop point is the second cell's place
        // before the drag.
        View a = grid.getChildAt(from), b = grid.getChildAt(to);
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, a.getLeft() + a.getWidth() / 2f, a.getTop() + a.getHeight() / 2f, 0));
        // Advances the main looper past the long-press timeout so the grid sees a long press
        // before the move. Without it, the move would start no drag.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        t = SystemClock.uptimeMillis();
        // The move and the up share the target's centre and one time, so the drop lands on the
        // second cell.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, b.getLeft() + b.getWidth() / 2f, b.getTop() + b.getHeight() / 2f, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, b.getLeft() + b.getWidth() / 2f, b.getTop() + b.getHeight() / 2f, 0));
    }
}

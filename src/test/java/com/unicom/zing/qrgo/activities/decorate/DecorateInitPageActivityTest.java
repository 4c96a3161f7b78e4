package com.unicom.zing.qrgo.activities.decorate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.unicom.zing.qrgo.Backend;
import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.Session;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DecorateInitPageActivityTest {
    @Rule
    public final Session session = new Session("13800000002");

    /** Standard page: its floors and guide; the quick links edited, then the plan saved and shown by the next init. */
    @Test
    public void quickLinksSavedInPlan() throws Exception {
        DecorateInitPageActivity init = open();
        assertEquals(View.VISIBLE, init.findViewById(R.id.func_module_rel).getVisibility());
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // first-time guide
        init.findViewById(R.id.func_module_lay).performClick();
        Intent edit = shadowOf(init).getNextStartedActivityForResult().intent;
        FunctionModuleActivity links = Robolectric.buildActivity(FunctionModuleActivity.class, edit).setup().get();
        GridView grid = links.findViewById(R.id.func_module_gridview);
        Backend.until(() -> grid.getChildCount() == 5);
        assertEquals("[true, true, false, false, false]", selected(grid)); // 选号入网, 订单查询 of 1 and 5
        grid.getChildAt(2).findViewById(R.id.func_item_lay).performClick(); // 3G流量包
        links.findViewById(R.id.save_button).performClick();
        Backend.until(links::isFinishing);
        shadowOf(init).receiveResult(edit, Activity.RESULT_OK, shadowOf(links).getResultIntent());
        assertEquals(View.VISIBLE, init.findViewById(R.id.text_has_modified).getVisibility());
        init.findViewById(R.id.save_plan_button).performClick();
        Backend.until(init::isFinishing);

        edit.removeExtra("modifiedModuleData");
        FunctionModuleActivity again = Robolectric.buildActivity(FunctionModuleActivity.class, edit).setup().get();
        GridView saved = again.findViewById(R.id.func_module_gridview);
        Backend.until(() -> saved.getChildCount() == 5);
        assertEquals("[true, true, true, false, false]", selected(saved));
    }

    private static DecorateInitPageActivity open() {
        DecorateInitPageActivity init = Robolectric.buildActivity(DecorateInitPageActivity.class).setup().get();
        ListView floors = init.findViewById(R.id.goods_module_listview);
        Backend.until(() -> floors.getAdapter().getCount() > 0);
        return init;
    }

    private static String selected(GridView grid) {
        StringBuilder s = new StringBuilder("[");
        for (int i = 0; i < grid.getChildCount(); i++) {
            s.append(i == 0 ? "" : ", ").append(grid.getChildAt(i).findViewById(R.id.func_selected_img).getVisibility() == View.VISIBLE);
        }
        return s.append("]").toString();
    }
}

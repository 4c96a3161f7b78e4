/*
 * Menu screen whose three entries each open a statistics screen: personal, hall or employee
 * ranking. The clicked view's id picks which activity is started, and clicks on views with other
 * ids do nothing.
 */
package com.unicom.zing.qrgo.activities.statistic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.activities.BaseActivity;

public class HallStatisticMenuActivity extends BaseActivity implements View.OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hall_statistic_menu);

        findViewById(R.id.activity_hall_statistic_menu_my).setOnClickListener(this);
        findViewById(R.id.activity_hall_statistic_menu_hall).setOnClickListener(this);
        findViewById(R.id.activity_hall_statistic_menu_employee).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.activity_hall_statistic_menu_my:
                // Started with no name or id extras, so PersonStatisticActivity keeps its
                // navigation and its today/month choice.
                intent = new Intent(this, PersonStatisticActivity.class);
                startActivity(intent);
                break;
            case R.id.activity_hall_statistic_menu_hall:
                intent = new Intent(this, HallStatisticActivity.class);
                startActivity(intent);
                break;
            case R.id.activity_hall_statistic_menu_employee:
                intent = new Intent(this, EmployeeStatisticActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}

/*
 * Shows QR-scan statistics for one month, either the signed-in user's own or, when a "dev" extra
 * is passed, one staff member's within a group. onCreate picks the request URL and parameters,
 * init binds the views and fills placeholders, and pullChartData sends a GET through
 * BackendService. On success parseResponseData turns the server's "detail" rows into
 * ScanAmountData entries and chart Points sorted by day, then drawLineChart hands those points to
 * the line chart. Touches on the chart come back through lineChartTouchRecall, which looks up that
 * day's entry and refreshes the four-value panel.
 */
package com.unicom.zing.qrgo.activities.work.data_and_statistics;

import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.activities.BaseActivity;
import com.unicom.zing.qrgo.entities.ScanAmountData;
import com.unicom.zing.qrgo.util.Util;
import com.unicom.zing.qrgo.web.BackendService;
import com.unicom.zing.qrgo.web.BackendServiceCallback;
import com.unicom.zing.qrgo.widget.linechart.LineChartDataView;
import com.unicom.zing.qrgo.widget.linechart.LineChartYAxisView;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.tsz.afinal.FinalHttp;

import org.apache.commons.lang3.StringUtils;

/**
 * Implements the chart's callback interface so the chart can report touched day indexes and signal
 * when its drawing setup is finished.
 */
public class ScanStatisticActivity extends BaseActivity implements LineChartDataView.LineChartRecall, View.OnClickListener {
    private FinalHttp fh;
    /**
     * One Point per day, with x as the day index and y as that day's scan count, rebuilt in
     * ascending day order from statisticData after every successful response.
     */
    public List<Point> mChartData;
    /**
     * Parsed rows sorted by day index; the last element is treated as today's data.
     */
    private List<ScanAmountData> statisticData;

    private TextView toDayCodeScan;
    private TextView toMonthCodeScan;
    private TextView codeScan;
    private TextView rateOfOrderConversion;
    private TextView todayRankings;
    private TextView gapOfPrevious;
    private TextView codeScanTitle;
    private TextView rateOfOrderConversionTitle;
    private TextView todayRankingsTitle;
    private TextView gapOfPreviousTitle;

    private ImageView btnBack;
    private TextView title;

    private String activityTitle;
    private HorizontalScrollView horizontalScrollView;
    private LineChartDataView mLineChart;
    private LineChartYAxisView mYAxis;

    private static final int DEFAULT_DAY_IN_MONTH = 31;
    /**
     * Day span given to the chart; stays 31 until a response carries a parsable month.
     */
    private int dayInMonth = DEFAULT_DAY_IN_MONTH;
    /**
     * A TreeMap keeps the request parameters ordered by key, and the same map is reused for every
     * pull.
     */
    private TreeMap<String, String> requestBaseParam;
    private String requestUrl;

    public ScanStatisticActivity() {
        super();
        fh = new FinalHttp();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_num_of_code_scan);
        // A blank "dev" extra selects the user's own statistics; otherwise the "suid" extra names
        // the staff member and "devName" builds the title.
        String dev = getIntent().getStringExtra("dev");
        requestBaseParam = new TreeMap<>();
        if (StringUtils.isBlank(dev)) { // 自己的
            requestBaseParam.put("uid", application.getUserInfo().get("uid"));
            requestUrl = "/xmas-stats/pv/qrscan/staff";
            activityTitle = "扫码量";
        } else {
            requestBaseParam.put("uid", application.getUserInfo().get("uid"));
            requestBaseParam.put("suid", getIntent().getStringExtra("suid"));
            requestUrl = "/xmas-stats/pv/qrscan/group/staff";
            String devName = getIntent().getStringExtra("devName");
            activityTitle = devName + "的扫码量";
        }

        init();
        pullChartData();
    }

    private void pullChartData() {
        // Same key on every pull, so each request replaces the earlier timestamp instead of adding
        // one.
        requestBaseParam.put("timestamp", "" + System.currentTimeMillis());
        BackendService service = new BackendService(this).logTag(getClass().getSimpleName());
        service.parameters(requestBaseParam).showProgressDialog(true).callback(new BackendServiceCallback() {
            @Override
            protected void handleSuccess(Map<String, Object> map) {
                // The response map is turned back into text and parsed again as JSON; parsing has
                // to come first because drawLineChart reads mChartData and dayInMonth.
                parseResponseData(map.toString());
                drawLineChart();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                showTip("网络繁忙，请稍后再试");
            }

            @Override
            protected void httpRequestComplete() {
                showTip("网络异常，请稍后再试");
            }

        });
        // The request is sent only after the callback is attached, so the handlers above are in
        // place before any reply.
        service.get(requestUrl);
    }

    /**
     * findViews must run first because the other two steps use the bound view fields;
     * initBlankData makes both lists non-null before any response or chart touch.
     */
    private void init() {
        findViews();
        initStaticView();
        initBlankData();
    }

    private void initStaticView() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScanStatisticActivity.this.finish();
            }
        });
        title.setText(activityTitle);

        codeScanTitle.setText("扫码量：");
        rateOfOrderConversionTitle.setText("订单转化率：");
        todayRankingsTitle.setText("当日排行：");
        gapOfPreviousTitle.setText("离上一名差距：");

        codeScan.setText("--");
        rateOfOrderConversion.setText("--");
        todayRankings.setText("--");
        gapOfPrevious.setText("--");
    }

    private void initBlankData() {
        statisticData = new ArrayList<ScanAmountData>();
        mChartData = new ArrayList<Point>();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Content width is grid unit times data size, minus four-fifths of the screen width, clamped
     * at zero, so the most recent days end up in view. Example: unit 40 and 20 points give 800; on
     * a 600-pixel screen 480 is subtracted, giving 320; on a 1000-pixel screen 800 is not greater
     * than 800, so the result is 0.
     */
    private int calculateChartInitPosition(LineChartDataView lineChart) {
        int temp = Math.round(lineChart.getGridUnitX() * lineChart.getDataSize());
        int base = temp;
        Point p = new Point();
        getWindow().getWindowManager().getDefaultDisplay().getSize(p);
        temp = (int) Math.round(p.x * 4.0 / 5.0);
        if (base <= temp) {
            base = 0;
        } else {
            base -= temp;
        }
        return base;
    }

    private void findViews() {
        mLineChart = (LineChartDataView) findViewById(R.id.line_chart_content);
        mYAxis = (LineChartYAxisView) findViewById(R.id.line_chart_y_axis);
        // The chart reports touches and init completion back to this activity, and draws its Y
        // axis in the separate axis view.
        mLineChart.setLineChartRecall(this);
        mLineChart.setYAxis(mYAxis);

        horizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
        toDayCodeScan = (TextView) findViewById(R.id.txt_num_of_today_code_scan);
        toMonthCodeScan = (TextView) findViewById(R.id.txt_num_of_month_code_scan);
        codeScan = (TextView) findViewById(R.id.statisticData1);
        rateOfOrderConversion = (TextView) findViewById(R.id.statisticData2);
        todayRankings = (TextView) findViewById(R.id.statisticData3);
        gapOfPrevious = (TextView) findViewById(R.id.statisticData4);

        codeScanTitle = (TextView) findViewById(R.id.statisticDataTitle1);
        rateOfOrderConversionTitle = (TextView) findViewById(R.id.statisticDataTitle2);
        todayRankingsTitle = (TextView) findViewById(R.id.statisticDataTitle3);
        gapOfPreviousTitle = (TextView) findViewById(R.id.statisticDataTitle4);

        btnBack = (ImageView) findViewById(R.id.btn_back);
        title = (TextView) findViewById(R.id.txt_title);
    }

    private void drawLineChart() {
        mLineChart.setTotalDate(dayInMonth);
        mLineChart.setData(mChartData);
        mLineChart.initChart();
        mLineChart.activate(mChartData.size());

        // Scrolling is skipped while the scroll view has no width yet; lineChartInitCompleteRecall
        // repeats the same scroll once the chart is ready.
        if (horizontalScrollView.getWidth() > 0)
            horizontalScrollView.smoothScrollTo(calculateChartInitPosition(mLineChart), 0);
    }

    private void updateTopDisplay(String monthlyData, String dailyData) {
        toMonthCodeScan.setText(monthlyData);
        toDayCodeScan.setText(dailyData);
    }

    private void updateDailyDisplay(ScanAmountData data) {
        if (data != null) {
            codeScan.setText(data.getDailyAmount());
            rateOfOrderConversion.setText(data.getOrderChangeRate());
            todayRankings.setText(data.getRank());
            gapOfPrevious.setText(data.getDistance());
        }
    }

    /**
     * Expects a "code" field, a "month" string in yyMM form, a "total" string and a "detail" list
     * whose rows hold day, scans, orders, rank and distance. Only the string "0" counts as
     * success; any other code is logged and leaves the lists and display as they were.
     */
    private void parseResponseData(String resp) {
        Map data = JSON.parseObject(resp, Map.class);
        if (!"0".equals(data.get("code"))) {
            Util.i("扫码量获取失败，code:" + data.get("code"));
            return;
        }

        // 设置每月多少天
        dayInMonth = measureDayInMonth((String) data.get("month"));

        // 获取本月扫码量
        String monthlyAmount = (String) data.get("total");

        // 主数据
        List<List<String>> mainData = (List<List<String>>) data.get("detail");

        Util.i("monthlyAmount:" + monthlyAmount);
        // Both lists are cleared before refilling so a repeated pull does not duplicate days.
        statisticData.clear();
        mChartData.clear();

        for (List<String> dailyData : mainData) {
            ScanAmountData s = new ScanAmountData();

            // 当日
            s.setIndex(dailyData.get(0));
            // 当日扫码量
            s.setDailyAmount(dailyData.get(1));
            // 订单转化率
            String orderRate = getOrderChangeRate(Integer.parseInt(dailyData.get(1)), Integer.parseInt(dailyData.get(2)));
            s.setOrderChangeRate(orderRate);
            // 当前排名
            s.setRank(dailyData.get(3));
            // 离上一名距离，无，需要显示“--”
            String distanceStr = StringUtils.defaultIfBlank(dailyData.get(4), "--");
            s.setDistance(distanceStr);
            statisticData.add(s);
        }
        // The server's row order is not relied on; sorting puts the chart points in ascending day
        // order and the highest day last.
        sortStatisticByDate();

        for (ScanAmountData dailyData : statisticData) {
            // Built from the sorted list, so both lists stay in the same day order.
            Point point = new Point(Integer.valueOf(dailyData.getIndex()), Integer.valueOf(dailyData.getDailyAmount()));
            mChartData.add(point);
        }

        // 当日数据
        if (!statisticData.isEmpty()) {
            // After sorting, the last entry has the highest day index and fills both the detail
            // panel and the top daily count.
            ScanAmountData todayData = statisticData.get(statisticData.size() - 1);
            updateDailyDisplay(todayData);
            updateTopDisplay(monthlyAmount, todayData.getDailyAmount());
        }
    }

    /**
     * Lets Calendar work out the month length from a yyMM string, so a February in a non-leap year
     * yields 28. A blank or unparsable value logs the parse message and falls back to 31.
     */
    private int measureDayInMonth(String serverDate) {
        int days = DEFAULT_DAY_IN_MONTH;

        if (!StringUtils.isBlank(serverDate)) {
            final SimpleDateFormat sdf = new SimpleDateFormat("yyMM");
            try {
                Date date = sdf.parse(serverDate);
                Calendar c = Calendar.getInstance();
                c.setTime(date);
                days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
            } catch (ParseException e) {
                Util.i(e.getMessage());
            }
        }

        return days;
    }

    /**
     * Percentage of orders per scan with two decimals: 200 scans and 3 orders give 1.5, shown as
     * "1.50%". Zero scans give "--" instead of a division by zero.
     */
    private String getOrderChangeRate(int dailyScan, int dailyOrder) {
        String s;
        if (dailyScan == 0) {
            s = "--";
        } else {
            double orderRate = 100 * (double) dailyOrder / (double) dailyScan;
            s = new DecimalFormat("#0.00").format(orderRate) + "%";
        }
        return s;
    }

    /**
     * Orders entries by their day index parsed as integers, ascending.
     */
    private void sortStatisticByDate() {
        Collections.sort(statisticData, new Comparator<ScanAmountData>() {
            @Override
            public int compare(ScanAmountData lhs, ScanAmountData rhs) {
                return Integer.parseInt(lhs.getIndex()) - Integer.parseInt(rhs.getIndex());
            }
        });
    }

    /**
     * Indexes below 1 are ignored. The point value is only logged; the panel is updated from the
     * matching entry, and an index with no entry leaves the panel unchanged because
     * updateDailyDisplay ignores null.
     */
    private void updateDataDisplay(int date) {
        if (date < 1) {
            return;
        } else {
            Util.i("date:" + date);
            Util.i("value:" + String.valueOf(getDataInDate(date)));
            updateDailyDisplay(getStatisticDataInDate(date));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Finishes the activity when the clicked view's id matches the back button.
        if (id == btnBack.getId()) {
            ScanStatisticActivity.this.finish();
        }
    }

    @Override
    public void lineChartTouchRecall(int index) {
        updateDataDisplay(index);
    }

    @Override
    public void lineChartInitCompleteRecall(LineChartDataView lineChart) {
        if (horizontalScrollView.getWidth() > 0)
            horizontalScrollView.smoothScrollTo(calculateChartInitPosition(lineChart), 0);
    }

    /**
     * Linear search over the chart points; a day with no point returns 0, the same as a day with
     * zero scans.
     */
    private int getDataInDate(int date) {
        for (Point point : mChartData) {
            if (point.x == date) {
                return point.y;
            }
        }
        return 0;
    }

    /**
     * Linear search by parsed day index; returns null when no entry matches.
     */
    private ScanAmountData getStatisticDataInDate(int date) {
        for (ScanAmountData data : statisticData) {
            if (Integer.valueOf(data.getIndex()) == date) {
                return data;
            }
        }
        return null;
    }
}

/*
 * Shows the current user's monthly scan figures: the month total and today's count at the top, a
 * daily line chart, and one day's scan count, order conversion rate and growth rate. init shows
 * "--" placeholders, creates the two lists and sends the request. On success parseResponseData
 * fills the lists and panels, and drawLineChart hands the points to the chart. The chart calls
 * back through LineChartRecall: a touch shows the touched day's stats, and init completion scrolls
 * toward the latest data.
 */
package com.unicom.zing.qrgo.fragments.work_stage.menu_function;

import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.unicom.zing.qrgo.QRGApplication;
import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.entities.ScanStatisticData;
import com.unicom.zing.qrgo.fragments.work_stage.BaseWorkStageFragment;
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
 * 扫码统计 -- 总览
 */
public class FrgScanStaticLeaderOverall extends BaseWorkStageFragment implements LineChartDataView.LineChartRecall {
    /**
     * Used as the chart's day count until a response supplies a month string that parses.
     */
    private static final int DEFAULT_DAY_IN_MONTH = 31;
    /**
     * Rows are sorted by day after each load. The last row feeds the daily panel, and touch
     * lookups search this list by day.
     */
    private List<ScanStatisticData> statisticData;

    private HorizontalScrollView horizontalScrollView;

    private TextView scanAmountToday;

    private TextView scanAmountThisMonth;

    private TextView scanAmountDailyTitle, orderRateTitle, increaseRateTitle, statisticData4Title;
    private TextView scanAmountDaily, orderRate, increaseRate, statisticData4;

    private LineChartDataView mLineChart;
    private LineChartYAxisView mYAxis;
    private FinalHttp fh = new FinalHttp();

    /**
     * Chart points with x = day number and y = scan count, kept in the same day order as
     * statisticData.
     */
    public List<Point> mChartData;

    private int dayInMonth = DEFAULT_DAY_IN_MONTH;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.frg_scan_static_main, container, false);
        init(view);
        return view;
    }

    /**
     * initBlankData must run before any response arrives, because parseResponseData clears both
     * lists. The request is sent only from initView, which runs last.
     */
    private void init(View view)
    {
        findViews(view);
        initStaticView();
        initBlankData();
        initView();
    }

    private void initStaticView() {
        scanAmountThisMonth.setText("--");
        scanAmountToday.setText("--");
        scanAmountDailyTitle.setText("扫码量：");
        orderRateTitle.setText("订单转化率：");
        increaseRateTitle.setText("同比增长率：");
        // Only three statistics are filled, so the fourth title and value are hidden.
        statisticData4Title.setVisibility(View.GONE);

        scanAmountDaily.setText("--");
        orderRate.setText("--");
        increaseRate.setText("--");
        statisticData4.setVisibility(View.GONE);
    }

    private void initView()
    {
        updateChart();
    }

    private void findViews(View view)
    {
        mLineChart = (LineChartDataView) view.findViewById(R.id.line_chart_content);
        mYAxis = (LineChartYAxisView) view.findViewById(R.id.line_chart_y_axis);
        mLineChart.setLineChartRecall(this);
        mLineChart.setYAxis(mYAxis);
        horizontalScrollView = (HorizontalScrollView) view.findViewById(R.id.horizontalScrollView);

        scanAmountToday = (TextView) view.findViewById(R.id.txt_num_of_today_code_scan);
        scanAmountThisMonth = (TextView) view.findViewById(R.id.txt_num_of_month_code_scan);

        scanAmountDaily = (TextView) view.findViewById(R.id.statisticData1);
        orderRate = (TextView) view.findViewById(R.id.statisticData2);
        increaseRate = (TextView) view.findViewById(R.id.statisticData3);
        statisticData4 = (TextView) view.findViewById(R.id.statisticData4);

        scanAmountDailyTitle = (TextView) view.findViewById(R.id.statisticDataTitle1);
        orderRateTitle = (TextView) view.findViewById(R.id.statisticDataTitle2);
        increaseRateTitle = (TextView) view.findViewById(R.id.statisticDataTitle3);
        statisticData4Title = (TextView) view.findViewById(R.id.statisticDataTitle4);
    }

    private void updateChart()
    {
        String requestUrl = "/xmas-stats/pv/qrscan/group";
        TreeMap<String, String> requestBaseParam = new TreeMap<>();

        requestBaseParam.put("uid", QRGApplication.getSelf().getUserInfo().get("uid"));
        requestBaseParam.put("timestamp", System.currentTimeMillis() + "");

        BackendService service = new BackendService(getActivity()).logTag(getClass().getSimpleName());
        service.parameters(requestBaseParam).showProgressDialog(true).callback(new BackendServiceCallback() {
            @Override
            protected void handleSuccess(Map<String, Object> response) {
                parseResponseData(response.toString());
                drawLineChart();
            }
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg)
            {
                super.onFailure(t, errorNo, strMsg);
                showTip("网络繁忙，请稍后再试");
            }
            @Override
            protected void httpRequestComplete() {
                showTip("网络异常，请稍后再试");
            }
        });
        service.get(requestUrl);
    }

    /**
     * Expects code "0", a "month" string in yyMM form, a "total" string and a detail array of
     * string rows [day, scans, orders, comparison scans]. Any other code is only logged, and the
     * lists, panels and chart data stay as they were.
     */
    private void parseResponseData(String resp)
    {
        Map<String, Object> data = JSON.parseObject(resp, Map.class);
        if(!"0".equals(data.get("code")))
        {
            Util.i("扫码量获取失败，code:" + data.get("code"));
        }
        else
        {
            dayInMonth = measureDayInMonth((String) data.get("month"));
            String monthlyAmount = (String) data.get("total");
            List<List> mainData = (List<List>) data.get("detail");

            Util.i("monthlyAmount:" + monthlyAmount);

            statisticData.clear();
            mChartData.clear();
            // Only the scan column is kept as text. Orders and comparison scans are reduced to the
            // two formatted rates, and non-numeric text counts as 0.
            for(List<String> dailyData : mainData)
            {
                ScanStatisticData s = new ScanStatisticData();
                s.setIndex(dailyData.get(0));
                s.setData1(dailyData.get(1));
                int scanToday = parseInt(dailyData.get(1));
                int orderToday = parseInt(dailyData.get(2));
                int scanLastMonth = parseInt(dailyData.get(3));

                String orderRate = getOrderRate(scanToday, orderToday);
                s.setData2(orderRate);
                String accelerate = getAccelerate(scanToday, scanLastMonth);
                s.setData3(accelerate);

                statisticData.add(s);
            }
            // Orders rows by numeric day so that "9" comes before "10", which a text comparison
            // would reverse. A non-numeric day makes Integer.parseInt throw.
            Collections.sort(statisticData, new Comparator<ScanStatisticData>() {
                @Override
                public int compare(ScanStatisticData lhs, ScanStatisticData rhs) {
                    return Integer.parseInt(lhs.getIndex()) - Integer.parseInt(rhs.getIndex());
                }
            });
            for(ScanStatisticData dailyData : statisticData)
            {
                // Integer.valueOf throws when the day string is not a number; the scan string goes
                // through parseInt, as above, so bad text plots as 0.
                Point point = new Point(Integer.valueOf(dailyData.getIndex()), parseInt(dailyData.getData1()));
                mChartData.add(point);
            }
            // An empty detail list leaves no row for today. Otherwise the last sorted row is
            // treated as today.
            ScanStatisticData todayData = statisticData.isEmpty() ? null : statisticData.get(statisticData.size() - 1);
            updateDailyDisplay(todayData);
            Util.i("scan amount data:", JSON.toJSONString(statisticData));
            updateTopDisplay(monthlyAmount, todayData == null ? "--" : todayData.getData1());
        }
    }

    /**
     * Null or non-numeric text gives 0 instead of throwing.
     */
    private int parseInt(String text) {
        int tmp = 0;
        try {
            tmp = Integer.parseInt(text);
        } catch (Exception e) {
            tmp = 0;
        }
        return tmp;
    }

    private void updateTopDisplay(String monthlyAmount, String monthToday) {
        scanAmountThisMonth.setText(monthlyAmount);
        scanAmountToday.setText(monthToday);
    }

    /**
     * A null row leaves the three values unchanged, so a day without data keeps showing the
     * previous numbers or the "--" placeholders.
     */
    private void updateDailyDisplay(ScanStatisticData todayData) {
        if(todayData != null) {
            scanAmountDaily.setText(todayData.getData1());
            orderRate.setText(todayData.getData2());
            increaseRate.setText(todayData.getData3());
        }
    }

    /**
     * Orders per hundred scans, with two decimals: 40 scans and 3 orders give 7.50%. Zero scans
     * gives "--" instead of dividing by zero.
     */
    private String getOrderRate(int scanToday, int orderToday) {
        String orderRate = "";
        if(scanToday == 0) {
            orderRate = "--";
        } else {
            double tmp = 100.0 * orderToday / scanToday;
            DecimalFormat df = new DecimalFormat("#0.00");
            orderRate = df.format(tmp) + "%";
        }
        return orderRate;
    }

    /**
     * Percentage change of today's scans against the comparison value: 50 against 40 gives 25.00%,
     * and 30 against 40 gives -25.00%. A zero comparison value gives "--".
     */
    private String getAccelerate(int scanToday, int scanLastMonth) {
        String accelerate = "";
        if(scanLastMonth == 0) {
            accelerate = "--";
        } else {
            double tmp = 100.0 * (scanToday - scanLastMonth) / scanLastMonth;
            DecimalFormat df = new DecimalFormat("#0.00");
            accelerate = df.format(tmp) + "%";
        }
        return accelerate;
    }

    private void initBlankData()
    {
        statisticData = new ArrayList<ScanStatisticData>();
        mChartData = new ArrayList<Point>();
    }

    /**
     * Sets the day count and data, initialises the chart, then activates it with the point count.
     * The scroll runs only if the scroll view already has a width.
     */
    private void drawLineChart()
    {
        mLineChart.setTotalDate(dayInMonth);
        mLineChart.setData(mChartData);
        mLineChart.initChart();
        mLineChart.activate(mChartData.size());
        if(horizontalScrollView.getWidth() > 0) {
            horizontalScrollView.smoothScrollTo(calculateChartInitPosition(mLineChart), 0);
        }
    }

    private int calculateChartInitPosition(LineChartDataView lineChart) {
        // scroll so that the last data point sits at about 4/5 of the screen width
        int tmp = Math.round(lineChart.getGridUnitX() * lineChart.getDataSize());
        Point p = new Point();
        // If the display size cannot be read, for example because getActivity returns null once
        // the fragment is detached, the width falls back to 360 dp.
        try { getActivity().getWindow().getWindowManager().getDefaultDisplay().getSize(p); }
        catch(Exception e) { p.x = Util.dp2px(360); }
        int temp = (int)Math.round(p.x * 4.0/5.0);
        // Example: a grid unit of 30 px and 31 points give 930. On a 1080 px screen the threshold
        // is 864, so the scroll offset is 66. Data narrower than the threshold gives 0, leaving
        // the chart at its start.
        if(tmp > temp) tmp = tmp - temp;
        else tmp = 0;
        return tmp;
    }

    /**
     * Uses Calendar.getActualMaximum on the parsed yyMM string, so a 30-day month gives 30 and
     * February gives 28 or 29. A blank or unparsable string keeps 31.
     */
    private int measureDayInMonth(String serverDate) {
        int result = DEFAULT_DAY_IN_MONTH;
        if(!StringUtils.isBlank(serverDate)) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyMM");
            try {
                Date date = sdf.parse(serverDate);
                Calendar c = Calendar.getInstance();
                c.setTime(date);
                result = c.getActualMaximum(Calendar.DAY_OF_MONTH);
            } catch (ParseException e) {
                Util.i(e.getMessage());
            }
        }
        return result;
    }

    /**
     * Days below 1 are ignored. The chart value is only logged, and the panel is filled from that
     * day's statisticData row if one exists.
     */
    private void updateDataDisplay(int date) {
        if(date < 1) return;
        Util.i("date:" + date);
        Util.i("value:" + String.valueOf(getChartDataInDate(date)));
        updateDailyDisplay(getStatisticDataInDate(date));
    }

    /**
     * Returns the y of the first point whose x equals the day, or 0 when none matches, so a
     * missing day looks the same as a zero count.
     */
    private int getChartDataInDate(int date) {
        int result = 0;
        for(Point data : mChartData) {
            if(data.x == date) {
                result = data.y;
                break;
            }
        }
        return result;
    }

    /**
     * The Integer from valueOf is unboxed for the comparison with the int. Returns null when no
     * row has that day.
     */
    private ScanStatisticData getStatisticDataInDate(int date) {
        ScanStatisticData result = null;
        for(ScanStatisticData data : statisticData) {
            if(Integer.valueOf(data.getIndex()) == date) {
                result = data;
                break;
            }
        }
        return result;
    }

    @Override
    public void lineChartTouchRecall(int date) {
        updateDataDisplay(date);
    }

    /**
     * Repeats the initial scroll once the chart has finished init, which covers the case where
     * drawLineChart ran before the scroll view had a width.
     */
    @Override
    public void lineChartInitCompleteRecall(LineChartDataView lineChart) {
        if(horizontalScrollView.getWidth() > 0) {
            horizontalScrollView.smoothScrollTo(calculateChartInitPosition(lineChart), 0);
        }
    }
}

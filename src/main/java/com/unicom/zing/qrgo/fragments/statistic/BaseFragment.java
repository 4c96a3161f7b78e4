/*
 * Base class for the statistic screens, built on one shared layout with sale totals,
 * per-goods-type items and a daily line chart. onCreateView runs findViews, then adjustViews with
 * the subclass's AjuestViewData, then bindEvents, then excuteGetDatas, so subclass hooks can use
 * the found views. getDatas posts a request, fills the total texts and the phone, number-card and
 * net-card items from the response, and then hands the response to onHttpSuccess. Subclasses can
 * pass getPoints output to setChartData, which pads missing days and scrolls the chart near its
 * last day.
 */
package com.unicom.zing.qrgo.fragments.statistic;

import android.app.Fragment;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.unicom.zing.qrgo.LayoutViews.commonViews.HeadTitleView;
import com.unicom.zing.qrgo.LayoutViews.statistic.StatisticItem;
import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.entities.statistic.PersonPreferenceDetail;
import com.unicom.zing.qrgo.web.BackendService;
import com.unicom.zing.qrgo.web.BackendServiceCallback;
import com.unicom.zing.qrgo.widget.linechart.LineChartDataView;
import com.unicom.zing.qrgo.widget.linechart.LineChartYAxisView;
import com.unicom.zing.qrgo.widget.pullToRefresh.PullToRefreshView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public abstract class BaseFragment extends Fragment implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener {
    protected HeadTitleView mHeadTitleView;
    protected PullToRefreshView mPullToRefreshView;
    protected TextView mSaleMoneyTitleTextView;
    protected TextView mSaleCountTitleTextView;
    protected TextView mSaleMoneyTextView;
    protected TextView mSaleCountTextView;
    protected StatisticItem mNumCardStatisticItem;
    protected StatisticItem mNetCardStatisticItem;
    protected StatisticItem mPhoneStatisticItem;
    protected StatisticItem mInNetStatisticItem;
    protected LineChartDataView mLineChartDataView;
    protected LineChartYAxisView mLineChartYAxisView;
    protected HorizontalScrollView mHorizontalScrollView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_statistic_item, container, false);
        findViews(view);
        // findViews must come first, because getajustViewsData in a subclass may already use
        // views; HallMonthStatisticFragment shows its chart container there.
        adjustViews(getajustViewsData());
        bindEvents();

        excuteGetDatas();
        return view;
    }

    protected void findViews(View view) {

        mPullToRefreshView = (PullToRefreshView) getView(view, R.id.fragment_statistic_pulltorefreshview_container);

        mHeadTitleView = (HeadTitleView) getView(view, R.id.fragment_statistic_headtitleview_title);
        mSaleCountTitleTextView = (TextView) getView(view, R.id.fragment_statistic_textview_salecount_title);
        mSaleMoneyTitleTextView = (TextView) getView(view, R.id.fragment_statistic_textview_salemoney_title);

        mSaleCountTextView = (TextView) getView(view, R.id.fragment_statistic_textview_salecount);
        mSaleMoneyTextView = (TextView) getView(view, R.id.fragment_statistic_textview_salemoney);

        mPhoneStatisticItem = (StatisticItem) getView(view, R.id.fragment_statistic_item_phone);
        mNumCardStatisticItem = (StatisticItem) getView(view, R.id.fragment_statistic_item_num_card);
        mNetCardStatisticItem = (StatisticItem) getView(view, R.id.fragment_statistic_item_net_card);
        mInNetStatisticItem = (StatisticItem) getView(view, R.id.fragment_statistic_item_sky_innet);

        mLineChartDataView = (LineChartDataView) getView(view, R.id.fragment_statistic_lineChartDataView);
        mLineChartYAxisView = (LineChartYAxisView) getView(view, R.id.fragment_statistic_lineChartYAxis);
        mHorizontalScrollView = (HorizontalScrollView) getView(view, R.id.fragment_statistic_horizontalScrollView);
    }

    /**
     * Looks up ids inside the given root. This is needed because Fragment.getView() stays null
     * until onCreateView has returned.
     */
    protected View getView(View view, int id) {
        return view.findViewById(id);
    }

    protected void bindEvents() {
        // Left title button clicks go to onClick, which closes the activity; pull gestures go to
        // the subclass's onHeaderRefresh.
        mHeadTitleView.setLeftOnClickListener(this);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
    }

    /**
     * 调整view数据
     */
    private void adjustViews(AjuestViewData ajuestData) {
        mHeadTitleView.setTitle(ajuestData.getTitle());
        mSaleCountTitleTextView.setText(ajuestData.getSaleCountTitle());
        mSaleMoneyTitleTextView.setText(ajuestData.getSaleMoneyTitle());
    }


    protected void getDatas(String url, Map<String, String> param) {
        // The two-argument form shows the progress dialog. Pull-to-refresh paths call the
        // three-argument form with false.
        getDatas(url, param, true);
    }

    protected void getDatas(String url, Map<String, String> param, boolean isShowDialog) {
        BackendService backendService = new BackendService(getActivity()).logTag(getClass().getSimpleName());
        backendService
                .parameters(param)
                .showProgressDialog(isShowDialog)
                .callback(new BackendServiceCallback() {
                    @SuppressWarnings("unchecked")
                    @Override
                    protected void handleSuccess(Map<String, Object> response) {

                        // totalMoney and totalAmount must arrive as Integer values. "detail" is
                        // read through its string form and parsed as a JSON array of
                        // PersonPreferenceDetail.
                        mSaleMoneyTextView.setText("" + ((Integer) response.get("totalMoney")).intValue());
                        mSaleCountTextView.setText("" + ((Integer) response.get("totalAmount")).intValue());
                        List<PersonPreferenceDetail> detailData = JSON.parseArray(response.get("detail").toString(), PersonPreferenceDetail.class);
                        StatisticItem personDetail;
                        for (PersonPreferenceDetail p : detailData) {
                            personDetail = null;
                            // Only three goods types map to an item. Any other type is skipped,
                            // and mInNetStatisticItem is never filled by this response.
                            switch (p.getGoodsType()) {
                                case "合约机":
                                    personDetail = mPhoneStatisticItem;
                                    break;
                                case "号卡":
                                    personDetail = mNumCardStatisticItem;
                                    break;
                                case "上网卡":
                                    personDetail = mNetCardStatisticItem;
                                    break;
                            }
                            if (personDetail != null) {
                                personDetail.setOrderCount(p.getOrderAmount()).setOrderTotal(p.getOrderMoney());
                            }
                        }
                        onHttpSuccess(response);
                    }

                    @Override
                    public void onFailure(Throwable error, int errorNo, String strMsg) {
                        // After the base failure handling, subclasses get onHttpSuccess(null) so
                        // they can still end refreshing and draw an empty chart.
                        super.onFailure(error, errorNo, strMsg);
                        onHttpSuccess(null);
                    }


                    @Override
                    protected void httpRequestComplete() {
                        // This runs only on a business failure, just before onBizFailure, so
                        // subclasses get onHttpSuccess(null) once there too.
                        onHttpSuccess(null);
                    }
                });
        backendService.post(url);
    }

    protected void setChartData(List<Point> points) {
        Calendar cal = Calendar.getInstance();
        // day is today's day of month; totalDate is the number of days in this month, which sets
        // the chart's full width.
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int totalDate = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        // 日期填充
        List<Point> mChartDatas = new ArrayList<Point>();
        // Builds one point per day from 1 to today, with 0 where the server sent nothing. Example:
        // on the 5th with points (2,30) and (4,10), the result is (1,0), (2,30), (3,0), (4,10),
        // (5,0). Points after today are dropped, and for a duplicated day the first point in the
        // list wins.
        for (int i = 1; i <= day; i++) {
            boolean flag = true;
            for (Point p : points) {
                if (p.x == i) {
                    mChartDatas.add(p);
                    flag = false;
                    break;
                }
            }
            if (flag) {
                mChartDatas.add(new Point(i, 0));
            }
        }

        mLineChartDataView.setLineColor(getResources().getColor(R.color.gray_ebebeb));
        mLineChartYAxisView.setLineColor(getResources().getColor(R.color.gray_ebebeb));

        mLineChartDataView.setLineChartRecall(new LineChartDataView.LineChartRecall() {

            @Override
            public void lineChartTouchRecall(int index) {

            }

            @Override
            public void lineChartInitCompleteRecall(LineChartDataView view) {
                // The chart can finish initialising before layout. Scrolling is tried only once
                // the scroll view has a width, and the same check is repeated below for a chart
                // that is already laid out.
                if (mHorizontalScrollView.getWidth() > 0)
                    mHorizontalScrollView.smoothScrollTo(calculateChartInitPosition(view), 0);
            }
        });
        mLineChartDataView.setYAxis(mLineChartYAxisView);
        mLineChartDataView.setTotalDate(totalDate);
        mLineChartDataView.setData(mChartDatas);
        mLineChartDataView.initChart();
        mLineChartDataView.activate(mChartDatas.size());// 注意在setData之后执行

        if (mHorizontalScrollView.getWidth() > 0)
            mHorizontalScrollView.smoothScrollTo(calculateChartInitPosition(mLineChartDataView), 0);

    }

    private int calculateChartInitPosition(LineChartDataView lineChart) {

        // base is the pixel width of the drawn data. Subtracting four fifths of the screen width
        // places the last data point about four fifths across the screen. Example: a 1080 px
        // screen gives 864; 1500 px of data scrolls to 636, while 600 px stays at 0.
        int base = Math.round(lineChart.getGridUnitX() * lineChart.getDataSize());

        Point p = new Point();
        getActivity().getWindow().getWindowManager().getDefaultDisplay().getSize(p);
        int temp = (int) Math.round((p.x * 4.0 / 5.0));
        if (base > temp) {
            base -= temp;
        } else {
            base = 0;
        }

        return base;
    }

    protected List<Point> getPoints(String daily) {
        List<Point> points = new ArrayList<Point>();
        // daily is a JSON array of pairs of the form [day, value]. For example, "[[1,5],[3,2]]"
        // gives points (1,5) and (3,2); each pair needs at least two integers.
        List<List> dailyData = JSON.parseArray(daily, List.class);
        for (List<Integer> integers : dailyData) {
            points.add(new Point(integers.get(0), integers.get(1)));
        }
        return points;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_title_imagebutton_leftside:
                // The left button in the head title closes the host activity.
                getActivity().finish();
                break;
            default:
                break;
        }
    }

    /**
     * Empty hook; nothing in this class calls it.
     */
    protected void initLocalData() {
    }

    /**
     * Called once from onCreateView to send the first request.
     */
    abstract protected void excuteGetDatas();

    /**
     * This is called once per request: with the response on success, and with null on a network
     * or business failure.
     */
    abstract protected void onHttpSuccess(Map<String, Object> data);


    /**
     * Called in onCreateView after findViews; supplies the title and the two total labels.
     */
    abstract protected AjuestViewData getajustViewsData();

    /**
     * Called on each pull; subclasses reload their data here.
     */
    abstract public void onHeaderRefresh(PullToRefreshView view);

    /**
     * 封装调整view的数据对象
     */
    protected class AjuestViewData {
        private String title;
        private String saleMoneyTitle;
        private String saleCountTitle;

        public AjuestViewData(String title, String saleMoneyTitle, String saleCountTitle) {
            this.title = title;
            this.saleMoneyTitle = saleMoneyTitle;
            this.saleCountTitle = saleCountTitle;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getSaleMoneyTitle() {
            return saleMoneyTitle;
        }

        public void setSaleMoneyTitle(String saleMoneyTitle) {
            this.saleMoneyTitle = saleMoneyTitle;
        }

        public String getSaleCountTitle() {
            return saleCountTitle;
        }

        public void setSaleCountTitle(String saleCountTitle) {
            this.saleCountTitle = saleCountTitle;
        }

    }

}

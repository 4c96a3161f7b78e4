/*
 * Drives a web page from a row of tab titles that replaces the inherited page title. initParams
 * reads title and URL arrays from the JSON in the "title" extra before the base activity is set
 * up. After layout, addTitles splits the hidden title's width into equal tabs. A tap calls
 * setFocus, which moves a white underline to the tapped tab and loads its URL into the inherited
 * web view. mCurrentIndex records which URL is showing, so repeated taps on the same tab do
 * nothing.
 */
package com.unicom.zing.qrgo.jsNative.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.util.Util;

public class MultiTitleAGXBWebViewActivity extends AGXBWebViewActivity implements View.OnClickListener {

    public static final String EXTRA_TILE = "title";

    private ShapeDrawable mBottomDrawable;

    private TextView[] mTitleViews;
    private int mTitleCount;
    private String[] mTitles;
    private String[] mUrls;
    private float mTextSize;

    private TextView mHiddenTitle;

    /**
     * Index of the tab whose URL is loaded; it starts at 0 to match the first URL loaded by
     * resetWebViewActivity.
     */
    private int mCurrentIndex;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        // Runs ahead of super.onCreate, so the title and URL arrays are already filled if the base
        // setup calls the overridden resetWebViewActivity.
        initParams();

        super.onCreate(savedInstanceState);

        mHiddenTitle = (TextView) findViewById(R.id.pageTitle);
        // INVISIBLE rather than GONE keeps the view's laid-out size, which addTitles reads to size
        // the tabs.
        mHiddenTitle.setVisibility(View.INVISIBLE);

        // Posting waits until the view has been laid out, so getWidth and getHeight return real
        // sizes instead of 0.
        mHiddenTitle.post(new Runnable() {
            @Override
            public void run() {
                addTitles();
            }
        });
    }

    @Override
    protected void resetWebViewActivity(Intent intent) {
        // Ignores the intent and always starts on the first tab's URL.
        mWebView.loadUrl(mUrls[0]);
    }

    private void addTitles() {
        // Integer division drops any remainder, for example 720 px over 3 titles gives three 240
        // px tabs.
        int textWidth = mHiddenTitle.getWidth() / mTitleCount;
        int height = mHiddenTitle.getHeight();

        LinearLayout layout = generateLayout();

        for (int i = 0; i < mTitleCount; i++) {
            TextView textView = new TextView(this);
            textView.setWidth(textWidth);
            textView.setHeight(height);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mTextSize);
            textView.setTextColor(Color.WHITE);
            textView.setText(mTitles[i]);
            // onClick reads this index back from the tag to know which tab was tapped.
            textView.setTag(Integer.valueOf(i));
            textView.setOnClickListener(this);
            layout.addView(textView);
            mTitleViews[i] = textView;
        }

        // mCurrentIndex is already 0 here, so this only draws the underline and does not load a
        // URL a second time.
        setFocus(0);
    }

    private LinearLayout generateLayout() {
        LinearLayout layout = new LinearLayout(this);
        // Reusing the hidden title's RelativeLayout params places the new row exactly where the
        // title sat. The cast requires the title's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams oldLayoutParams = (RelativeLayout.LayoutParams) mHiddenTitle.getLayoutParams();
        RelativeLayout headerView = (RelativeLayout) findViewById(R.id.headerView);
        headerView.addView(layout, oldLayoutParams);
        return layout;
    }

    private void initParams() {

        String paramStr = getIntent().getStringExtra(EXTRA_TILE);

        if (paramStr != null && paramStr.length() > 0) {

            // Expects "titleNameArray" and "linkedURLArray" as objects keyed "0", "1" and so on,
            // plus "fontsize" as a numeric string used in dp.
            JSONObject options = JSON.parseObject(paramStr);

            JSONObject titleMap = options.getJSONObject("titleNameArray");
            JSONObject urlMap = options.getJSONObject("linkedURLArray");
            mTextSize = Float.parseFloat(options.getString("fontsize"));

            // Taking the smaller count gives every tab a URL, for example 3 titles and 2 URLs
            // yield 2 tabs.
            mTitleCount = Math.min(titleMap.size(), urlMap.size());

            mTitles = new String[mTitleCount];
            mUrls = new String[mTitleCount];
            mTitleViews = new TextView[mTitleCount];

            for (int i = 0; i < mTitleCount; i++) {
                mTitles[i] = titleMap.getString(String.valueOf(i));
                mUrls[i] = urlMap.getString(String.valueOf(i));
            }
        }
    }

    /**
     * Built once and shared by every tab. setFocus gives it to only one tab at a time. It is a
     * white bar 5 dp tall and 60 dp wide.
     */
    public Drawable getBottomDrawable() {
        if (mBottomDrawable == null) {
            mBottomDrawable = new ShapeDrawable(new RectShape());
            mBottomDrawable.getPaint().setColor(Color.WHITE);

            int height = Util.dp2px(5.0F);
            int width = height * 12;
            mBottomDrawable.setBounds(0, 0, width, height);
        }

        return mBottomDrawable;
    }

    private void setFocus(int index) {

        for (int i = 0; i < mTitleCount; i++) {
            if (i == index) {
                mTitleViews[i].setCompoundDrawables(null, null, null, getBottomDrawable());
            } else {
                mTitleViews[i].setCompoundDrawables(null, null, null, null);
            }
        }

        // Skips the load when the tapped tab is already current.
        if (index != mCurrentIndex) {
            mWebView.loadUrl(mUrls[index]);
            mCurrentIndex = index;
        }
    }


    @Override
    public void onClick(View v) {
        int index = (Integer) v.getTag();
        setFocus(index);
    }

    @Override
    public void goBack() {
        onBackPressed();
    }

    @Override
    protected void clickBackBtn() {
        onBackPressed();
    }
}

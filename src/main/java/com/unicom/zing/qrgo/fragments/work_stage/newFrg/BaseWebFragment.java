/*
 * Shows a shared WebView from the hosting AGXBWebViewActivity inside a fragment and loads a URL
 * that Config looks up by page tag. onCreate takes the activity's WebView once and calls removeWeb
 * on the activity. onCreateView then puts that WebView full size into a freshly inflated browser
 * layout and hides its header. Resuming or being shown loads the tag's URL, and being hidden loads
 * about:blank. frgBox is static, so every instance of this class and of its subclasses shares one
 * box.
 */
package com.unicom.zing.qrgo.fragments.work_stage.newFrg;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.activities.work.IndexActivity;
import com.unicom.zing.qrgo.fragments.work_stage.BaseWorkStageFragment;
import com.unicom.zing.qrgo.jsNative.activities.AGXBWebViewActivity;
import com.unicom.zing.qrgo.util.Config;

public class BaseWebFragment extends BaseWorkStageFragment implements IndexActivity.PageTagSet {

    public static final String TAG_SALE = "sale";
    public static final String TAG_HOME = "homePage";
    public static final String TAG_PER = "per";

    /**
     * Set in onCreate from getActivity(), so the host must be an AGXBWebViewActivity or the cast
     * throws ClassCastException.
     */
    protected AGXBWebViewActivity mActivity;
    /**
     * Static: whichever instance inflated last overwrites it, and FragHome and FragPer return it
     * again instead of inflating.
     */
    protected static ViewGroup frgBox;
    protected WebView mWebView;
    /**
     * Key passed to Config.getStr by loadUrl; setPageTag must run before onResume for the right
     * page to load.
     */
    private String pageTag;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the first onCreate of an instance takes the WebView; a later onCreate keeps the
        // fields it already has.
        if(mActivity==null){
            mActivity = (AGXBWebViewActivity) getActivity();
            mWebView = mActivity.getWebView();
            mActivity.removeWeb();
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
         ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mWebView.setLayoutParams(params);
        frgBox = (ViewGroup) inflater.inflate(R.layout.activity_agxb_browser,container,false);
        // The WebView must have no parent here, because Android throws IllegalStateException when
        // a view with a parent is added to another one.
        frgBox.addView(mWebView);
        RelativeLayout rlHeaderView  = (RelativeLayout) frgBox.findViewById(R.id.headerView);
        rlHeaderView.setVisibility(View.GONE);
        return frgBox;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 切换界面时再启动当前界面的 Url
        loadUrl();
    }

    private void loadUrl(){
        String  url = Config.getStr(pageTag);
        mWebView.loadUrl(url);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding swaps in about:blank, and showing again loads the tag's URL from the start, so
        // the page state is not kept across a hide.
        if(hidden){
            mWebView.loadUrl("about:blank");
        }else{
           loadUrl();
        }
    }

    @Override
    public void setPageTag(String pageTag) {
        this.pageTag = pageTag;
    }


}

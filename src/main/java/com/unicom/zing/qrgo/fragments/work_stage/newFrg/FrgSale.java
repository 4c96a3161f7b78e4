package com.unicom.zing.qrgo.fragments.work_stage.newFrg;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.util.Config;

/**
 * Sale tab on the shared WebView from AGXBWebViewActivity, tagged SALE and placed in the layout's
 * webBrowser container. onCreateView gets or creates the WebView and loads the sale URL on every
 * call. onResume moves the WebView from any other parent back into flContainer without loading
 * anything, so the current page stays. onStop detaches it again, and each hide or show makes it
 * the activity's current WebView.
 */
public class FrgSale extends BaseWebviewFragment {

    protected ViewGroup frgView;
    protected ViewGroup flContainer;

    private static final String TAG = "SALE";

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        if(webView==null){
            webView = new WebView(activity.getApplicationContext());
            activity.setWebView(webView);
            activity.initWebView();
            webView = activity.getWebView();
        }
        // Unlike the sibling tabs there is no null check here, so getWebView must return a WebView
        // after initWebView.
        webView.setLayoutParams(params);
        frgView = (ViewGroup) inflater.inflate(R.layout.activity_agxb_browser,container,false);
        flContainer = (ViewGroup) frgView.findViewById(R.id.webBrowser);
        if(flContainer instanceof SwipeRefreshLayout)
            initReloadListener((SwipeRefreshLayout) flContainer);
        webView.setTag(TAG);
        url = Config.getStr("sale");
        // Runs on every onCreateView, so recreating the view restarts the sale page.
        webView.loadUrl(url);
        RelativeLayout rlRead = (RelativeLayout) frgView.findViewById(R.id.headerView);
        frgView.removeView(rlRead);
        return frgView;
    }


    @Override
    public void onResume() {
        super.onResume();

        String tag = (String) webView.getTag();
        // The reference check matches only the SALE constant set above. Reattaching keeps whatever
        // page the WebView already shows, because nothing is loaded here.
        if(!TextUtils.isEmpty(tag)&&tag==TAG&&flContainer.findViewWithTag(TAG)==null){
             //将webview从原父布局中移除
            ViewGroup webParent = (ViewGroup) webView.getParent();
            // The WebView has to leave its old container first, or addView throws.
            if(webParent!=null){
                Log.e("onResume:webParent",webParent.toString());
                webParent.removeView(webView);
            }

            flContainer.addView(webView);
        }
    }


    @Override
    public void onStop() {
        // Detaching on stop lets another tab's onResume attach the same WebView without an
        // IllegalStateException.
        if(flContainer.findViewWithTag(TAG)!=null){
            flContainer.removeView(webView);
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Called on both hide and show, so this tab's WebView becomes the activity's current one
        // either way.
        activity.setWebView(webView);
    }

}

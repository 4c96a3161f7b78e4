/*
 * Home page tab that keeps a WebView, tagged HOME_PAGE, inside the layout's webBrowser container.
 * If it has no WebView, onCreateView makes one from the application context and hands it to the
 * activity through setWebView and initWebView. It then keeps whatever getWebView returns. onResume
 * moves the WebView from any other parent into flContainer and loads the homePage URL, but only
 * when the WebView is not already there. onDestroy detaches it. Every hide or show makes it the
 * activity's current WebView again.
 */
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

public class FrgHomePage extends BaseWebviewFragment {

    protected ViewGroup frgView;
    /**
     * The webBrowser view from the layout; when it is a SwipeRefreshLayout, pulling it reloads the
     * page.
     */
    protected ViewGroup flContainer;

    private static final String TAG = "HOME_PAGE";

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        if(webView==null){
            webView = new WebView(activity.getApplicationContext());
            activity.setWebView(webView);
            activity.initWebView();
            // The fragment keeps the instance the activity holds after initWebView, not
            // necessarily the one created above.
            webView = activity.getWebView();
        }
        if(webView!=null){
            webView.setLayoutParams(params);
            webView.setTag(TAG);
        }

        frgView = (ViewGroup) inflater.inflate(R.layout.activity_agxb_browser,container,false);
        flContainer = (ViewGroup) frgView.findViewById(R.id.webBrowser);
        if(flContainer instanceof SwipeRefreshLayout)
            initReloadListener((SwipeRefreshLayout) flContainer);
        RelativeLayout rlRead = (RelativeLayout) frgView.findViewById(R.id.headerView);
        // The header is removed from the tree, not just hidden as in BaseWebFragment.
        frgView.removeView(rlRead);
        return frgView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fallback for when onCreateView left webView null: take the activity's current WebView
        // and give it the same size and tag.
        if(webView==null){
            webView = activity.getWebView();
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            if(webView!=null){
                webView.setLayoutParams(params);
                webView.setTag(TAG);
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        String tag = (String) webView.getTag();
        // tag==TAG compares references, so it matches only the HOME_PAGE constant set by this
        // class. findViewWithTag compares with equals. For example, on the first resume the
        // WebView is not in flContainer, so it is attached and loaded. On a later resume while it
        // is still attached, nothing is reloaded.
        if(!TextUtils.isEmpty(tag)&&tag==TAG&&flContainer.findViewWithTag(TAG)==null){
            url = Config.getStr("homePage");

            //将webview从原父布局中移除
            ViewGroup webParent = (ViewGroup) webView.getParent();
            // The WebView may still sit in another tab's container, and addView would throw while
            // it has a parent.
            if(webParent!=null){
                Log.e("onResume:webParent",webParent.toString());
                webParent.removeView(webView);
            }

            flContainer.addView(webView);
            webView.loadUrl(url);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if(flContainer.findViewWithTag(TAG)!=null){
            // Detaching the WebView before the view tree goes away leaves it free for another tab
            // to attach.
            flContainer.removeView(webView);
        }
        super.onDestroy();
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs on both hide and show, so the activity's current WebView is reset to this tab's
        // WebView in either case.
        activity.setWebView(webView);
    }
}

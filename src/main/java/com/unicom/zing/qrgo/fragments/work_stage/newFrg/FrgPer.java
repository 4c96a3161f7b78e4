/*
 * Personal tab, run like FrgHomePage on a WebView tagged PER that the activity sets up. It loads
 * the per URL as soon as it gets the WebView, in onCreateView or in the onActivityCreated
 * fallback. On resume it only reattaches the WebView. It reloads the page once when the static
 * flag fNeedReload is set, then clears the flag. onStop detaches the WebView, so every resume
 * after a stop reattaches it.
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

public class FrgPer extends BaseWebviewFragment {

    protected ViewGroup frgView;
    protected ViewGroup flContainer;

    private static final String TAG = "PER";
    /**
     * Static, so one flag covers all FrgPer instances; any code can set it through setfNeedReload,
     * and one reload uses it up.
     */
    private static boolean fNeedReload;

    public static void setfNeedReload(boolean fNeedReload) {
       FrgPer.fNeedReload = fNeedReload;
    }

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
        if(webView!=null){
            webView.setLayoutParams(params);
            webView.setTag(TAG);
            url=Config.getStr("per");
            // The page loads as soon as the WebView is ready, before the fragment's view is shown.
            webView.loadUrl(url);
        }

        frgView = (ViewGroup) inflater.inflate(R.layout.activity_agxb_browser,container,false);
        flContainer = (ViewGroup) frgView.findViewById(R.id.webBrowser);
        if(flContainer instanceof SwipeRefreshLayout)
             initReloadListener((SwipeRefreshLayout) flContainer);
        RelativeLayout rlRead = (RelativeLayout) frgView.findViewById(R.id.headerView);
        frgView.removeView(rlRead);
        return frgView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs only if onCreateView ended without a WebView; it then tags and loads the one the
        // activity holds.
        if(webView==null){
            webView = activity.getWebView();
            if(webView!=null) {
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                webView.setLayoutParams(params);
                webView.setTag(TAG);
                url=Config.getStr("per");
                webView.loadUrl(url);
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        String tag = (String) webView.getTag();
        // The reference check matches only this class's PER constant. If the WebView is already in
        // flContainer, the whole block is skipped and a pending fNeedReload waits for the next
        // reattach.
        if(!TextUtils.isEmpty(tag)&&tag==TAG&&flContainer.findViewWithTag(TAG)==null){
            //将webview从原父布局中移除
            ViewGroup webParent = (ViewGroup) webView.getParent();
            // addView would throw if another container still held the WebView.
            if(webParent!=null){
                Log.e("onResume:webParent",webParent.toString());
                webParent.removeView(webView);
            }

            flContainer.addView(webView);

            //需要时刷新页面
            if(fNeedReload){
                webView.reload();
                fNeedReload = false;
            }
        }
    }

    @Override
    public void onStop() {
        // Detaching on stop makes the next onResume find no PER view in flContainer, so it
        // reattaches the WebView.
        if(flContainer.findViewWithTag(TAG)!=null) {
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
        // hidden为true， 显示为false,
        activity.setWebView(webView);
    }
}

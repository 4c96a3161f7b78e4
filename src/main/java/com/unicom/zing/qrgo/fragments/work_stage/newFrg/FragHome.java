package com.unicom.zing.qrgo.fragments.work_stage.newFrg;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.unicom.zing.qrgo.util.Config;

/**
 * Home tab on BaseWebFragment that always shows the Config URL stored under TAG_HOME. It loads
 * that URL on create, on resume and when shown. It reuses the static frgBox when one exists, so
 * the shared WebView is not added to a second box.
 */
public class FragHome extends BaseWebFragment  {

    private static final String TAG = "homePage";
    private String url ;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Filled once per instance and used by every later load in this class.
        url = Config.getStr(TAG_HOME);
        mWebView.loadUrl(url);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // When any BaseWebFragment has already inflated frgBox, that box already holds the
        // WebView, so it is returned as it is.
        return frgBox != null ? frgBox : super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
       // super.onResume has just loaded the pageTag URL, so this second load decides which page
       // stays on screen.
       mWebView.loadUrl(url);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(hidden){
            mWebView.loadUrl("about:blank");
        }else{
            // super.onHiddenChanged loads the pageTag URL first, and this call then replaces it
            // with the home URL.
            mWebView.loadUrl(url);
        }
    }

}

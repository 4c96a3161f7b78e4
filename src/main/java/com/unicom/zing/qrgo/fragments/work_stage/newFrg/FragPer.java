package com.unicom.zing.qrgo.fragments.work_stage.newFrg;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.unicom.zing.qrgo.util.Config;

/**
 * Personal tab on BaseWebFragment that loads the Config URL stored under TAG_PER on create and
 * whenever it is shown again. It shares the static frgBox with the other BaseWebFragment
 * subclasses.
 */
public class FragPer extends BaseWebFragment {

    private static final String TAG = "per";
    private  String url ;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = Config.getStr(TAG_PER);
        mWebView.loadUrl(url);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuses the shared box, which already contains the WebView, so the WebView is not added
        // twice.
        return frgBox != null ? frgBox : super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        // Loading on resume is left to BaseWebFragment, which uses pageTag rather than url.
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(hidden){
            mWebView.loadUrl("about:blank");
        }else{
            // This load runs after the one in super, so the personal URL is the page left showing.
            mWebView.loadUrl(url);
        }
    }

}

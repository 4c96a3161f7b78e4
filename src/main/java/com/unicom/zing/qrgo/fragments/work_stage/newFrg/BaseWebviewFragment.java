package com.unicom.zing.qrgo.fragments.work_stage.newFrg;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.unicom.zing.qrgo.fragments.work_stage.BaseWorkStageFragment;
import com.unicom.zing.qrgo.jsNative.activities.AGXBWebViewActivity;

/**
 * Base for the tab fragments that share one WebView through AGXBWebViewActivity. onCreate captures
 * the hosting activity and calls removeWeb on it. Subclasses fill webView and url themselves.
 * initReloadListener links pull-to-refresh to that WebView.
 */
public class BaseWebviewFragment extends BaseWorkStageFragment {


    protected AGXBWebViewActivity activity;
    protected  WebView webView;
        /**
         * Package-private; subclasses store the Config URL they load here.
         */
        String url ;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The cast throws ClassCastException if the fragment is attached to any other
            // activity.
            activity = (AGXBWebViewActivity) getActivity();
            activity.removeWeb();

        }

        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

    /**
     * webView must already be set when the user pulls, because onRefresh calls reload on it.
     */
    protected void initReloadListener(final SwipeRefreshLayout swipeRefreshLayout){
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                webView.reload();
                // The spinner is cleared right after reload is requested, not when the page
                // finishes loading.
                swipeRefreshLayout.setRefreshing(false);
            }
        });

    }

}

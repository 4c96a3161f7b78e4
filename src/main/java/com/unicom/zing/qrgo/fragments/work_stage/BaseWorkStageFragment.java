/*
 * Base for work-stage fragments. It offers small helpers (a local database handle, tips, a typed
 * view lookup) and re-checks the login session when the view is created and each time the fragment
 * is shown again. The check runs without a progress dialog. Its success handler does nothing; only
 * business failures act, by calling Logout.logout.
 */
package com.unicom.zing.qrgo.fragments.work_stage;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.unicom.zing.qrgo.jsNative.activities.AGXBWebViewActivity;
import com.unicom.zing.qrgo.util.ActivityUtil;
import com.unicom.zing.qrgo.util.Logout;
import com.unicom.zing.qrgo.web.BackendService;
import com.unicom.zing.qrgo.web.BackendServiceCallback;

import java.util.Map;

import net.tsz.afinal.FinalDb;

public class BaseWorkStageFragment extends Fragment{

	public BaseWorkStageFragment(){
	}

	protected FinalDb getLocalData(){
		return FinalDb.create(getActivity());
	}

	protected void showTip(String msg){
		ActivityUtil.showTip(getActivity(), msg);
	}

	public void update(){
	}
	/**
	 * The cast is unchecked, so the type the caller assigns to must match the view's real class,
	 * or a ClassCastException is thrown at the call site.
	 */
	protected final <T extends View> T getView(View parent, int viewId) {
		T view = (T) parent.findViewById(viewId);
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		checkLoginStatus();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Only becoming visible triggers a check; hiding does nothing.
		if(!hidden) checkLoginStatus();
	}

	protected void checkLoginStatus() {
		BackendService service = new BackendService(getActivity()).logTag(getClass().getSimpleName());
		service.showProgressDialog(false);
		service.callback(new BackendServiceCallback() {
			@Override
			protected void handleSuccess(Map<String, Object> map) {
			}
			
			@Override
			protected void onBizFailure(JSONObject json) {
				String rspCode = json.getString("rspCode");
				// "1003" logs out with false, and any other code except "0000" logs out with true.
				// "0000" leaves the session alone.
				if("1003".equals(rspCode)) {
					Logout.logout(false);
				} else if(!"0000".equals(rspCode)){
					Logout.logout(true);
				}
			}
		});
		Activity activity = getActivity();
		// The request is sent only when the host is an AGXBWebViewActivity, since the user-agent
		// string is read from its WebView; in any other host no check is made.
		if(activity instanceof AGXBWebViewActivity) {
			service.getWithUserAgent(
					"query-server/user/checkLogin",
					((AGXBWebViewActivity)activity).getWebView().getSettings().getUserAgentString());
		}
	}
}

/*
 * Bridges an afinal AJAX request to the backend's JSON reply format. backendServiceCaller must be
 * called before the request starts, because the service it stores decides the progress dialog, the
 * log tag and whether errors stay silent. onStart may show a dialog over the current activity, and
 * onSuccess and onFailure both dismiss it first through onFinish. A successful reply goes to the
 * subclass's handleSuccess. Business failures are routed by code to a toast, a logout dialog or a
 * forced upgrade screen, and transport failures lead to a network error toast.
 */
package com.unicom.zing.qrgo.web;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.services.upgrade.CheckForUpdatesService;
import com.unicom.zing.qrgo.services.upgrade.UpgradeDialogActivity;
import com.unicom.zing.qrgo.util.ActivityUtil;
import com.unicom.zing.qrgo.util.LogUtil;
import com.unicom.zing.qrgo.util.Logout;
import com.unicom.zing.qrgo.util.Util;
import com.unicom.zing.qrgo.widget.IOSStyleDialog;

import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

public abstract class BackendServiceCallback extends AjaxCallBack {
    /**
     * Holds this class's name until backendServiceCaller replaces it with the service's tag.
     */
    private String mLogTag = BackendServiceCallback.class.getSimpleName();
    private BackendService mService;
    private Activity mActivity;
    private Context mContext;
    private ProgressDialog mProgressDialog;

    /**
     * Returns this so the call can be chained where the callback is created.
     */
    public BackendServiceCallback backendServiceCaller(BackendService service, Context context) {
        mService = service;
        this.mLogTag = service.getLogTag();
        mContext = context;
        return this;
    }

    @Override
    public void onStart() {
        /** 是否要显示加载框 */
        if (mService.isShowProgressDialog()) {
            // A ProgressDialog needs an activity window, so no dialog is shown when no activity is
            // current.
            Activity currentActivity = ActivityUtil.getCurrentActivity();
            if (currentActivity != null) {
                mProgressDialog = new ProgressDialog(currentActivity);
                mProgressDialog.setMessage(mService.getProgressDialogContent());
                mProgressDialog.setCanceledOnTouchOutside(false);
                // The service decides whether back can close the dialog; touching outside it never
                // does.
                mProgressDialog.setCancelable(mService.isProgressDialogCancelable());
                mProgressDialog.show();
            }
        }
    }

    @Override
    public void onSuccess(Object o) {
        Util.i(mLogTag, "call service succeed");
        // The dialog is dismissed before parsing, so it closes whichever branch follows.
        onFinish();

        JSONObject response;
        try {
            response = JSON.parseObject(o.toString());
            if (response == null) {
                throw new IllegalStateException("empty response");
            }
        } catch (Exception e) {
            // A reply that is empty or not valid JSON is handled as business failure code "1",
            // which shows the description as a toast.
            JSONObject jObj = new JSONObject();
            jObj.put("code", "1");
            jObj.put("desc", "返回的数据有误");
            response = jObj;
        }

        // Success needs code to equal the string "0" or rspCode to equal "0000". For example,
        // {"code":"0"} and {"rspCode":"0000"} both reach handleSuccess, while
        // {"code":"1","desc":"x"} goes to onBizFailure after httpRequestComplete. A numeric 0 does
        // not equal "0".
        if(!("0".equals(response.get("code")) || "0000".equals(response.get("rspCode")))){
        	httpRequestComplete();
        	onBizFailure(response);
        } else {
            handleSuccess(response);
        }
    }

    /**
     * 继承下来的方法 若想自定义错误的弹出框，重写此方法
     */
    @Override
    public void onFailure(Throwable t, int errorNo, String strMsg) {
        Log.e(mLogTag, "call service failed: " + strMsg);
        onFinish();
        onNetworkFailure();
    }

    /** 业务失败时，在 onBizFailure 之前调用，子类可重写 */
    protected void httpRequestComplete() {

    };

    /** 弹框，提示用户信息错误，退出登录 */
    private void onUserInfoChanged() {
        Activity currentActivity = ActivityUtil.getCurrentActivity();
        if (currentActivity != null) {
            IOSStyleDialog.Builder builder = new IOSStyleDialog.Builder(currentActivity);
            builder.setMessage(R.string.user_info_changed);
            builder.setRightButton(R.string.i_know, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Logout.logout();
                }
            });
            builder.create().show();
        }
    }

    /**
     * 处理业务失败
     */
    protected void onBizFailure(JSONObject response) {
        String code = (String) response.get("code");
        String desc = (String) response.get("desc");
        // Codes other than "1" to "4" are ignored and show nothing.
        if ("1".equals(code)) {
            onCommonBizFailure(desc);
        } else if ("3".equals(code)) {
            onUserInfoChanged();
        } else if ("2".equals(code)) {
            onAuthenticationFailure();
        } else if("4".equals(code)){
        	onForceUpdate(response);
        }
    }
    private void onForceUpdate(JSONObject response){
    	try {
	    	// Any exception while building or starting the upgrade screen is caught and only
	    	// logged.
	    	Intent intent = new Intent(mContext, UpgradeDialogActivity.class);
	    	intent.putExtra(CheckForUpdatesService.ISFORCE_UPDATE, true);
	    	intent.putExtra("downloadUrl", (String)response.get("url"));
	    	intent.putExtra("versionContent", (String)response.get("desc"));
	    	intent.putExtra("versionId",(String)response.get("versionId"));
	    	mContext.startActivity(intent);
    	} catch (Exception e) {
    		LogUtil.e("强制升级弹出失败！");
    	}
    }
    /** 弹框，提示用户认证信息错误，退出登录 */
    protected void onAuthenticationFailure() {
        Activity currentActivity = ActivityUtil.getCurrentActivity();

        if (currentActivity != null) {
            IOSStyleDialog.Builder builder = new IOSStyleDialog.Builder(currentActivity);
            builder.setMessage(R.string.authentication_failure);
            builder.setRightButton(R.string.i_know, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Logout.logout();
                }
            });
            builder.create().show();
        }
    }

    /** 调用完成，总是隐藏加载框 */
    protected void onFinish() {
        dismissProgressDialog();
    }

    /**
     * 调用失败，如果不是安静的服务，提示用户网络错误
     */
    protected void onNetworkFailure() {
        // A silent service suppresses both this toast and the one in onCommonBizFailure.
        if (!mService.isSilence()) {
            Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * 调用成功，但是业务失败，如果不是安静的服务，提示用户业务错误
     */
    protected void onCommonBizFailure(String desc) {
        if (!mService.isSilence()) {
            Toast.makeText(mContext, desc, Toast.LENGTH_SHORT).show();
        }
    }

    /** 取消加载框 */
    public void dismissProgressDialog() {
        // Exceptions during dismissal are swallowed, and a dialog that was never created or is
        // already hidden is left alone.
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    /**
     * 调用成功，且业务无异常
     * 
     * @param resp
     *            json返回数据
     */
    protected abstract void handleSuccess(Map<String, Object> resp);
}

/*
 * A common activity base. On create, each subclass is recorded in ActivityUtil, registered on the
 * default EventBus and given a fixed status bar color, and on destroy the record and registration
 * are undone. Resume and pause are forwarded to MobclickAgent. It also offers URL builders around
 * the application's address prefixes, a back-button helper, a typed view lookup and keyboard
 * hiding.
 */
package com.unicom.zing.qrgo.activities;

import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.umeng.analytics.MobclickAgent;
import com.unicom.zing.qrgo.QRGApplication;
import com.unicom.zing.qrgo.eventBusMessage.FinishActivityMessage;
import com.unicom.zing.qrgo.util.ActivityUtil;
import com.unicom.zing.qrgo.util.SystemBarUtil;

import de.greenrobot.event.EventBus;

import java.io.File;

import net.tsz.afinal.FinalDb;

import org.apache.commons.lang3.StringUtils;

public class BaseActivity extends AppCompatActivity {
  protected final File resRoot = Environment.getExternalStorageDirectory();

  @SuppressWarnings("deprecation")
  protected FinalDb getLocalData() {
    // Returns FinalDb.create(this) on each call; this class stores no handle.
    return FinalDb.create(this);
  }

  protected QRGApplication application;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    application = (QRGApplication) getApplication();
    super.onCreate(savedInstanceState);
    ActivityUtil.add(this);
    EventBus.getDefault().register(this);
    SystemBarUtil.setStatusBar(this, "#1e96fa");
  }

  @Override
  protected void onResume() {
    super.onResume();
    MobclickAgent.onResume(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    MobclickAgent.onPause(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    ActivityUtil.remove(this);
    EventBus.getDefault().unregister(this);
  }

  public void showTip(String content) {
    ActivityUtil.showTip(content);
  }

  /**
   * Removes one trailing slash from the prefix and joins the action with a single slash. Prefix
   * "base/" with action "login" gives "base/login", action "/login" gives the same, and a null or
   * blank action returns just "base".
   */
  public static String buildCommonUrl(String action) {
    String prefix = StringUtils.removeEnd(QRGApplication.ADDRESS_PREFIX, "/");
    if (!StringUtils.isBlank(action)) {
      prefix += StringUtils.startsWith(action, "/") ? action : ("/" + action);
    }
    return prefix;
  }
  /**
   * The same joining rule, applied to PORTAL_PREFIX.
   */
  protected String buildPortalUrl(String action) {
    String prefix = StringUtils.removeEnd(QRGApplication.PORTAL_PREFIX, "/");
    if (!StringUtils.isBlank(action)) {
      prefix += StringUtils.startsWith(action, "/") ? action : ("/" + action);
    }
    return prefix;
  }

  protected void setBackButton(int viewId) {
    View btnBack = findViewById(viewId);
    btnBack.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
  }

  /**
   * EventBus calls this on the main thread for each posted FinishActivityMessage. Every registered
   * activity except the one carried in the message finishes itself.
   */
  public void onEventMainThread(FinishActivityMessage msg) {
    if (msg.getActivity() != this) {
      finish();
    }
  }

  /**
   * The cast is unchecked, so a wrong target type fails with ClassCastException at the place where
   * the result is assigned.
   */
  protected <T extends View> T getView(int id) {
    return (T) this.findViewById(id);
  }

  protected void hideKeybroad(View view) {
    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
  }
}

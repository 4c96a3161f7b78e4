/*
 * A screen for editing an order's remark. It opens with the previous remark taken from the intent,
 * sends the edited text to the backend, and on success returns the order id and new remark to the
 * caller as RESULT_OK. The back button returns RESULT_CANCELED with the intent unchanged.
 */
package com.unicom.zing.qrgo.activities.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.activities.BaseActivity;
import com.unicom.zing.qrgo.web.BackendService;
import com.unicom.zing.qrgo.web.BackendServiceCallback;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class OrderCommentActivity extends BaseActivity {
  private TextView mTitle, mBtnCommit;
  private ImageView mBtnBack;
  private EditText mCommentContent;
  private String mLastComment,mOrderId;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.aty_order_comment);
    // defaultString turns a missing extra into an empty string, so the setText and setSelection
    // calls in initViews never see null. The order id extra is kept as given, even if it is null.
    mLastComment = StringUtils.defaultString(this.getIntent().getStringExtra("comment"));
    mOrderId = this.getIntent().getStringExtra("id");
    init();
  }

  private void init() {
    initViews();
    initFunctions();
  }

  private void initFunctions() {
    mBtnBack.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        setResult(RESULT_CANCELED, getIntent());
        finish();
      }
    });
    mBtnCommit.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        submitComment();
      }
    });
  }

  private void initViews() {
    mTitle = (TextView) findViewById(R.id.txt_title);
    mBtnCommit = (TextView) findViewById(R.id.btn_right);
    mBtnBack = (ImageView) findViewById(R.id.btn_left);
    mCommentContent = (EditText)findViewById(R.id.text_comment_content);
    mTitle.setText("备 注");
    mBtnCommit.setText("确定");
    mCommentContent.setText(mLastComment);
    // Places the cursor after the existing text, so typing continues at its end.
    mCommentContent.setSelection(mLastComment.length());
  }
  private void submitComment(){
    // Final so that the success callback returns exactly the text that was submitted.
    final String comment = mCommentContent.getText().toString();
    BackendService service = new BackendService(this);
    HashMap<String, String> parameters = new HashMap<>();
    parameters.put("orderId", mOrderId);
    parameters.put("remark", comment);
    // Parameters and callback must be set before get starts the request. On success the result
    // goes back on the launching intent itself, with its id and comment extras overwritten.
    service.parameters(parameters).callback(new BackendServiceCallback() {
      @Override
      protected void handleSuccess(Map<String, Object> response) {
        OrderCommentActivity.this.showTip("备注已修改");
        Intent intent = OrderCommentActivity.this.getIntent();
        intent.putExtra("id",mOrderId);
        intent.putExtra("comment",comment);
        OrderCommentActivity.this.setResult(RESULT_OK, intent);
        OrderCommentActivity.this.finish();
      }
      @Override
      public void onFailure(Throwable t, int errorNo, String strMsg) {
        super.onFailure(t, errorNo, strMsg);
        OrderCommentActivity.this.showTip("提交备注失败");
      }
    });
    service.get("xmas-stats/reserve/saveRemark");
  }
}

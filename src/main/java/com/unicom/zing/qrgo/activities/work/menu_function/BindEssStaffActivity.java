/*
 * Lets the user see which ESS staff id is bound to them, check a new id against the backend and
 * then bind it. On creation, recoverBindStaff posts to xmas-user/ess/binded and fills the
 * current-binding row. Pressing Enter or the validate button runs validateEssStaff, which posts to
 * xmas-user/ess/validate; on success it shows the returned staff details and records
 * validatedEssStaffId. The submit button gets a click listener only after setValidateState(true),
 * and submitBinding then posts the recorded id to xmas-user/ess/bind. validateLock stops a new
 * validation from starting while a validation or a submission request is in flight.
 */
package com.unicom.zing.qrgo.activities.work.menu_function;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.activities.BaseActivity;
import com.unicom.zing.qrgo.web.BackendService;
import com.unicom.zing.qrgo.web.BackendServiceCallback;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 绑定开户工号
 */
public class BindEssStaffActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView title;
    private TextView textViewCurrentBindStaff;
    private TextView textViewRespStaffName;
    private TextView textViewRespStaffTel;
    private TextView textViewRespDepartCode;
    private TextView textViewRespDepartName;

    /**
     * Rows that wrap the text views above. Their visibility, not their text, decides which details
     * the user sees.
     */
    private LinearLayout currentBindStaffLine;
    private LinearLayout respStaffNameLine;
    private LinearLayout respStaffTelLine;
    private LinearLayout respDepartCodeLine;
    private LinearLayout respDepartNameLine;

    /**
     * One message line shared by lookup, validation and input errors. setValidateMessage hides it
     * whenever its text is blank.
     */
    private TextView validateTip;
    private EditText inputEssStaffCode;
    private Button btnValidate;
    private Button btnSubmit;
    private ProgressBar progress;

    //标记校验是否成功
    private boolean validateState = false;

    //标记开户工号校验是否在进行中
    private boolean validateLock = false;

    //被验证过的员工工号
    private String validatedEssStaffId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_bind_ess_staff);
        // findViews must run before initViews and initData, because both of them read the view
        // fields that findViews assigns.
        init();
    }


    private void init() {

        findViews();
        initViews();
        initData();

    }


    private void initData() {
        // Starts unlocked and unvalidated. This attaches the validate button's listener and leaves
        // the submit button gray with no listener, before the lookup of any existing binding
        // begins.
        setValidateLock(false);
        setValidateState(false);
        recoverBindStaff();
    }


    private void initViews() {
        title.setText("绑定开户工号");
        backButton.setOnClickListener(this);
        resetEssStaffInfo();

        // Every detail row starts hidden. The lookup's onFinish reveals the four response rows,
        // and the current-binding row appears only if the lookup returns an operatorId.
        currentBindStaffLine.setVisibility(View.GONE);
        respStaffNameLine.setVisibility(View.GONE);
        respStaffTelLine.setVisibility(View.GONE);
        respDepartCodeLine.setVisibility(View.GONE);
        respDepartNameLine.setVisibility(View.GONE);

        progress.setVisibility(View.GONE);

        inputEssStaffCode.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only the ACTION_DOWN of Enter triggers validation, so one key press sends one
                // request rather than one for down and one for up. Returning false lets the
                // EditText still handle the key itself.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    validateEssStaff();
                }

                return false;
            }
        });
    }


    /**
     * 查询已经被绑定的Ess员工工号及相关信息
     */
    private void recoverBindStaff() {

        // Posts an empty parameter map. The reply's staffInfo map supplies operatorId and
        // staffName for the existing binding, and the in-layout progress bar is used in place of a
        // dialog.
        new BackendService(this)
          .parameters(new HashMap<String, String>())
          .showProgressDialog(false)
          .logTag(getClass().getSimpleName())
          .callback(new BackendServiceCallback() {

              @Override
              public void onStart() {
                  progress.setVisibility(View.VISIBLE);
                  super.onStart();
              }

              @Override
              protected void onFinish() {
                  super.onFinish();
                  progress.setVisibility(View.GONE);
                  // The response rows are shown whatever the outcome. They stay empty until a
                  // validation fills them, because initViews cleared them.
                  respStaffNameLine.setVisibility(View.VISIBLE);
                  respStaffTelLine.setVisibility(View.VISIBLE);
                  respDepartCodeLine.setVisibility(View.VISIBLE);
                  respDepartNameLine.setVisibility(View.VISIBLE);
              }

              @Override
              protected void handleSuccess(Map<String, Object> response) {

                  Map<String, String> essStaffInfo = (Map<String, String>)response.get("staffInfo");

                  String currentBindId = essStaffInfo.get("operatorId");

                  // A blank operatorId means nothing is bound yet. Example: staffName "A" and
                  // operatorId "123" are displayed as A（123） with full-width brackets.
                  if (StringUtils.isBlank(currentBindId)) {
                      currentBindStaffLine.setVisibility(View.GONE);
                  } else {
                      String currentBindDisplay = essStaffInfo.get("staffName") + "（" + currentBindId + "）";
                      textViewCurrentBindStaff.setText(currentBindDisplay);
                      currentBindStaffLine.setVisibility(View.VISIBLE);
                  }

              }

              @Override
              protected void onBizFailure(JSONObject response) {
                  super.onBizFailure(response);
                  // The server's desc text goes to the shared tip line rather than to a toast.
                  setValidateMessage((String)response.get("desc"));
                  currentBindStaffLine.setVisibility(View.GONE);
              }

              @Override
              protected void onNetworkFailure() {
                  // Hides the progress bar here as well and explains on the tip line that the
                  // earlier binding could not be fetched.
                  progress.setVisibility(View.GONE);
                  setValidateMessage("网络不给力，没有找到原来绑定的ESS工号");
              }
          })
          .post("xmas-user/ess/binded");

    }



    private void findViews() {

        backButton = (ImageView) findViewById(R.id.btn_back);
        title = (TextView)findViewById(R.id.txt_title);

        textViewCurrentBindStaff = (TextView)findViewById(R.id.current_bind_staff_id);
        textViewRespStaffName = (TextView)findViewById(R.id.resp_staff_name);
        textViewRespStaffTel = (TextView)findViewById(R.id.resp_staff_tel);
        textViewRespDepartCode = (TextView)findViewById(R.id.resp_depart_code);
        textViewRespDepartName = (TextView)findViewById(R.id.resp_depart_name);

        currentBindStaffLine = (LinearLayout)findViewById(R.id.current_bind_staff_id_line);
        respStaffNameLine = (LinearLayout)findViewById(R.id.resp_staff_name_line);
        respStaffTelLine = (LinearLayout)findViewById(R.id.resp_staff_tel_line);
        respDepartCodeLine = (LinearLayout)findViewById(R.id.resp_depart_code_line);
        respDepartNameLine = (LinearLayout)findViewById(R.id.resp_depart_name_line);

        validateTip = (TextView)findViewById(R.id.validate_tip);
        inputEssStaffCode = (EditText)findViewById(R.id.req_ess_staff_code);
        btnValidate = (Button)findViewById(R.id.btn_validate);
        btnSubmit = (Button)findViewById(R.id.btn_submit);
        progress = (ProgressBar)findViewById(R.id.progress);
    }


    /**
     * Back, validate and submit all share this listener. The validate and submit buttons reach it
     * only while setValidateLock and setValidateState have attached it.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == backButton.getId()) {
            finish();
        } else if (id == btnValidate.getId()) {
            validateEssStaff();
        } else if (id == btnSubmit.getId()) {
            submitBinding();
        }
    }


    private void validateEssStaff() {

        // Ignored while a validation or submission holds the lock. This check is what guards the
        // Enter-key path, which the detached button listener cannot stop.
        if (!validateLock) {

            hideKeyboard();

            final String reqEssStaffId = inputEssStaffCode.getText().toString().trim();

            // Blank or whitespace-only input sends no request. It clears the earlier details and
            // the recorded id instead.
            if (StringUtils.isBlank(reqEssStaffId)) {
                setValidateMessage("请输入员工工号");
                resetEssStaffInfo();
            } else {
                // Clears any earlier message before the new request.
                setValidateMessage("");

                Map<String, String> parameters = new HashMap<>();
                parameters.put("operatorId", reqEssStaffId);

                new BackendService(BindEssStaffActivity.this)
                  .parameters(parameters)
                  .showProgressDialog(false)
                  .logTag(getClass().getSimpleName())
                  .callback(new BackendServiceCallback() {
                      @Override
                      public void onStart() {
                          super.onStart();
                          progress.setVisibility(View.VISIBLE);
                          // Takes the lock and withdraws the submit button before the request
                          // runs, so nothing can be submitted until this validation succeeds.
                          setValidateLock(true);
                          setValidateState(false);
                      }

                      @Override
                      protected void onFinish() {
                          super.onFinish();
                          progress.setVisibility(View.GONE);
                          setValidateLock(false);
                      }

                      @Override
                      protected void handleSuccess(Map<String, Object> response) {
                          Map<String, String> essStaffInfo = (Map<String, String>)response.get("staffInfo");

                          // The details and validatedEssStaffId are set first, and only then is
                          // submit enabled, so submitBinding never sees the enabled state without
                          // an id.
                          confirmEssStaffId(essStaffInfo);
                          setValidateState(true);
                      }

                      @Override
                      protected void onBizFailure(JSONObject response) {
                          super.onBizFailure(response);
                          // A rejected id clears the previous lookup's details and id, so a later
                          // submit cannot send the old value.
                          resetEssStaffInfo();
                          setValidateMessage((String)response.get("desc"));
                          setValidateState(false);
                      }

                      @Override
                      protected void onNetworkFailure() {
                          // Releases the lock and hides the progress bar here too, so the user can
                          // retry straight away.
                          super.onNetworkFailure();
                          progress.setVisibility(View.GONE);
                          setValidateMessage("校验失败，请稍候再试");
                          setValidateLock(false);
                          setValidateState(false);
                      }
                  })
                  .post("xmas-user/ess/validate");

            }
        }
    }


    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS hides the soft keyboard unless the user explicitly forced it open.
        imm.hideSoftInputFromWindow(inputEssStaffCode.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }


    /**
     * Clears the displayed details and the recorded id. It does not touch validateState or the
     * submit button.
     */
    private void resetEssStaffInfo() {
        textViewRespStaffName.setText("");
        textViewRespStaffTel.setText("");
        textViewRespDepartCode.setText("");
        textViewRespDepartName.setText("");
        validatedEssStaffId = null;
    }


    private void confirmEssStaffId(Map<String, String> essStaffInfo) {
        // 员工姓名
        textViewRespStaffName.setText(StringUtils.defaultString(essStaffInfo.get("staffName")));

        // 员工号码
        textViewRespStaffTel.setText(StringUtils.defaultString(essStaffInfo.get("staffNumber")));

        // 部门编码
        textViewRespDepartCode.setText(StringUtils.defaultString(essStaffInfo.get("departId")));

        // 部门名称
        textViewRespDepartName.setText(StringUtils.defaultString(essStaffInfo.get("departName")));

        // The operatorId returned by the server, not the typed text, is what submitBinding later
        // sends.
        validatedEssStaffId = essStaffInfo.get("operatorId");

    }


    private void setValidateState(boolean state) {
        // The submit button is enabled by attaching this activity as its listener and disabled by
        // removing it. The drawable shows which state it is in.
        validateState = state;

        if (state) {
            btnSubmit.setOnClickListener(this);
            btnSubmit.setBackgroundResource(R.drawable.btn_login_change);
        } else {
            btnSubmit.setOnClickListener(null);
            btnSubmit.setBackgroundResource(R.drawable.bg_light_gray_rounded_corners);
        }
    }


    private void setValidateLock(boolean state) {
        validateLock = state;

        if (state) {
            // Detaching the listener turns taps on the validate button into no-ops while locked.
            // Enter-key presses rely on the validateLock check instead.
            btnValidate.setOnClickListener(null);
        } else {
            btnValidate.setOnClickListener(this);
        }

    }


    /**
     * Locks validation during submission. The lock is released on a business or network failure, so
     * the validate button works again afterwards.
     */
    private void submitBinding() {

        // Checked again here, even though the submit button's listener exists only after a
        // successful validation.
        if (!validateState) {
            setValidateMessage("请先验证ESS工号");
        } else {
            setValidateMessage("");

            Map<String, String> parameters = new HashMap<>();
            // Sends the id recorded by the last successful validation, not the field's current
            // text, so edits made after validating do not change what gets bound.
            parameters.put("operatorId", validatedEssStaffId);

            new BackendService(BindEssStaffActivity.this)
              .parameters(parameters)
              .showProgressDialog(false)
              .logTag(getClass().getSimpleName())
              .callback(new BackendServiceCallback() {
                  @Override
                  public void onStart() {
                      // Takes the lock so no validation can start during the submission. A
                      // successful bind closes the screen without releasing it.
                      setValidateLock(true);
                      super.onStart();
                  }

                  @Override
                  protected void handleSuccess(Map<String, Object> response) {
                      showTip("绑定成功");
                      finish();
                  }

                  @Override
                  protected void onBizFailure(JSONObject response) {
                      setValidateLock(false);
                      // The server's desc text is appended to a toast, not written to the tip line
                      // as validation errors are.
                      showTip("绑定失败，" + response.get("desc"));
                  }

                  @Override
                  protected void onNetworkFailure() {
                      setValidateLock(false);
                      showTip("提交绑定失败，请稍后再试");
                  }
              })
              .post("xmas-user/ess/bind");
        }
    }


    private void setValidateMessage(String message) {
        validateTip.setText(message);

        // Blank or null text hides the tip line entirely, so it takes up no space when there is
        // nothing to say.
        if (StringUtils.isBlank(message)) {
            validateTip.setVisibility(View.GONE);
        } else {
            validateTip.setVisibility(View.VISIBLE);
        }
    }

}

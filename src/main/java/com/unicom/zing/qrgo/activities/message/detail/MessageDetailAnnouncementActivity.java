/*
 * Shows an announcement message with an optional attachment, which the user can download or
 * forward by email. onCreate fills the page from the parsed Announcement. Tapping the attachment
 * opens a bottom menu: the first item queues a DownloadManager download and the second forwards
 * the attachment to the user's stored email. With no stored email, a dialog asks for an address;
 * the backend first updates the profile email, then the address is saved locally and the
 * attachment is forwarded. The popup menu and the email dialog are built on first use and reused
 * after that.
 */
package com.unicom.zing.qrgo.activities.message.detail;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.adapter.menus.PopUpMenusAdapter;
import com.unicom.zing.qrgo.entities.message.Announcement;
import com.unicom.zing.qrgo.entities.message.MessageDetail;
import com.unicom.zing.qrgo.util.LogUtil;
import com.unicom.zing.qrgo.util.UserDataWriter;
import com.unicom.zing.qrgo.util.Util;
import com.unicom.zing.qrgo.web.BackendService;
import com.unicom.zing.qrgo.web.BackendServiceCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class MessageDetailAnnouncementActivity extends MessageDetailActivity {
    /**
     * Icon for each attachment category. getAttachDrawableId only ever looks up these five keys,
     * so its lookup never returns null.
     */
    private static final Map<String, Integer> ATTACH_ICO_MAP = new HashMap<>();
    /**
     * Menu labels in display order. createMenusAdapter maps position 0 to download and position 1
     * to the email forward, so reordering this list changes which action each item runs.
     */
    private static final List<String> MENUS = new ArrayList<>();
    static {
        ATTACH_ICO_MAP.put("ppt", R.drawable.ico_file_ppt);
        ATTACH_ICO_MAP.put("pdf", R.drawable.ico_file_pdf);
        ATTACH_ICO_MAP.put("doc", R.drawable.ico_file_word);
        ATTACH_ICO_MAP.put("xls", R.drawable.ico_file_excel);
        ATTACH_ICO_MAP.put("file", R.drawable.ico_file_file);
        MENUS.add("下  载");
        MENUS.add("转存至邮箱");
    }

    private TextView mAnnouncementTitle;
    private TextView mAnnouncementContent;
    private View mAttachArea;
    private ImageView mAttachIcon;
    private TextView mAttachName;
    private PopUpMenusAdapter mMenusAdapter;
    /**
     * Built lazily by showSaveAttachMenus and reused afterwards. Each menu action dismisses it
     * before running.
     */
    private PopupWindow mAttachSaveMenus;
    private View messageBody;
    /**
     * Built lazily by showEmailSetting. The input, button and hint fields below are assigned only
     * there, so they stay null until the dialog is first requested.
     */
    private Dialog mEmailSettingDialog;
    private EditText mEmailInput;
    private Button mBtnEmailConfirm;
    private Button mBtnEmailCancel;
    private TextView mEmailHint;
    private DownloadManager mDownloadManager;
    /**
     * Same object as mMessageDetail, cast once in onCreate.
     */
    private Announcement mDetailData;

    @Override
    protected MessageDetail parseInputData(Map originData) {
        Announcement detailBean = new Announcement();
        detailBean.parseInputData(originData);
        return detailBean;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.aty_message_detail_announcement;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast holds because parseInputData in this class always returns an Announcement. It
        // must come after super.onCreate, which assigns mMessageDetail.
        mDetailData = (Announcement) mMessageDetail;
        // init looks up the views first, because setting the listeners and filling the page both
        // use the view fields.
        init();
        ((TextView)findViewById(R.id.txt_title)).setText("公告");
    }

    private void init() {
        findViews();
        initFunctions();
        fillPageDisplay();
    }

    private void fillPageDisplay() {
        mAnnouncementTitle.setText(mDetailData.getTitle());
        mAnnouncementContent.setText(mDetailData.getContent());
        // A blank attachment name hides the whole attachment block. initFunctions tests the same
        // condition, so no click listener is attached in that case.
        if (StringUtils.isBlank(mDetailData.getAttachName())) {
            mAttachArea.setVisibility(View.GONE);
        } else {
            mAttachIcon.setImageDrawable(getResources().getDrawable(getAttachDrawableId(mDetailData.getAttachName())));
            // The label is the name followed by the size in parentheses; for example, "plan.pdf"
            // with size "12K" gives "plan.pdf(12K)".
            mAttachName.setText(mDetailData.getAttachName() + "(" + mDetailData.getAttachSize() + ")");
        }
    }

    /**
     * Picks an icon by file extension, and the match is case-sensitive. "report.docx" maps to
     * "doc" and the Word icon, while "REPORT.PDF" or "notes.txt" fall back to the generic "file"
     * icon.
     */
    private int getAttachDrawableId(String attachName) {
        String attachIcoType = "file";
        if (StringUtils.endsWith(attachName, ".ppt") || StringUtils.endsWith(attachName, ".pptx")) {
            attachIcoType = "ppt";
        } else if (StringUtils.endsWith(attachName, ".pdf")) {
            attachIcoType = "pdf";
        } else if (StringUtils.endsWith(attachName, ".doc") || StringUtils.endsWith(attachName, ".docx")) {
            attachIcoType = "doc";
        } else if (StringUtils.endsWith(attachName, ".xls") || StringUtils.endsWith(attachName, ".xlsx")) {
            attachIcoType = "xls";
        }
        return ATTACH_ICO_MAP.get(attachIcoType);
    }

    private void initFunctions() {
        setBackButton(R.id.btn_back);
        if (! StringUtils.isBlank(mDetailData.getAttachName())) {
            mAttachArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSaveAttachMenus();
                }
            });
        }
    }

    private void showSaveAttachMenus() {
        // The first call builds the popup; later calls reuse it and only show it again.
        if (mAttachSaveMenus == null) {
            ViewGroup menuView = (ViewGroup) getLayoutInflater().inflate(R.layout.menus_bottom_pop_up, null);
            // The last argument makes the popup focusable, so it receives touches until it is
            // dismissed.
            mAttachSaveMenus = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            ListView menus = (ListView) menuView.findViewById(R.id.menu_items);
            View wholeMenuBlock = menuView.findViewById(R.id.block_pop_up_menus);
            // Tapping the surrounding menu block dismisses the popup, and so does the cancel
            // button set up below.
            wholeMenuBlock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAttachSaveMenus.dismiss();
                }
            });
            createMenusAdapter();
            menus.setAdapter(mMenusAdapter);
            mAttachSaveMenus.setAnimationStyle(R.style.animation_pop_up);
            mAttachSaveMenus.setTouchable(true);
            View btnCancel = menuView.findViewById(R.id.btn_cancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAttachSaveMenus.dismiss();
                }
            });
        }
        // The popup is anchored to the announcement body and shown at the bottom of the screen
        // with no offset.
        mAttachSaveMenus.showAtLocation(messageBody, Gravity.BOTTOM, 0, 0);
    }

    private void createMenusAdapter() {
        mMenusAdapter = new PopUpMenusAdapter(this, MENUS);
        mMenusAdapter.setPopupMenusOnclickRecall(new PopUpMenusAdapter.PopupMenusOnclickRecall() {
            @Override
            public void onclick(int position) {
                // Each action dismisses the popup before the download or email path runs.
                // Positions other than 0 and 1 do nothing.
                if (position == 0) {
                    mAttachSaveMenus.dismiss();
                    downloadAttach();
                } else if (position == 1) {
                    mAttachSaveMenus.dismiss();
                    tryToSendToMailBox();
                }
            }
        });
    }

    private void tryToSendToMailBox() {
        // Uses the email already held in the application's user info. Only a blank value leads to
        // the dialog that asks for an address.
        String email = application.getUserInfo().get("email");
        if (StringUtils.isNotBlank(email)) {
            sendAttach(email);
        } else {
            showEmailSetting();
        }
    }

    private void showEmailSetting() {
        // On the first call the dialog is shown while it is being built, so the isShowing check
        // below is skipped that time. Later calls reset the hint text and colour and reopen the
        // dialog.
        if (mEmailSettingDialog == null) {
            // inflate with a root returns that root, so emailSettingView is this container holding
            // the dialog layout. It later becomes the dialog window's content.
            RelativeLayout dummyBox =(RelativeLayout) getLayoutInflater().inflate(R.layout.item_empty_box, null);
            View emailSettingView = getLayoutInflater().inflate(R.layout.dialog_email_setting, dummyBox);
            mEmailInput = (EditText) emailSettingView.findViewById(R.id.txt_email);
            mBtnEmailConfirm = (Button) emailSettingView.findViewById(R.id.btn_email_confirm);
            mBtnEmailCancel = (Button) emailSettingView.findViewById(R.id.btn_email_cancel);
            mEmailHint = (TextView) emailSettingView.findViewById(R.id.txt_email_hint);
            mBtnEmailCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel clears the typed address so a reopened dialog starts empty.
                    mEmailInput.setText("");
                    mEmailSettingDialog.dismiss();
                }
            });
            mBtnEmailConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tryToSaveEmailAndSendAttach();
                }
            });
            mEmailSettingDialog = new Dialog(this);
            mEmailSettingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mEmailSettingDialog.show();
            Window window = mEmailSettingDialog.getWindow();
            window.setContentView(emailSettingView);
        }
        if (! mEmailSettingDialog.isShowing()) {
            mEmailHint.setText("邮箱地址务必要保证正确啊，要不然我们就要失联啦");
            mEmailHint.setTextColor(getResources().getColor(R.color.text_email_reset_remind));
            mEmailSettingDialog.show();
        }
    }

    private void tryToSaveEmailAndSendAttach() {
        // There are three outcomes. A blank field shows a tip, a malformed address switches the
        // hint to an error text and colour, and only a valid address goes on to the backend.
        if (StringUtils.isBlank(mEmailInput.getText())) {
            showTip("请输入邮箱地址");
        } else if (! validateEmail()) {
            mEmailHint.setText("邮箱格式错误");
            mEmailHint.setTextColor(getResources().getColor(R.color.text_email_is_wrong));
        } else {
            saveEmailAndSendAttach();
        }
    }

    private boolean validateEmail() {
        String emailRegex = "^.+@.+\\..+$";
        return Util.match(emailRegex, mEmailInput.getText());
    }

    private void sendAttach(final String emailAddress) {
        // The forward request carries the message id and the target address. Both the success and
        // the failure callbacks only show a tip.
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("msgId", mDetailData.getId());
        parameters.put("email", emailAddress);
        BackendService service = new BackendService(this).logTag(getClass().getSimpleName());
        service.parameters(parameters).callback(new BackendServiceCallback() {
            @Override
            protected void handleSuccess(Map<String, Object> resultData) {
                showTip("发送成功");
            }
            @Override
            protected void onCommonBizFailure(String description) {
                showTip("发送附件失败，请稍后重试");
            }
        });
        service.post("xmas-notify/message/attach/forward");
    }

    private void downloadAttach() {
        // Only a null URL is rejected here. The file is saved in the public Downloads folder under
        // the attachment name.
        String updateUrl = mDetailData.getAttachUrl();
        if (updateUrl != null) {
            // The system DownloadManager is fetched on the first download and kept in the field.
            if (mDownloadManager == null) {
                mDownloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            }
            Uri resource = Uri.parse(updateUrl);
            LogUtil.i("download attach:" + resource);
            DownloadManager.Request request = new DownloadManager.Request(resource);
            // Allows mobile data and Wi-Fi, including roaming, and keeps a notification visible
            // while the download runs and after it completes.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
            request.setAllowedOverRoaming(true);
            request.setShowRunningNotification(true);
            request.setVisibleInDownloadsUi(true);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setTitle("码上购助手");
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, mDetailData.getAttachName());
            mDownloadManager.enqueue(request);
        } else {
            showTip("找不到附件链接，请转存邮箱");
        }
    }

    private void findViews() {
        mAnnouncementTitle = (TextView) findViewById(R.id.txt_announcement_title);
        mAnnouncementContent = (TextView) findViewById(R.id.txt_announcement_content);
        mAttachIcon = (ImageView) findViewById(R.id.ico_attach_file);
        mAttachName = (TextView) findViewById(R.id.txt_attach_name);
        mAttachArea = findViewById(R.id.block_attach);
        messageBody = findViewById(R.id.body_announcement);
    }

    private void saveEmailAndSendAttach() {
        // Captured as final so the callback sends to the exact address that was submitted, even if
        // the field changes in the meantime.
        final String inputEmail = mEmailInput.getText().toString();
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("email", inputEmail);
        BackendService service = new BackendService(this).logTag(getClass().getSimpleName());
        service.parameters(parameters).callback(new BackendServiceCallback() {
            @Override
            protected void handleSuccess(Map<String, Object> resultData) {
                // The address is saved locally and the attachment forwarded only after the backend
                // accepts the new profile email. The forward is a second request made through
                // sendAttach.
                saveEmail(inputEmail);
                sendAttach(inputEmail);
            }
            @Override
            protected void onCommonBizFailure(String description) {
                showTip("绑定邮箱失败，请重试");
            }

            @Override
            protected void onFinish() {
                super.onFinish();
                if (mEmailSettingDialog != null) {
                    mEmailSettingDialog.dismiss();
                }
            }
        });
        service.post("xmas-user/profile/updateEmail");
    }

    private void saveEmail(String inputEmail) {
        UserDataWriter.email(this, inputEmail);
    }
}

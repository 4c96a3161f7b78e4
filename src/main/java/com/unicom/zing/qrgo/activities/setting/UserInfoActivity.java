/*
 * Shows the signed-in user's profile and lets the user change the avatar and the wx binding. Text
 * fields are filled from the "userInfo" and "userLogin" shared maps in onCreate and again in
 * onRestart, while backend callbacks later fill the group name and the binding label. The avatar
 * flow runs showMenuDialog, then takePhoto or getLocalImg, which may first ask for a permission
 * and resume from onRequestPermissionsResult. Next comes onActivityResult, which hands a temp file
 * to the system crop activity; when the crop returns, the bitmap is scaled to 200x200,
 * JPEG-compressed under 20 KB, uploaded as Base64 and, on success, written to
 * QRCodeGo2/HeadImage.jpg. That file is the state read back by updateHeadIconDisplay and the
 * full-screen preview.
 */
package com.unicom.zing.qrgo.activities.setting;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unicom.msgo.wxapi.WXReceiver;
import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.activities.BaseActivity;
import com.unicom.zing.qrgo.activities.activity.TestActivity;
import com.unicom.zing.qrgo.jsNative.activities.AGXBWebViewActivity;
import com.unicom.zing.qrgo.util.Config;
import com.unicom.zing.qrgo.util.ImageUtil;
import com.unicom.zing.qrgo.util.LogUtil;
import com.unicom.zing.qrgo.util.Util;
import com.unicom.zing.qrgo.util.WebUtil;
import com.unicom.zing.qrgo.web.BackendService;
import com.unicom.zing.qrgo.web.BackendServiceCallback;
import com.unicom.zing.qrgo.widget.IOSStyleDialog;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes for startActivityForResult, matched by the switch in onActivityResult: 0 is
     * the camera capture, 1 the gallery pick and 2 the crop result.
     */
    public static final int CAMERA_REQUEST_CODE = 0;

    public static final int IMAGE_REQUEST_CODE = 1;

    public static final int RESULT_REQUEST_CODE = 2;

    /**
     * Passed as outputX and outputY to the crop intent; the bitmap that comes back is still
     * resized by zoomImage.
     */
    public final static int AVATAR_CROP = 200; // 设定头像上传大小

    /**
     * 头像文件大小限制在20K以内
     */
    private static final int AVATAR_FILE_SZE_LIMIT = 20 * 1024;

    // 头像分辨率大小限制
    private static final int AVATAR_RESOLUTION_SIZE_LIMIT = 200;

    // 拍照申请权限code
    private static final int TAKE_PHOTO_REQUEST = 1;
    // 去相册选择申请权限code
    private static final int CHOOSE_LOCAL_IMG_REQUEST = 2;

    private View topView;
    private ImageView btnLeft;
    private TextView btnRight;
    private TextView title;
    private TextView userName, userId, email, telNum;
    private RelativeLayout yingyeting;
    private TextView businessShop, workingArea, nickName, perGroupName;
    private RelativeLayout qrLay;
    private RelativeLayout rlalipay;
    private RelativeLayout qrLayWzF;
    private RelativeLayout headIcoChangeLayout;
    private RelativeLayout resetEmail;
    private ImageView headIcon, groupNameArrow;
    /**
     * Reloaded by setInfo, so it holds the latest shared "userInfo" map; a successful avatar
     * upload puts avatorUrl into this map.
     */
    private Map<String, String> userInfo;
    private RelativeLayout nickNameLay;
    /**
     * Read once in onCreate; goQRDetail opens the detail screen only when it is non-null.
     */
    private String qrImageUrl;
    /**
     * Set by updateHeadIconDisplay from whether HeadImage.jpg exists, and reset to true by
     * setHeadIconToDefault.
     */
    private boolean isDefaultHeadIcon = true;
    /**
     * Built lazily on the first showMenuDialog call and reused afterwards; each of its buttons
     * dismisses it through onClick.
     */
    private PopupWindow mAvatarOperatorPopup;

    private Button btnTakePic, btnGetFromLocal, cancel;

    private RelativeLayout dismiss;
    /**
     * Full-screen preview of the avatar, created anew by each showIconHeadOnPopup call and set
     * back to null by dismissAvatarHDPopup.
     */
    private PopupWindow mAvatarHDPopup;
    /**
     * Created while the activity is constructed on the main thread, so the runnables posted from
     * updateHeadIconDisplay run on the main looper.
     */
    private Handler mHandler = new Handler();

    private String mWozhifuQianBao;
    private String mWozhifubaoName;
    private String mWeixinNickName;
    /**
     * Filled by initWeixinInfo from the backend and by bangding's listener, and cleared after a
     * successful unbind; its null-ness decides what a tap on lay_my_qrcode does.
     */
    private String mWeixinOpenId;
    private TextView mWeixinNameView;
    private TextView mWozhifuNameView;
    private RelativeLayout quxiaobangding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_user_info);
        // Loaded before findViews and init, because init calls showPreGroupName, which reads
        // groupId and perGroupName from this map.
        userInfo = application.getSharedInfo("userInfo");
        qrImageUrl = userInfo.get("qrImageUrl");
        // Must run before init, because init dereferences every view field that findViews assigns.
        findViews();
        init();
    }

    // 页面元素
    private TextView txt_woking_shop;

    /**
     * Binds the view fields to ids in aty_user_info; a missing id leaves its field null and init
     * would then throw.
     */
    private void findViews() {
        topView = findViewById(R.id.include);
        btnLeft = (ImageView) findViewById(R.id.btn_left);
        btnRight = (TextView) findViewById(R.id.btn_right);
        title = (TextView) findViewById(R.id.txt_title);

        userName = (TextView) findViewById(R.id.txt_set_username);
        userId = (TextView) findViewById(R.id.txt_work_num);
        telNum = (TextView) findViewById(R.id.txt_phone_number);
        businessShop = (TextView) findViewById(R.id.txt_woking_shop);
        workingArea = (TextView) findViewById(R.id.txt_work_area);
        qrLay = (RelativeLayout) findViewById(R.id.lay_my_qrcode);
        qrLayWzF = (RelativeLayout) findViewById(R.id.lay_alipay_wozhifu);
        headIcoChangeLayout = (RelativeLayout) findViewById(R.id.lay_img_head);
        headIcon = (ImageView) findViewById(R.id.img_user_head);
        email = (TextView) findViewById(R.id.txt_email);
        resetEmail = (RelativeLayout) findViewById(R.id.lay_reset_email);
        rlalipay = (RelativeLayout) findViewById(R.id.lay_alipay);
        groupNameArrow = (ImageView) findViewById(R.id.img_personalGroupName_arrow);
        perGroupName = (TextView) findViewById(R.id.txt_personalGroupName);
        nickName = (TextView) findViewById(R.id.txt_set_nickname);
        nickNameLay = (RelativeLayout) findViewById(R.id.lay_user_nickname);
        yingyeting = (RelativeLayout) findViewById(R.id.relativeLayout4);
        // Resolves lay_my_qrcode, the same view that qrLay refers to, so both fields point at one
        // row.
        quxiaobangding = (RelativeLayout) findViewById(R.id.lay_my_qrcode);
        mWeixinNameView = (TextView) findViewById(R.id.weixin_name);
        mWozhifuNameView = (TextView) findViewById(R.id.wozhifu_name);

    }

    private void init() {
        // 默认将焦点给个性组名
        if (!perGroupName.isFocused()) {
            // A view has to be focusable in touch mode before requestFocus can take effect while
            // the device is in touch mode.
            perGroupName.setFocusable(true);
            perGroupName.setFocusableInTouchMode(true);
            perGroupName.requestFocus();
            perGroupName.requestFocusFromTouch();
        }
        btnLeft.setOnClickListener(this);
        topView.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_bule));
        title.setText("个人信息");
        btnRight.setVisibility(View.GONE);
        // setInfo fills perGroupName from the map first, and showPreGroupName may then replace
        // that text with a fetched name or hide the arrow.
        setInfo();
        showPreGroupName();
        headIcoChangeLayout.setOnClickListener(this);
        resetEmail.setOnClickListener(this);
        headIcon.setOnClickListener(this);
        rlalipay.setOnClickListener(this);
        nickNameLay.setOnClickListener(this);
        yingyeting.setOnClickListener(this);
        quxiaobangding.setOnClickListener(this);
        qrLayWzF.setOnClickListener(this);
        // Only starts the request; the binding label keeps its layout text until a callback runs.
        initWeixinInfo();
    }

    /**
     * Posts to query-server/wx/init with the app's user agent, and sets the label and the nickname
     * and openId fields from the response body.
     */
    private void initWeixinInfo() {

        BackendService backendService = new BackendService(this);
        backendService.callback(new BackendServiceCallback() {
            @Override
            protected void handleSuccess(Map<String, Object> response) {
                JSONObject resBody = ((JSONObject) response.get("rspBody"));
                mWeixinNickName = resBody.getString("nickName");
                mWeixinOpenId = resBody.getString("openId");
                String valid = resBody.getString("validFlag");
                // Only the flag "1", after trimming, counts as bound: " 1 " shows the nickname,
                // while "0" shows 未绑定 in blue. mWeixinOpenId still keeps whatever openId came
                // back.
                boolean isValid = valid.trim().equals("1");
                if (isValid) {
                    mWeixinNameView.setText(mWeixinNickName);
                } else {
                    mWeixinNameView.setTextColor(getResources().getColor(R.color.text_blue));
                    mWeixinNameView.setText("未绑定");
                }
            }

            @Override
            protected void onBizFailure(JSONObject response) {
                super.onBizFailure(response);
                mWeixinNameView.setTextColor(getResources().getColor(R.color.text_blue));
                mWeixinNameView.setText("未绑定");
            }
        });

        backendService.postWithUserAgent("query-server/wx/init", WebUtil.getUserAgent());
    }

    private void setInfo() {
        // Re-read on each call, so values saved to shared storage while another screen was on top
        // appear when onRestart calls this.
        userInfo = application.getSharedInfo("userInfo");

        // Name and id fall back to "" whenever Util.isStrNull is true for the stored value.
        userName.setText(Util.isStrNull(userInfo.get("userName")) ? "" : userInfo
                .get("userName"));// 姓名
        userId.setText(Util.isStrNull(userInfo.get("userId")) ? "" : userInfo
                .get("userId"));// 工号
        // The phone number comes from the separate "userLogin" map, not from userInfo.
        telNum.setText(application.getSharedInfo("userLogin").get("userPhoneNum"));// 电话
        businessShop.setText(userInfo.get("channelName"));// 业务渠道
        // defaultString turns a missing email into "" before the check, so a user with no email
        // sees 未绑定.
        email.setText(Util.isStrNull(StringUtils.defaultString(userInfo.get("email"))) ? "未绑定" : StringUtils
                .defaultString(userInfo.get("email")));// 邮箱
        String province = Util.isStrNull(userInfo.get("provinceName")) ? ""
                : userInfo.get("provinceName"), city = "";
        // 省份为空时不显示城市
        if (!TextUtils.isEmpty(province)) {
            city = Util.isStrNull(userInfo.get("eparchyName")) ? ""
                    : userInfo.get("eparchyName");
        }
        // Province and city are joined with two spaces: provinceName "A" with eparchyName "B"
        // gives "A  B". An empty province gives "  " and the city is never read.
        String workingAreaText = province + "  " + city;
        perGroupName.setText(userInfo.get("perGroupName"));// 个性组名
        nickName.setText(userInfo.get("nickName"));// 昵称
        workingArea.setText(workingAreaText);// 所在市
        // The avatar comes from the local HeadImage.jpg file, not from the avatorUrl value in the
        // map.
        updateHeadIconDisplay();
    }

    /**
     * 展示个性组名
     */
    public void showPreGroupName() {
        // The arrow is shown, and a name may be fetched, only for users with a groupId.
        if (!StringUtils.isEmpty(userInfo.get("groupId"))) {
            groupNameArrow.setVisibility(View.VISIBLE);
            if (StringUtils.isEmpty(userInfo.get("perGroupName"))) {
                // 微厅名称，但SP中是空，则查询微厅名称
                Map<String, String> parameters = new HashMap<>();
                parameters.put("userId", userInfo.get("userId"));
                // With an empty stored name, this asks xmas-user/profile/queryMicrohallName for
                // it. On success the name is saved into the "userInfo" shared map through a
                // one-entry map and shown in the text view.
                BackendService service = new BackendService(this);
                service.parameters(parameters)
                        .callback(new BackendServiceCallback() {
                            @Override
                            protected void handleSuccess(Map<String, Object> response) {
                                Map<String, String> map = new HashMap<>();
                                // Appending "" stores the text "null" when the response has no
                                // microhallName, whereas setText below receives the raw value.
                                map.put("perGroupName",
                                        response.get("microhallName") + "");
                                application.saveSharedInfo("userInfo", map);
                                perGroupName.setText((String) response.get(
                                        "microhallName"));
                            }

                            @Override
                            protected void onCommonBizFailure(String desc) {
                                // Business and network failures show the same tip and leave the
                                // text that setInfo set.
                                showTip("获取微厅名称失败，请刷新");
                            }

                            @Override
                            protected void onNetworkFailure() {
                                showTip("获取微厅名称失败，请刷新");
                            }
                        });
                service.post("xmas-user/profile/queryMicrohallName");
            } else {
                perGroupName.setText(userInfo.get("perGroupName"));
            }
        } else {
            // groupId为空时隐藏箭头
            groupNameArrow.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled; a cancelled camera, gallery or crop goes straight to
        // super.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // The camera wrote to tempHead.jpg through the EXTRA_OUTPUT that takePhoto set, so
                // the intent data is ignored and that file is cropped.
                case CAMERA_REQUEST_CODE:
                    if (Util.hasSdcard()) {
                        File tempFile = new File(Environment
                                .getExternalStorageDirectory()
                                + "/QRCodeGo2/tempHead.jpg");
                        startPhotoZoom(Uri.fromFile(tempFile));
                    } else {
                        showTip("未找到存储卡，无法存储照片！");
                    }
                    break;
                // The crop activity returns the bitmap in the extras because startPhotoZoom asked
                // for return-data.
                case RESULT_REQUEST_CODE:
                    if (data != null) {
                        uploadAndDisplayHeadIcon(data);
                    }
                    break;

                case IMAGE_REQUEST_CODE:
                    // 将选中的图片复制到临时文件后再裁剪
                    ContentResolver resolver = getContentResolver();
                    // The gallery returns a content Uri. The image is decoded and re-encoded as
                    // JPEG at quality 100 into the same tempHead.jpg the camera uses, so the crop
                    // step always gets a file Uri.
                    Uri uri = data.getData();
                    try {
                        Bitmap bitmap = ImageUtil.getBitmapFromBytes(Util.readStream(resolver.openInputStream(Uri.parse(uri.toString()))), null);
                        File temp = new File(Environment
                                .getExternalStorageDirectory()
                                + "/QRCodeGo2/tempHead.jpg");
                        // An existing temp file is deleted. Otherwise the QRCodeGo2 directory is
                        // created, and a failure is only logged, which leaves the FileOutputStream
                        // below to throw into the catch.
                        if (temp.exists()) {
                            temp.delete();
                        } else if (!temp.getParentFile().mkdirs()) {
                            LogUtil.i("保存头像失败，原因：创建目录失败！");
                        }
                        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(temp));
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                        bos.flush();
                        bos.close();
                        startPhotoZoom(Uri.fromFile(temp));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
        // super is called for every request code, including those handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 剪切图片
     */
    public void startPhotoZoom(Uri uri) {
        // Starts the system crop action on the file with a 1:1 aspect and a 200x200 output, asking
        // for the bitmap in the result extras. The result returns under RESULT_REQUEST_CODE, which
        // leads to uploadAndDisplayHeadIcon.
        LogUtil.i("pic's Uri", uri.toString());
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", AVATAR_CROP);
        intent.putExtra("outputY", AVATAR_CROP);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, RESULT_REQUEST_CODE);
    }

    /**
     * Does nothing when the crop result has no extras; otherwise it resizes the "data" bitmap and
     * uploads it.
     */
    private void uploadAndDisplayHeadIcon(Intent data) {
        Bundle extras = data.getExtras();
        if (extras != null) {
            Bitmap headIcon = extras.getParcelable("data");// 得到的bitmap分辨率并不一定是设置的分辨率，所以要统一处理成分辨率为200的
            // 对头像bitmap进行压缩
            Bitmap resizedBitmap = zoomImage(headIcon);
            uploadAndSaveHeadIcon(resizedBitmap);
        }
    }

    /**
     * A null bitmap yields an empty string, which is how setHeadIconToDefault uploads an empty
     * avatar.
     */
    private String compressAndEncodeHeadIcon(Bitmap resizedBitmap) {
        String imgStr;
        if (resizedBitmap == null) {
            imgStr = "";
        } else {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int zoomRate = 100;
            resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);

            // 头像图片大小要在20k以内，分辨率在200x200以内
            while (bos.toByteArray().length > AVATAR_FILE_SZE_LIMIT) {
                bos.reset();
                zoomRate -= 10;
                resizedBitmap.compress(Bitmap.CompressFormat.JPEG, zoomRate, bos);
            }
            // NO_WRAP keeps the Base64 text on one line, with no newline characters in the posted
            // parameter.
            imgStr = Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
        }
        return imgStr;
    }

    /**
     * 将图片按照某个比例进行缩放
     *
     * @param bitmap
     * @return
     */
    private Bitmap zoomImage(Bitmap bitmap) {
        // Takes the top-left square whose side is the shorter dimension and scales it to 200x200.
        // A 300x240 bitmap gives a 240x240 region from (0,0), scale 200/240, about 0.833, and a
        // 200x200 result. The starting values of 200 are always overwritten.
        int newWidth = AVATAR_RESOLUTION_SIZE_LIMIT;
        int newHeight = AVATAR_RESOLUTION_SIZE_LIMIT;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Choosing the shorter side keeps the square inside the bitmap; when width equals height
        // the else branch uses the width.
        if (width > height) {
            newWidth = height;
            newHeight = height;
        } else {
            newWidth = width;
            newHeight = width;
        }
        // 计算缩放比例
        float scaleWidth = ((float) AVATAR_RESOLUTION_SIZE_LIMIT) / newWidth;
        float scaleHeight = ((float) AVATAR_RESOLUTION_SIZE_LIMIT) / newHeight;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        // Both factors are equal because the source region is square, so the image is not
        // stretched.
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, newWidth,
                newHeight, matrix, false);
        return newBitmap;
    }

    /**
     * Posts the encoded image as the "avator" parameter to user-server/uploadAvator. On success it
     * stores the returned url, writes the bitmap locally and refreshes the avatar; on failure it
     * shows a tip and leaves the local file as it was.
     */
    private void uploadAndSaveHeadIcon(Bitmap resizedBitmap) {
        String imgStr = compressAndEncodeHeadIcon(resizedBitmap);
        BackendService service = new BackendService(this);
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("avator",
                WebUtil.urlEncode(imgStr));
        service.parameters(parameters).callback(
                new BackendServiceCallback() {
                    @Override
                    protected void handleSuccess(Map<String, Object> response) {
                        String avatarUrl = (String) response.get("url");
                        userInfo.put("avatorUrl", avatarUrl);
                        // The local file changes only after the server accepts the upload. With a
                        // null bitmap, saveBitmapFile deletes the file, so the refresh below falls
                        // back to the default image.
                        saveBitmapFile(resizedBitmap);
                        updateHeadIconDisplay();
                    }

                    @Override
                    protected void onCommonBizFailure(
                            String desc) {
                        showTip("头像上传失败，请重试");
                    }

                    @Override
                    protected void onNetworkFailure() {
                        showTip("头像上传失败，请重试");
                    }
                });
        service.post("user-server/uploadAvator");
    }

    private void updateHeadIconDisplay() {
        File temp = new File(Environment
                .getExternalStorageDirectory()
                + "/QRCodeGo2/HeadImage.jpg");
        // HeadImage.jpg decides what is shown; when it is absent, the default drawable is used and
        // the flag becomes true.
        if (temp.exists()) {
            try {
                // Decoding happens on the calling thread; only the setImageBitmap call is posted
                // through mHandler.
                final Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(temp));
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        headIcon.setImageBitmap(bitmap);
                    }
                });
                // The flag is set at once, before the posted runnable has run.
                isDefaultHeadIcon = false;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Drawable drawable = getResources().getDrawable(R.drawable.img_default_head);
                    headIcon.setImageDrawable(drawable);
                }
            });
            isDefaultHeadIcon = true;
        }
    }

    /**
     * 选择图片时界面
     */
    private void showMenuDialog() {
        // Built only once; later calls skip this block and just show the same popup again.
        if (mAvatarOperatorPopup == null) {
            ViewGroup menuView = (ViewGroup) getLayoutInflater().inflate(
                    R.layout.menus_set_head_icon, null);

            btnTakePic = (Button) menuView.findViewById(R.id.btn_from_cameral);
            btnGetFromLocal = (Button) menuView.findViewById(R.id.btn_from_local);
            cancel = (Button) menuView.findViewById(R.id.btn_cancel_dissmis);
            dismiss = (RelativeLayout) menuView.findViewById(R.id.lay_pick_way);

            btnTakePic.setOnClickListener(this);
            btnGetFromLocal.setOnClickListener(this);
            cancel.setOnClickListener(this);
            dismiss.setOnClickListener(this);

            // The focusable argument is true, so the popup takes key events and can receive
            // outside touches.
            mAvatarOperatorPopup = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            mAvatarOperatorPopup.setAnimationStyle(R.style.popwin_anim_pick_photo);
            mAvatarOperatorPopup.setOutsideTouchable(true);
            mAvatarOperatorPopup.setTouchable(true);
            mAvatarOperatorPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // A black background at alpha 170 out of 255 dims the area behind the menu.
            mAvatarOperatorPopup.setBackgroundDrawable(new ColorDrawable(Color.argb(170, 0, 0, 0)));
            // 点击弹窗外部时关闭
            mAvatarOperatorPopup.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // ACTION_OUTSIDE reaches this listener because outside touch is enabled;
                    // returning true consumes the event after dismissing.
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        mAvatarOperatorPopup.dismiss();
                        return true;
                    }
                    return false;
                }
            });
        }
        if (isDefaultHeadIcon) {
        }
        // The parent of qrLay serves only as the anchor that gives a window token; the menu is
        // placed at the bottom centre.
        mAvatarOperatorPopup.showAtLocation((View) qrLay.getParent(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 调用相机 裁剪照片并存储
     */
    private void takePhoto() {
        // 检查相机权限
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // Permissions are asked one at a time under the same code, and each grant calls
            // takePhoto again. With neither granted, the camera prompt comes first, then the
            // storage prompt, then the capture.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    TAKE_PHOTO_REQUEST);
            return;
        }
        // 检查内存写入权限
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    TAKE_PHOTO_REQUEST);
            return;
        }
        // 调用相机
        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 判断存储卡是否可以用，可用进行存储
        if (Util.hasSdcard()) {
            // Without external storage no EXTRA_OUTPUT is set, and the camera branch of
            // onActivityResult then only shows the missing-storage tip.
            intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri
                    .fromFile(new File(Environment
                            .getExternalStorageDirectory(),
                            "/QRCodeGo2/tempHead.jpg")));
        }
        // 跳到拍照界面
        startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Each request asks for one permission, so only the first result is checked; a denial does
        // nothing and shows no tip.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == TAKE_PHOTO_REQUEST) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePhoto();
            }
        } else if (requestCode == CHOOSE_LOCAL_IMG_REQUEST) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getLocalImg();
            }
        }
    }

    /**
     * 从本地选择图片
     */
    private void getLocalImg() {
        // Only the storage permission is needed here; once it is granted,
        // onRequestPermissionsResult calls this method again.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    CHOOSE_LOCAL_IMG_REQUEST);
            return;
        }
        // The picked image returns under IMAGE_REQUEST_CODE and is copied to tempHead.jpg before
        // cropping.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, IMAGE_REQUEST_CODE);
    }

    @Override
    public void onClick(View v) {
        // One listener serves both the screen's views and the avatar menu buttons, dispatched by
        // view id.
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.lay_img_head:
                showMenuDialog();
                break;
            case R.id.btn_from_cameral:
                // takePhoto either starts a permission prompt or the camera; the menu is dismissed
                // in both cases.
                takePhoto();
                mAvatarOperatorPopup.dismiss();
                break;
            case R.id.btn_from_local:
                getLocalImg();
                mAvatarOperatorPopup.dismiss();
                break;
            case R.id.btn_cancel_dissmis:
                mAvatarOperatorPopup.dismiss();
                break;
            case R.id.lay_pick_way:
                mAvatarOperatorPopup.dismiss();
                break;
            case R.id.lay_reset_email:
                this.goResetEmail();
                break;
            case R.id.relativeLayout4:
                goResetPersonalGroupName();
                break;
            case R.id.img_user_head:
                showIconHeadOnPopup();
                break;
            case R.id.lay_alipay:
                Intent intentTest = new Intent();
                intentTest.setClass(this, TestActivity.class);
                startActivity(intentTest);
                break;
            case R.id.lay_user_nickname:
                Intent intent = new Intent();
                intent.setClass(this, SetNicknameActivity.class);
                startActivity(intent);
                break;
            case R.id.lay_my_qrcode:     // 微信解绑/绑定
                // The two checks are separate ifs, but only one runs per tap: jieBangweixin only
                // shows a dialog, and mWeixinOpenId is cleared later in the untie callback.
                if (mWeixinOpenId != null) {
                    jieBangweixin();
                }
                if (mWeixinOpenId == null) {
                    zaiCibangding();
                }
                break;

        }
    }

    /**
     * Opens the "downWX" config URL in AGXBWebViewActivity. When getPhoneNo finds a number, it is
     * URL-encoded into a phoneNumber query parameter, so "a b" becomes "?phoneNumber=a+b".
     */
    private void zaiCibangding() {
        String devDownUrl = Config.getStr("downWX");
        String phoneNo = getPhoneNo();
        if (phoneNo != null) {
            devDownUrl = devDownUrl + "?phoneNumber=" + URLEncode(phoneNo);
        }
        Intent intentDevDown = new Intent();
        intentDevDown.putExtra("URL", devDownUrl);
        intentDevDown.putExtra("INTENT_PARAMS_PAGE_TAG", devDownUrl);
        intentDevDown.setClass(this, AGXBWebViewActivity.class);
        // Request code 1100 has no case in onActivityResult, so its result goes only to super.
        startActivityForResult(intentDevDown, 1100);

    }

    /**
     * Registers a WXReceiver for the "com.unicom.msgo.WXINFO" broadcast, then sends a SendAuth
     * request with scope snsapi_userinfo through the WeChat SDK. The listener stores openId and
     * nickname but does not change the label.
     */
    public void bangding() {

        WXReceiver receiver = new WXReceiver(null, null, WebUtil.getUserAgent(), this);
        receiver.setResultListener(new WXReceiver.WeixinResultListener() {
            @Override
            public void onSuccess(HashMap<String, String> res) {
                mWeixinOpenId = res.get("openId");
                mWeixinNickName = res.get("nickName");
            }
        });

        // The receiver is registered before sendReq, so it is already listening when the result
        // broadcast arrives.
        IntentFilter filter = new IntentFilter("com.unicom.msgo.WXINFO");
        this.registerReceiver(receiver, filter);

        IWXAPI wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        wxapi.registerApp("YOUR_WECHAT_APP_ID");

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo"; // auth
        wxapi.sendReq(req);
    }

    /**
     * 微信解绑
     */
    public void jieBangweixin() {
        // Builds a confirmation dialog: the right button starts the untie request, and the left
        // button has no listener. The message is styled at 18sp with 25dp top and 20dp bottom
        // padding.
        IOSStyleDialog.Builder builder = new IOSStyleDialog.Builder(this);
        builder.setMessage("解除微信钱包？");
        builder.setCancelable(true);
        builder.setRightButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The request only starts here; its outcome arrives later through the callback in
                // startWeixinjiebang.
                startWeixinjiebang();
                dialog.dismiss();
            }
        });
        builder.setLeftButton("取消", null);
        builder.setMessageStyleSetter(new IOSStyleDialog.Builder.OnSetTextStyle() {
            @Override
            public void setStyle(TextView view) {
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                view.setPadding(0, Util.dp2px(25), 0, Util.dp2px(20));
            }
        });
        builder.create().show();
    }

    private void startWeixinjiebang() {
        BackendService service = new BackendService(this);
        HashMap<String, String> hashMap = new HashMap<>();
        // Without an openId, nothing is posted and only a tip is shown.
        if (mWeixinOpenId == null) {
            showTip("微信ID不存在");
        } else {
            hashMap.put("openId", mWeixinOpenId);
            // Posts the openId to query-server/wx/untie. Success resets the label and clears both
            // fields, so the next tap on the row goes to zaiCibangding. Any business failure shows
            // the monthly-limit toast, whatever the response says.
            service.parameters(hashMap).callback(new BackendServiceCallback() {
                @Override
                protected void handleSuccess(Map<String, Object> response) {
                    mWeixinNameView.setTextColor(getResources().getColor(R.color.text_blue));
                    showTip("解绑成功");
                    mWeixinNameView.setText("未绑定");
                    mWeixinNickName = null;
                    mWeixinOpenId = null;
                }

                @Override
                protected void onBizFailure(JSONObject response) {
                    super.onBizFailure(response);
                    Toast.makeText(getApplicationContext(), "每月可解绑上限为3次，请下月再试！", Toast.LENGTH_LONG).show();
                }
            });
            service.postWithUserAgent("query-server/wx/untie", WebUtil.getUserAgent());
        }
    }


    private void showIconHeadOnPopup() {

        // Each call inflates a fresh layout and creates a new popup.
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.popup_show_iconhead, null);
        ImageView iconImageView = (ImageView) viewGroup.findViewById(R.id.popup_imageview_showicon);
        String path = Environment.getExternalStorageDirectory()
                + "/QRCodeGo2/HeadImage.jpg";
        // getBitmapFromFile falls back to the default drawable when the file is missing, so null
        // here means decoding itself returned null.
        Bitmap bitmap = getBitmapFromFile(path, R.drawable.img_default_head);
        if (bitmap == null) {
            showTip("没有找到头像或头像文件已被删除");
        } else {
            WindowManager wm = this.getWindowManager();
            Point screenSize = new Point();
            wm.getDefaultDisplay().getSize(screenSize);
            int imageWidth = screenSize.x;
            int bmpHeight = bitmap.getHeight();
            int bmpWidth = bitmap.getWidth();
            // Fits the image to the screen width and keeps its aspect ratio, multiplying before
            // dividing in integers. On a 1080-wide screen, 200x200 gives 1080 and 200x100 gives
            // 540.
            int imageHeight = imageWidth * bmpHeight / bmpWidth;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iconImageView.getLayoutParams();
            params.height = imageHeight;
            iconImageView.setLayoutParams(params);
            iconImageView.setImageBitmap(bitmap);
            mAvatarHDPopup = new PopupWindow(viewGroup, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true);
            mAvatarHDPopup.showAtLocation((View) headIcoChangeLayout.getParent(), Gravity.CENTER, 0, 0);
            // A tap anywhere on the full-screen layout closes the preview.
            viewGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissAvatarHDPopup();
                }
            });
            // The back key also closes it; the popup is focusable, so its content receives key
            // events.
            viewGroup.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dismissAvatarHDPopup();
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * The null check makes repeated calls harmless, and clearing the field lets the next preview
     * start fresh.
     */
    private void dismissAvatarHDPopup() {
        if (mAvatarHDPopup != null) {
            mAvatarHDPopup.dismiss();
            mAvatarHDPopup = null;
        }
    }

    /**
     * A missing file is logged and replaced by the given drawable resource instead of throwing.
     */
    private Bitmap getBitmapFromFile(String path, int defaultDrawableResId) {
        Bitmap bitmap;
        File temp = new File(path);
        try {
            bitmap = BitmapFactory.decodeStream(new FileInputStream(temp));
        } catch (FileNotFoundException e) {
            LogUtil.e(e.getMessage());
            bitmap = BitmapFactory.decodeResource(getResources(), defaultDrawableResId);
        }
        return bitmap;
    }

    /**
     * Uploads an empty avatar, then refreshes at once. The local file is deleted only when the
     * upload succeeds, so this first refresh may still show the old file.
     */
    private void setHeadIconToDefault() {
        uploadAndSaveHeadIcon(null);
        updateHeadIconDisplay();
        isDefaultHeadIcon = true;
    }

    private void goResetEmail() {
        Intent intent = new Intent(this, EmailResetActivity.class);
        startActivity(intent);
    }

    private void goResetPersonalGroupName() {
        Intent intent = new Intent(this, PersonalGroupNameResetActivity.class);
        startActivity(intent);
    }

    private void goQRDetail() {
        // Opens the QR detail screen with the URL extra only when a qrImageUrl was stored.
        if (qrImageUrl != null) {
            Intent i = new Intent(UserInfoActivity.this, MyQrCodeActivity.class);
            i.putExtra("URL", qrImageUrl);
            startActivity(i);
        }
    }

    /**
     * A null bitmap deletes HeadImage.jpg; any other bitmap replaces the file with a JPEG at
     * quality 100.
     */
    private void saveBitmapFile(Bitmap bitmap) {
        File file = new File(Environment.getExternalStorageDirectory() + "/QRCodeGo2/HeadImage.jpg");
        if (bitmap == null) {
            if (file.exists()) {
                file.delete();
            }
        } else {
            if (file.exists()) {
                file.delete();
            } else if (!file.getParentFile().mkdirs()) {
                LogUtil.i("保存头像失败，原因：创建目录失败！");
            }
            BufferedOutputStream bos;
            try {
                bos = new BufferedOutputStream(
                        new FileOutputStream(file));
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                bos.flush();
                bos.close();
            } catch (IOException e) {
                // Opening, compressing or closing the stream can fail here; each failure only
                // shows a tip, and the avatar display keeps its previous image.
                showTip("保存头像失败");
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Refreshes the text fields and the avatar after another screen closes; the group-name
        // query and the binding label are not re-run.
        setInfo();
    }

    /**
     * Java guarantees UTF-8 support, so the catch never runs in practice and the encoded value is
     * returned.
     */
    private String URLEncode(String encryptPhoneNo) {
        String res = encryptPhoneNo;
        try {
            res = URLEncoder
                    .encode(encryptPhoneNo, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Reads phoneNo from the "BOUND_USER_INFO" shared map and turns an empty value into null, so
     * zaiCibangding leaves out the parameter.
     */
    private String getPhoneNo() {
        String phoneNo;
        Map<String, String> info = application.getSharedInfo("BOUND_USER_INFO");
        phoneNo = info.get("phoneNo");
        if (Util.isStrNull(phoneNo)) {
            phoneNo = null;
        }
        return phoneNo;
    }


    /**
     * Asks commission-server/income/isTester silently, with no progress dialog. A network failure
     * hides qrLayWzF; other failures keep its layout visibility.
     */
    private void isTester() {
        BackendService service = new BackendService(this)
                .logTag(this.getClass().getSimpleName());
        service.silence(true).showProgressDialog(false).setProgressDialogCancelable(false).callback(new BackendServiceCallback() {
            @Override
            protected void handleSuccess(Map<String, Object> response) {
                Map<String, Object> rspBody = (Map) response.get("rspBody");
                if (response != null) {
                    // Only the string "1" shows the row; a null value or a numeric 1 fails
                    // String.equals and leaves the row as it was.
                    if ("1".equals(rspBody.get("isTester"))) {
                        qrLayWzF.setVisibility(View.VISIBLE);
                    }
                }

            }

            @Override
            protected void onNetworkFailure() {
                qrLayWzF.setVisibility(View.GONE);
            }

        });
        service.post("commission-server/income/isTester");

    }
}

/*
 * Base WebChromeClient for uploading an image from a web page. It shows a bottom popup menu
 * offering the camera or a local picker. It requests the camera or storage permission as needed,
 * then starts the capture or chooser activity through either an Activity or a Fragment. Subclasses
 * hold the WebView's pending file callback and answer it through onReceive. Each showing of the
 * menu ends in takePhoto, chosePic or cancel, and mMenuHandled keeps a dismiss from also
 * cancelling. Permission results and activity results arrive at the host, which has to pass them
 * back through onRequestPermissionsResult, afterOpenCamera, afterChosePic and onReceive.
 */
package com.unicom.zing.qrgo.widget.webChromeClient;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.Button;
import android.widget.PopupWindow;

import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.common.ConstantParam;
import com.unicom.zing.qrgo.util.ActivityUtil;
import com.unicom.zing.qrgo.util.FileUtils;

import java.io.File;

public abstract class GeneralWebChromeClient extends WebChromeClient {
    /**
     * These request codes go to startActivityForResult, so the host can tell the camera and
     * chooser results apart.
     */
    public static final int FILECHOOSER_RESULTCODE = 4893;   // 请求码
    public static final int REQ_CAMERA = 4894;       //  分配的相机请求码
    public static final int REQ_CHOOSE = 4895;       //  分配的本地图片请求码

    /**
     * Turns the chooser's result Intent into the value that subclasses pass to onReceive.
     */
    public abstract Object afterChosePic(Intent data);           // 在选择本地图片之后进行的事件

    public abstract ValueCallback getUploadMessage();                              // 获取通知对象

    public abstract void setUploadMessage(ValueCallback message);                 // 设置通知对象

    /**
     * Delivers a result, or null on cancel, to the pending WebView callback.
     */
    public abstract void onReceive(Object uri);                          // 通知

    protected Button btnGetCamera;           // 相机按钮
    protected Button btnGetPix;              // 本地获取照片
    protected Button cancel;                 // 取消
    protected ViewGroup mMenuView;            // 布局
    protected PopupWindow mUploadImageMenu;   // 底部菜单
    private boolean mMenuHandled;             // true once the current menu showing has been answered or handed on

    /**
     * takePhoto sets this to the raw capture file, and afterOpenCamera replaces it with the
     * compressed file.
     */
    protected Uri cameraUri;                  // 相机启动结果Uri
    /**
     * Every showUploadMenu call resets this to one fixed file, upload_img/temp/compress.jpg on
     * external storage, so each upload overwrites the last compressed image.
     */
    protected String compressPath="";           // 上传图片的压缩后的路径

    protected Activity mActivity;             // Activity容器
    protected Fragment mFragment;              // Fragment容器
    /**
     * Chooses which container getActivity and startActivityForResult use; only the matching field
     * of mActivity and mFragment is set.
     */
    protected int mContainerType = 0;         // 0=Activity 1=Fragment容器

    /**
     * takePhoto sets this to the capture file path, and afterOpenCamera reads it, so both have to
     * run on the same instance.
     */
    protected String imagePaths;              // 图片路径

    /**
     * @param activity Activity
     */
    public GeneralWebChromeClient(Activity activity) {
        mActivity = activity;
        mContainerType = 0;
    }

    /**
     * @param fragment Fragment
     */
    public GeneralWebChromeClient(Fragment fragment) {
        mFragment = fragment;
        mContainerType = 1;
    }

    /**
     * 显示上传图片的菜单
     */
    protected void showUploadMenu() {
        // 压缩后的图片的地址
        compressPath = Environment.getExternalStorageDirectory().getPath() + "/upload_img/temp";
        // The directory is created before the file name is appended, so mkdirs makes the folder
        // rather than a folder named compress.jpg.
        new File(compressPath).mkdirs();
        compressPath += File.separator + "compress.jpg";

        // The menu is inflated once and reused for later requests; its listeners read the current
        // fields each time.
        if (mUploadImageMenu == null) {
            ViewGroup menuView = (ViewGroup) getActivity().getLayoutInflater()
                    .inflate(R.layout.menus_upload_image_strict, null);
            btnGetCamera = (Button) menuView.findViewById(R.id.btn_from_cameral);
            btnGetPix = (Button) menuView.findViewById(R.id.btn_from_local);
            cancel = (Button) menuView.findViewById(R.id.btn_cancel_dissmis);
            mMenuView = (ViewGroup) menuView.findViewById(R.id.lay_pick_way);

            //设置按钮监听
            btnGetCamera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If external storage is not mounted, the menu stays open and a tip is shown.
                    if (checkSDCard()) {
                        takePhoto();
                        // The flag is set before dismiss so the dismiss listener sees it and does
                        // not also call cancel().
                        mMenuHandled = true;
                        mUploadImageMenu.dismiss();
                    }
                }

            });

            // 本地获取照片
            btnGetPix.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkSDCard()) {
                        chosePic();
                        mMenuHandled = true;
                        mUploadImageMenu.dismiss();
                    }
                }

            });

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // dismissUploadMenu cancels the pending request.
                    dismissUploadMenu();
                }

            });

            //关闭菜单
            mMenuView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the area around the buttons acts like the cancel button.
                    dismissUploadMenu();
                }
            });

            // 创建弹出菜单
            mUploadImageMenu = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // 设置弹出菜单动画效果
            mUploadImageMenu.setAnimationStyle(R.style.popwin_anim_pick_photo);
            // 设置弹出菜单可点击
            mUploadImageMenu.setOutsideTouchable(true);
            mUploadImageMenu.setTouchable(true);

            mUploadImageMenu.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // Touches outside the popup dismiss it; the dismiss listener below then calls cancel(),
            // as the cancel button and the background area do.
            mUploadImageMenu.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        mUploadImageMenu.dismiss();
                        return true;
                    }
                    return false;
                }
            });
            mUploadImageMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Answers the request with cancel() only if no button has handled this
                    // showing, so the WebView callback gets a single answer.
                    if (!mMenuHandled) {
                        mMenuHandled = true;
                        cancel();
                    }
                }
            });
        }

        // 在页面底部显示菜单
        mMenuHandled = false;
        mUploadImageMenu.showAtLocation(ActivityUtil.getRootView(getActivity()), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void dismissUploadMenu() {
        // The flag is set first, so dismiss does not trigger a second cancel() through the
        // listener; cancel() then runs exactly once here.
        mMenuHandled = true;
        mUploadImageMenu.dismiss();
        cancel();
    }

    /**
     * @return true:成功
     */
    public final boolean checkSDCard() {
        // Upload needs external storage: both the capture file and the compressed copy are written
        // there.
        boolean flag = android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
        if (!flag) {
            ActivityUtil.showTip("请插入手机存储卡再使用本功能");
        }
        return flag;
    }

    /**
     * 拍照上传
     */
    protected void takePhoto() {
        // 先检测摄像头的权限
        int checkCallPhonePermission = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
        // Camera permission is checked first and storage second. Each missing one is requested
        // separately, and onRequestPermissionsResult re-enters takePhoto to check the next one.
        if (checkCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, ConstantParam.TAKE_PHOTO_AUTHORITY_REQUEST);
            return;
        } else {
            // 在检测权限
            checkCallPhonePermission = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (checkCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, ConstantParam.TAKE_PHOTO_AUTHORITY_REQUEST);
                return;
            }
        }
        // 启动照相程序
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Naming the file by the millisecond time gives each capture a new file in
        // upload_img/temp.
        imagePaths = Environment.getExternalStorageDirectory().getPath() + "/upload_img/temp/" + System.currentTimeMillis() + ".jpg";

        File vFile = new File(imagePaths);
        // A new path only needs its parent folder created; an existing file of the same name is
        // removed so the camera writes a fresh one.
        if (!vFile.exists()) {
            File vDirPath = vFile.getParentFile();
            vDirPath.mkdirs();
        } else {
            if (vFile.exists()) {
                vFile.delete();
            }
        }
        // A file-scheme Uri that points at the capture path; the camera app writes the photo
        // there.
        cameraUri = Uri.fromFile(vFile);
        // 设置保存路径，拍照返回时即可从该路径获取到这张照片
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        startActivityForResult(intent, REQ_CAMERA);     // 启动
    }

    /**
     * The host has to forward its permission callbacks here. Each request asks for one permission,
     * so only grantResults[0] is checked. An empty array, meaning the request was interrupted,
     * counts as a denial. A denial answers the WebView with cancel() only while a callback is
     * pending.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == ConstantParam.TAKE_PHOTO_AUTHORITY_REQUEST) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePhoto();
            } else if (getUploadMessage() != null) {
                cancel();
            }
        } else if (requestCode == ConstantParam.CHOOSE_LOCAL_IMG_AUTHORITY_REQUEST) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                chosePic();
            } else if (getUploadMessage() != null) {
                cancel();
            }
        }
    }

    /**
     * 本地选择图片
     */
    protected void chosePic() {
        // Only the storage permission is needed to pick a local image.
        int checkCallPhonePermission = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (checkCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, ConstantParam.CHOOSE_LOCAL_IMG_AUTHORITY_REQUEST);
            return;
        }
        // 清除可能已被压缩过的图片
        FileUtils.delFile(compressPath);
        Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT);                   // 调用本地文件选择
        innerIntent.addCategory(Intent.CATEGORY_OPENABLE);
        String IMAGE_UNSPECIFIED = "image/*";
        innerIntent.setType(IMAGE_UNSPECIFIED);
        // A null title gives the system's default chooser title.
        Intent wrapperIntent = Intent.createChooser(innerIntent, null);
        startActivityForResult(wrapperIntent, REQ_CHOOSE);     // 启动
    }

    public void cancel() {
        // Subclasses pass null on to the WebView callback, which tells the page that no file was
        // chosen.
        onReceive(null);
    }

    /**
     * 拍照之后压缩图片并删除原图
     */
    public void afterOpenCamera() {
        // Run after a camera result: compresses the capture into compressPath, points cameraUri at
        // the compressed file, then deletes the original capture.
        File f = new File(imagePaths);

        String compressPath0 = compressPath;
        cameraUri = Uri.fromFile(FileUtils.compressFile(f.getPath(), compressPath0));
        f.delete();
    }

    /**
     * 通知系统刷新相册
     *
     * @param file 需刷新的文件
     */
    private void addImageGallery(File file) {
        // Inserts a MediaStore row with the file's absolute path and a JPEG MIME type, so the
        // gallery lists the file.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    public Uri getCameraUri() {
        return cameraUri;
    }

    protected Activity getActivity() {
        // For a Fragment container this can be null while the fragment is not attached to an
        // activity.
        return (mContainerType == 0 ? mActivity : mFragment.getActivity());
    }

    /**
     * Starting from the Fragment sends the result to the Fragment's onActivityResult rather than
     * the activity's.
     */
    public void startActivityForResult(Intent intent, int requestCode) {
        if (mContainerType == 0) {
            mActivity.startActivityForResult(intent, requestCode);
        } else {
            mFragment.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * 删除压缩后的图片
     */
    public void deleteCompressPhoto() {
        // Removes the shared compressed file, if one exists.
        File f = new File(compressPath);
        if (f.exists()) {
            f.delete();
        }
    }
}

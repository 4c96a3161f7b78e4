/*
 * Shares a web page either through the ShareSDK one-key share panel or by handing it to
 * ShareInfoActivity for editing first. The public entry points reject a blank URL and append the
 * WM_INFO cookie through getShareUrlWithCookieInfo. On the direct path they also fill the static
 * title, text and image-URL fields. initShareImg then writes a cover JPEG to external storage and
 * posts a continuation to the UI thread, where commitShareInfo checks the storage permission and
 * choseWayToShare builds and shows the panel. The static fields carry state between these steps,
 * so each direct share overwrites the values of the one before. Share results come back as
 * EventBus messages.
 */
package com.unicom.zing.qrgo.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.unicom.zing.qrgo.QRGApplication;
import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.activities.BaseActivity;
import com.unicom.zing.qrgo.activities.share.ShareInfoActivity;
import com.unicom.zing.qrgo.eventBusMessage.ShowShowResultMessage;

import de.greenrobot.event.EventBus;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * <p/>
 * desc:分享工具类
 **/
public class ShareUtil {
    /**
     * Delegates with isEditable set to "true", so by default the user is sent to the editing
     * screen instead of straight to the panel.
     */
    public static void sharePage(BaseActivity activity, String title, String content, String url, String shareImgUrl) {
        sharePage(activity, title, content, url, shareImgUrl, "true");
    }

    public static void sharePage(BaseActivity activity, String title, String content, String url, String shareImgUrl, String isEditable) {
        // A blank URL (null, empty or whitespace) only shows a tip, and nothing is shared.
        if (StringUtils.isBlank(url)) {
            activity.showTip("页面尚未加载完，请稍后再试");
        } else {
            final String finalShareUrl = getShareUrlWithCookieInfo(url);

            LogUtil.i("url:" + url + ",finalShareUrl:" + finalShareUrl);

            // Boolean.parseBoolean accepts only "true", ignoring case, so null, "" or "yes" all
            // take the direct path to the panel.
            if (Boolean.parseBoolean(isEditable)) {
                Intent showPageInfoIntent = new Intent(activity, ShareInfoActivity.class);
                // The extras carry the cookie-extended URL, the raw title and the image URL.
                showPageInfoIntent.putExtra("URL", finalShareUrl);
                showPageInfoIntent.putExtra("Title", title);
                showPageInfoIntent.putExtra("SHARE_IMG", shareImgUrl);
                showPageInfoIntent.putExtra("IS_EDITABLE", isEditable);
                activity.startActivity(showPageInfoIntent);
            } else {
                // A null title falls back to a name built from the userName in the application's
                // user info.
                if (title == null) {
                    mShareTitleStr = "码上购-" + ((QRGApplication) activity.getApplication()).getUserInfo().get("userName") + "的微厅";
                } else {
                    // A title can pack title and text as "title&text", and only the part before
                    // the first '&' becomes the title; for example, "Sale&50% off" gives the title
                    // "Sale".
                    mShareTitleStr = title.split("&")[0];
                }
                // Text comes from the explicit content first, then from the second '&' segment of
                // the title if it exists and is non-empty, and otherwise from the title itself.
                // For example, with null content, "Sale&50% off" gives "50% off", "a&b&c" gives
                // "b" and "Sale" gives "Sale".
                if (content != null) {
                    mShareTextStr = content;
                } else if (title != null && (title.split("&").length > 1) && !TextUtils.isEmpty(title.split("&")[1])) {
                    mShareTextStr = title.split("&")[1];
                } else {
                    mShareTextStr = mShareTitleStr;
                }
                mShareImageUrl = shareImgUrl;
                // The share continues only inside the callback, which runs after the cover image
                // has been saved.
                initShareImg(activity, shareImgUrl, new Runnable() {
                    @Override
                    public void run() {
                        commitShareInfo(activity, finalShareUrl, false);
                    }
                });
            }
        }
    }

    /**
     * Follows the same flow as the direct path of sharePage, but the text comes from the title's
     * '&' part or from the title itself, and the panel is flagged as a mini program share.
     */
    public static void shareMiniPrograme(BaseActivity activity, String title, String url, String shareImgUrl, String content) {
        if (StringUtils.isBlank(url)) {
            activity.showTip("页面尚未加载完，请稍后再试");
        } else {
            final String finalShareUrl = getShareUrlWithCookieInfo(url);
            if (title == null) {
                mShareTitleStr = "码上购-" + ((QRGApplication) activity.getApplication()).getUserInfo().get("userName") + "的微厅";
            } else {
                mShareTitleStr = title.split("&")[0];
            }

            if (title != null && (title.split("&").length > 1) && !TextUtils.isEmpty(title.split("&")[1])) {
                mShareTextStr = title.split("&")[1];
            } else {
                mShareTextStr = mShareTitleStr;
            }
            mShareImageUrl = shareImgUrl;
            initShareImg(activity, shareImgUrl, new Runnable() {
                @Override
                public void run() {
                    commitShareInfo(activity, finalShareUrl, true);
                }
            });
        }
    }

    /**
     * Without WRITE_EXTERNAL_STORAGE, the method requests it with request code 14 and returns
     * without showing the panel; the grant result is delivered to the activity's
     * onRequestPermissionsResult. If the permission is already held, the panel is shown at once.
     */
    private static void commitShareInfo(Activity activity, String url, boolean isMiniProgram) {
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    14);
        } else {
            choseWayToShare(activity, url, isMiniProgram);
        }
    }

    /**
     * State shared between the entry points and choseWayToShare: coverPath holds the saved cover
     * file, or null after a write failure, and the other three fields hold what the panel shows.
     * Because the fields are static, the panel uses the values from the latest share.
     */
    private static String coverPath;
    private static String mShareTitleStr;
    private static String mShareTextStr;
    private static String mShareImageUrl;

    /**
     * A blank image URL uses the launcher icon, which is decoded and saved on the calling thread;
     * otherwise Util.parseUrlToBitmap runs on a new thread. In both cases the callback runs
     * through runOnUiThread only after saveBitmap, so coverPath is set before the panel reads it.
     */
    private static void initShareImg(final Activity context, final String shareImgUrl, final Runnable callback) {
        if (StringUtils.isBlank(shareImgUrl)) {
            Bitmap mDefaultShareImg = BitmapFactory.decodeResource(context.getResources(), R.drawable.ico_launcher);
            saveBitmap(mDefaultShareImg);
            context.runOnUiThread(callback);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap mDefaultShareImg = Util.parseUrlToBitmap(shareImgUrl);
                    saveBitmap(mDefaultShareImg);
                    context.runOnUiThread(callback);
                }
            }).start();
        }
    }


    @TargetApi(Build.VERSION_CODES.M)
    private static void saveBitmap(Bitmap photo) {
        // The path is fixed, so every share writes the same ShareCover.jpg under the external
        // storage root.
        File f = new File(Environment.getExternalStorageDirectory() + "/QRCodeGo/ShareCover.jpg");
        // An existing file is deleted first; otherwise the parent folder is created, and a mkdirs
        // failure is only logged while the write below decides the outcome.
        if (f.exists()) {
            f.delete();
        } else if (!f.getParentFile().mkdirs()) {
            LogUtil.w("创建父目录失败！");
        }
        try {
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(f));
            // With a null bitmap nothing is compressed, but the stream is still flushed and closed
            // and coverPath points to the resulting file.
            if (null != photo) {
                photo.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            }
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
            coverPath = null;
            return;
        }
        coverPath = f.getAbsolutePath();
    }

    /**
     * Passes both the local cover path and the remote image URL, and uses the same URL as the
     * title link, the share link and the site URL. Any exception while building or showing the
     * panel is printed and swallowed, so the caller gets no signal.
     */
    private static void choseWayToShare(Context context, String url, boolean isMiniProgram) {
        try {
            ShareSDK.initSDK(context);
            OnekeyShare oks = new OnekeyShare();
            oks.disableSSOWhenAuthorize();
            oks.setNotification(R.drawable.ico_launcher,
                    mShareTitleStr);
            Log.i("data", "mShareTitleStr：" + mShareTitleStr +
                    "url:" + url + "mShareTextStr:" + mShareTextStr +
                    "coverPath:" + coverPath);
            oks.setTitle(mShareTitleStr);
            oks.setTitleUrl(url);
            oks.setText(mShareTextStr);
            oks.setImagePath(coverPath);
            oks.setImageUrl(mShareImageUrl);
            oks.setUrl(url);
            oks.setSite(context.getString(R.string.app_name));
            oks.setSiteUrl(url);
            oks.setCallback(new OneKeyShareCallback());
            oks.setMiniProgram(isMiniProgram);
            oks.show(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns panel results into ShowShowResultMessage posts: success and error each post a message,
     * while cancel only logs.
     */
    private static class OneKeyShareCallback implements PlatformActionListener {
        @Override
        public void onComplete(Platform plat, int i, HashMap<String, Object> hashMap) {
            LogUtil.i(hashMap.toString());
            EventBus.getDefault().post(new ShowShowResultMessage("分享成功"));
        }

        @Override
        public void onError(Platform plat, int i, Throwable throwable) {
            LogUtil.i(throwable.toString());
            EventBus.getDefault().post(new ShowShowResultMessage("分享失败"));
        }

        @Override
        public void onCancel(Platform plat, int i) {
            LogUtil.i("cancel");
        }
    }

    /**
     * A URL containing either substring is shared unchanged, without the cookie parameter.
     */
    private static final String[] FILTER_KEY = {"jt.portal.example", "mashgo-portal"};

    /**
     * Appends the WM_INFO cookie stored for the URL as setkey/setvalue query parameters. For
     * example, url "page" with the cookie string "a=1; WM_INFO=a/b" becomes
     * "page?&setkey=WM_INFO&setvalue=a%2Fb".
     */
    public static String getShareUrlWithCookieInfo(String url) {
        boolean isOnlyShareUrl = false;
        for (String key : FILTER_KEY) {
            if (StringUtils.contains(url, key)) {
                isOnlyShareUrl = true;
            }
        }
        if (isOnlyShareUrl) {
            return url;
        }

        CookieManager manager = CookieManager.getInstance();
        String cookiesStr = manager.getCookie(url);
        // A URL with no cookies is returned as it is.
        if (!StringUtils.isBlank(cookiesStr)) {
            // StringUtils.split treats both ';' and ' ' as separators and merges adjacent ones, so
            // a value containing a space is cut at that space.
            String[] cookies = StringUtils.split(cookiesStr, "; ");
            String extraStr = "";
            try {
                for (String cookie : cookies) {
                    if (StringUtils.startsWith(cookie, "WM_INFO=")) {
                        // The value is everything after the first '='.
                        String value = StringUtils.substring(cookie, StringUtils.indexOf(cookie, "=") + 1);
                        extraStr = "&setkey=WM_INFO&setvalue=" + URLEncoder.encode(value, "utf-8");
                        break;
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The '?' is added whenever the URL has cookies, even when no WM_INFO cookie was found
            // and extraStr stays empty.
            if (!StringUtils.contains(url, "?")) {
                url += "?";
            }
            url += extraStr;
        }
        return url;
    }

}

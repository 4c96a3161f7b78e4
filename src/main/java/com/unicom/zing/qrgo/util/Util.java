/*
 * Shared static helpers for screen size and unit conversion, view animation, logging, hashing,
 * stream reading and request signing. getDigest, MD5recoding and getBytes together build the
 * signed parameter sets produced by conversionaPrametersToAjaxParams and buildServiceGetUrl. Both
 * of those add uid and timestamp to the caller's TreeMap, sign it, then add the digest. The rest
 * are independent one-call helpers with no shared state.
 */
package com.unicom.zing.qrgo.util;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Environment;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.RotateAnimation;

import com.alibaba.fastjson.JSON;
import com.unicom.zing.qrgo.QRGApplication;
import com.unicom.zing.qrgo.activities.common.Interface.Action1;
import com.unicom.zing.qrgo.entities.browser.BrowserMenu;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.http.AjaxParams;

import org.apache.commons.lang3.StringUtils;

public class Util {
    /**
     * 获取屏幕的宽度和高度
     */
    public static int[] getScreenDispaly(Context context) {
        // Returns {width, height} in pixels, or {0, 0} when no WindowManager service is available.
        int[] result;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            int width = wm.getDefaultDisplay().getWidth();
            int height = wm.getDefaultDisplay().getHeight();
            result = new int[]{width, height};
        } else {
            result = new int[]{0, 0};
        }//if

        return result;
    }//getScreenDispaly

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dp(Context context, float dpValue) {
        // Divides by the display density and adds 0.5 before the int cast, so positive results
        // round to nearest; 30 at density 2.0 gives 15.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue / scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dp2px(Context context, float pxValue) {
        // Multiplies by the density and rounds like px2dp; 10 at density 1.5 gives 15.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dp2px(float dp) {
        // Uses the system resources' density, so no Context is needed, and truncates instead of
        // rounding: 3.3 at density 1.5 gives 4.95 and returns 4.
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * scale);
    }

    public static void rotateAnim(Context context, int startAngle, int endAngle, long duration, boolean isFillAfter, View self) {
        // Pivots at 0.5 of the view's own width and height, so the view spins about its centre.
        RotateAnimation anim = new RotateAnimation(startAngle, endAngle,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(duration);
        anim.setFillAfter(isFillAfter);
        // Clears any animation already on the view before attaching the new one.
        self.clearAnimation();
        self.setAnimation(anim);
    }

    public static void rotateAnim(int startAngle, int endAngle, long duration, View view) {
        // Same centred rotation as the overload above, but it always keeps the end angle after
        // finishing.
        view.clearAnimation();
        RotateAnimation ra = new RotateAnimation(startAngle, endAngle,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        ra.setDuration(duration);
        ra.setFillAfter(true);
        view.setAnimation(ra);

    }

    public static void ObjectAnim(View view, String propertyName, float from, float to, final Action1 completeListener) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, propertyName, from, to);
        // Runs for a fixed 200 ms, easing in and out.
        objectAnimator.setDuration(200).setInterpolator(new AccelerateDecelerateInterpolator());
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The listener is optional; when null the animation runs with no callback.
                if (completeListener != null) {
                    completeListener.func();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        objectAnimator.start();
    }

    public static boolean match(String regex, CharSequence str) {
        // Compiles the pattern on every call; matches() needs the whole input to match, not a
        // substring.
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }

    public static void i(String str) {
        // Uses the class name of the stack frame at index 3 as the log tag.
        String name = Thread.currentThread().getStackTrace()[3].getClassName();
        if (str == null) {
            // A null message logs an error and then still logs an empty string under the derived
            // tag.
            Log.e("error", "log content is null");
        }
        Log.i(name, StringUtils.defaultString(str));
    }

    public static void i(String tag, String str) {
        Log.i(tag, StringUtils.defaultString(str));
    }

    public static String MD5recoding(String input) {
        try {
            MessageDigest digest = MessageDigest.getInstance("Md5");
            byte[] result = digest.digest(getBytes(input));
            StringBuilder sb = new StringBuilder();
            for (byte b : result) {
                // OR-ing 0x100 forces three hex digits and substring(1, 3) keeps the last two, so
                // each byte becomes two lowercase digits; 0x0A becomes "10a", then "0a".
                sb.append(Integer.toHexString((b & 0xFF) | 0x100).substring(1, 3));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure, such as the digest algorithm being unavailable, is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    /**
     * 获取一个String对象的byte数组形式
     *
     * @return if value is null, return null ; if value is empty,return empty byte[]
     */
    public static byte[] getBytes(String value) {
        return value == null ? null : value.getBytes(Charset.forName("UTF-8"));
    }

    /**
     * 组装获取摘要
     *
     * @param application QRGApplication对象
     * @param treeMap     摘要体内容
     * @param loginType   登录时传true;否则传false
     * @return digest摘要
     */
    public static StringBuffer getDigest(QRGApplication application, TreeMap<String, String> treeMap, boolean loginType) {
        // Builds id$check$k1$v1$...$kn$vn$check$id, where id is the phone number for login and the
        // uid otherwise. With uid "7", check code "c" and map {a=1, b=2} the result is
        // "7$c$a$1$b$2$c$7".
        StringBuffer buffer = new StringBuffer();
        String SEPARATOR = "$";
        // Values come from the application's stored "userLogin" and "userInfo" maps; a missing
        // entry is appended as the text "null".
        Map<String, String> sharedInfo = application.getSharedInfo("userLogin");
        String userPhoneNum = sharedInfo.get("userPhoneNum");
        String checkCodeStr = sharedInfo.get("checkCodeStr");
        String uid = application.getSharedInfo("userInfo").get("uid");
        if (loginType) {
            buffer.append(userPhoneNum)
                    .append(SEPARATOR)
                    .append(checkCodeStr)
                    .append(SEPARATOR);

            // TreeMap iterates keys in ascending order, so the same entries always give the same
            // string whatever order they were put in.
            for (Map.Entry<String, String> entry : treeMap.entrySet()) {
                buffer.append(entry.getKey())
                        .append(SEPARATOR)
                        .append(entry.getValue())
                        .append(SEPARATOR);
            }
            buffer.append(checkCodeStr)
                    .append(SEPARATOR)
                    .append(userPhoneNum);
        } else {
            buffer.append(uid)
                    .append(SEPARATOR)
                    .append(checkCodeStr)
                    .append(SEPARATOR);

            for (Map.Entry<String, String> entry : treeMap.entrySet()) {
                buffer.append(entry.getKey())
                        .append(SEPARATOR)
                        .append(entry.getValue())
                        .append(SEPARATOR);
            }
            buffer.append(checkCodeStr)
                    .append(SEPARATOR)
                    .append(uid);
        }//if
        // Only the length is logged, not the digest content.
        i("digest length: " + buffer.length());
        return buffer;
    }//getDigest

    public static boolean hasSdcard() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    /**
     * Reads in 4 KB chunks until end of stream. Both streams are closed only on success; a read
     * error propagates with the input still open.
     */
    public static byte[] readStream(InputStream inStream) throws Exception {
        byte[] buffer = new byte[1024 * 4];
        int len = -1;
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        while ((len = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        byte[] data = outStream.toByteArray();
        outStream.close();
        inStream.close();
        return data;
    }

    /**
     * @param body request body体
     */
    public static AjaxParams conversionaPrametersToAjaxParams(QRGApplication qRApplication, TreeMap<String, String> body) {
        //补全公共请求包体中的参数
        body.put("uid", qRApplication.getUserInfo().get("uid"));

        //获取时间戳
        String currentTimeMillis = System.currentTimeMillis() + "";
        // uid and timestamp are inserted before the digest is built, so both are covered by the
        // signature.
        body.put("timestamp", currentTimeMillis);

        //组装摘要
        String digestString = Util.getDigest(qRApplication, body, false).toString();
        //MD5加密摘要
        digestString = Util.MD5recoding(digestString);
        //往摘要中补充digest字段
        body.put("digest", digestString);

        //将请求体数据转换为afinal请求体格式
        AjaxParams params = new AjaxParams();
        // Entries are copied in the TreeMap's sorted key order.
        for (Map.Entry<String, String> entry : body.entrySet()) {
            params.put(entry.getKey(), entry.getValue());
        }

        return params;
    }

    /**
     * 将后台接口加参数缀到get方式请求参数后
     */
    public static String buildServiceGetUrl(String url, TreeMap<String, String> params) {
        // Null, empty or whitespace-only URLs give null, and the params map is left unchanged.
        if (StringUtils.isBlank(url)) {
            return null;
        }

        if (!StringUtils.endsWith(url, "?")) {
            url = url + "?";
        }

        // A null map is replaced by a new one so the common fields and digest can still be added.
        if (params == null) {
            params = new TreeMap<String, String>();
        }

        //补全公共请求包体中的参数
        params.put("uid", QRGApplication.getSelf().getUserInfo().get("uid"));

        //获取时间戳
        String currentTimeMillis = System.currentTimeMillis() + "";
        params.put("timestamp", currentTimeMillis);

        //组装摘要
        String digestString = Util.getDigest(QRGApplication.getSelf(), params, false).toString();
        //MD5加密摘要
        digestString = Util.MD5recoding(digestString);
        //往摘要中补充digest字段
        params.put("digest", digestString);

        //将请求体数据转换为URL后缀
        for (String str : params.keySet()) {
            // Keys come out sorted and each pair ends with "&". For example, "path" with {x=1}
            // becomes "path?digest=…&timestamp=…&uid=…&x=1&".
            String value = params.get(str);
            url += str + "=" + value + "&";
        }
        return url;
    }

    /**
     * 配置默认浏览器菜单
     *
     * @return json str默认浏览器菜单s
     */
    public static String configDefaultBrowserMenus() {
        // The list keeps refresh before share and is serialised as a JSON array of their values.
        List<String> defaultMenus = new ArrayList<>();
        defaultMenus.add(BrowserMenu.REFRESH.getValue());
        defaultMenus.add(BrowserMenu.SHARE.getValue());
        return JSON.toJSONString(defaultMenus);
    }

    /**
     * 根据图片地址加载bitmap
     */
    public static Bitmap parseUrlToBitmap(String photoUrl) {
        // Returns null when the URL is malformed, the read fails, or the bytes cannot be decoded
        // as an image.
        Bitmap bm = null;
        InputStream is = null;
        BufferedInputStream bis = null;
        final int IO_BUFFER_SIZE = 1024;
        try {
            URL url = new URL(photoUrl);
            is = url.openStream();
            bis = new BufferedInputStream(is, IO_BUFFER_SIZE);
            bm = BitmapFactory.decodeStream(bis);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bm;
    }

    /**
     * 获取窗口size
     *
     * @return Point.y = h, Point.x = w;
     */
    public static Point getWindowSize(Activity activity) {
        Point size = new Point();
        // getSize fills x with the width and y with the height of the default display.
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }

    /**
     * 震动
     */
    public static void shakeMeOnce() {
        Vibrator vibrator = (Vibrator) QRGApplication.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates for a fixed 50 ms using the application context.
        vibrator.vibrate(50);

    }

    /**
     * 比较两个Map<String,String>
     */
    public static boolean equalsStringMap(Map<String, String> o1, Map<String, String> o2) {
        // Each key of o1 must map to an equal value in o2, then each key of o2 to an equal value
        // in o1. StringUtils.equals handles nulls, so a missing key counts as null: {a=null}
        // equals {}.
        if (o1 != null && o2 != null) {
            Iterator i1 = o1.keySet().iterator();

            String value1;
            String value2;
            do {
                if (!i1.hasNext()) {
                    Iterator i2 = o2.keySet().iterator();

                    String key2;
                    do {
                        if (!i2.hasNext()) {
                            return true;
                        }

                        key2 = (String) i2.next();
                        value1 = (String) o1.get(key2);
                        value2 = (String) o2.get(key2);
                    } while (StringUtils.equals(value1, value2));

                    return false;
                }

                String key1 = (String) i1.next();
                value1 = (String) o1.get(key1);
                value2 = (String) o2.get(key1);
            } while (StringUtils.equals(value1, value2));

            return false;
        } else {
            // With at least one map null, the result is true only when both are null.
            return o1 == o2;
        }
    }

    public static boolean isStrNull(String url) {
        // True for null, "" and the literal text "null" in any case.
        return TextUtils.isEmpty(url) || url.equalsIgnoreCase("null");
    }

    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the platform's status_bar_height dimension by name; if the resource is not
        // found, 0 is returned.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}

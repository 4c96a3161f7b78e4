/*
 * Shows a one-time guide overlay for a named screen and reveals its tips one after another.
 * showGuideShader checks the type in the "isDecGuided" shared info, inflates the matching layout
 * into a dialog, records the type as shown and starts the runnable. Every 600 ms the runnable
 * makes the next tip visible with an animation, and on the second step it also lights the button
 * if the layout has one. After the third tip the runnable stops rescheduling itself and lets a tap
 * on the third tip dismiss the dialog. tipCount, the tip views and the dialog are instance state
 * shared between the two.
 */
package com.unicom.zing.qrgo.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.unicom.zing.qrgo.QRGApplication;
import com.unicom.zing.qrgo.R;

import java.util.Map;

/**
 * desc: 显示引导操作
 **/
public class ShowGuide {
    /**
     * Step of the reveal sequence: values 0 to 2 choose which tip to show and 3 ends the sequence;
     * it is reset to 0 for each new guide.
     */
    private int tipCount = 0;
    private Dialog dialog;
    private Context context;
    /**
     * mLightButton is assigned only for the two init layouts, and the runnable skips it while it
     * is null.
     */
    private ImageView mLightButton, mFirstTip, mSecondTip, mThirdTip;
    private QRGApplication appContext;
    private Animation animation;
    /**
     * Created on the constructing thread's Looper, which is where the runnable steps run.
     */
    private Handler handler = new Handler();

    public ShowGuide(Context context) {
        this.context = context;
        this.appContext = (QRGApplication) context.getApplicationContext();
    }

    /**
     * Returns true when the guide for this type was already shown, in which case nothing happens,
     * and false when the guide is shown now.
     */
    public boolean showGuideShader(String type) {
        boolean result = true;
        Map<String, String> isGuided = appContext.getSharedInfo("isDecGuided");
        // Only the exact string "true" counts as already shown, so a missing key shows the guide.
        if (!"true".equals(isGuided.get(type))) {
            View view = null;
            LayoutInflater _inflater = LayoutInflater.from(appContext);
            int viewId = 0;
            // Maps each known type string to a layout case; an unknown type gives -1.
            switch (type) {
                case "bannerStandard":
                    viewId = 3;
                    break;
                case "initSimple":
                    viewId = 0;
                    break;
                case "goodsFloor":
                    viewId = 4;
                    break;
                case "initStandard":
                    viewId = 1;
                    break;
                case "bannerSimple":
                    viewId = 2;
                    break;
                case "workstageMenus":
                    viewId = 5;
                    break;
                default:
                    viewId = -1;
                    break;
            }
            switch (viewId) {
                case 0:
                    view = _inflater.inflate(R.layout.guide_decorate_init_simple, null);
                    mLightButton = (ImageView) view.findViewById(R.id.light_second_button);
                    break;
                case 1:
                    view = _inflater.inflate(R.layout.guide_decorate_init_standard, null);
                    mLightButton = (ImageView) view.findViewById(R.id.light_second_button);
                    break;
                case 2:
                    view = _inflater.inflate(R.layout.guide_decorate_banner_simple, null);
                    break;
                case 3:
                    view = _inflater.inflate(R.layout.guide_decorate_banner_standard, null);
                    break;
                case 4:
                    view = _inflater.inflate(R.layout.guide_decorate_goods_floor, null);
                    break;
                case 5:
                    view = _inflater.inflate(R.layout.guide_workstage_menus_pull_down, null);
                    break;
            }
            mFirstTip = (ImageView) view.findViewById(R.id.light_first_tip);
            mSecondTip = (ImageView) view.findViewById(R.id.light_second_tip);
            mThirdTip = (ImageView) view.findViewById(R.id.light_third_tip);
            dialog = new Dialog(context, R.style.shader_dialog);
            dialog.setContentView(view);
            dialog.show();
            // tipCount is reset before the first post, so the sequence starts again from the first
            // tip.
            tipCount = 0;
            handler.postDelayed(runnable, 600);
            // The type is marked as shown and saved as soon as the dialog opens, not when it is
            // dismissed.
            isGuided.put(type, "true");
            appContext.saveSharedInfo("isDecGuided", isGuided);
            result = false;
        }

        return result;
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // A fresh animation is loaded on every step.
            animation = AnimationUtils.loadAnimation(context, R.anim.shader_tip_show);
            switch (tipCount) {
                case 0:
                    mFirstTip.setVisibility(View.VISIBLE);
                    mFirstTip.startAnimation(animation);
                    tipCount++;
                    break;
                case 1:
                    if (mLightButton != null) {
                        mLightButton.setVisibility(View.VISIBLE);
                        mLightButton.startAnimation(animation);
                    }
                    mSecondTip.setVisibility(View.VISIBLE);
                    mSecondTip.startAnimation(animation);
                    tipCount++;
                    break;
                case 2:
                    mThirdTip.setVisibility(View.VISIBLE);
                    mThirdTip.startAnimation(animation);
                    tipCount++;
                    break;
                default:
                    // Only at this last step does tapping the third tip close the dialog.
                    handler.removeCallbacks(runnable);
                    mThirdTip.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    // all tips shown, stop rescheduling
                    return;
            }
            // Steps 0 to 2 schedule the next step 600 ms later. For example, the tips appear 600,
            // 1200 and 1800 ms after the dialog shows, and tap-to-close is enabled at 2400 ms.
            handler.postDelayed(runnable, 600);
        }
    };
}

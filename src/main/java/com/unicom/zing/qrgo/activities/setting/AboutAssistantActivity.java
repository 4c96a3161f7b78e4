/*
 * Hosts the "about" pages in one frame, swapping two prebuilt fragments and keeping the header
 * title in step with the page shown. onCreate lays out the screen, and init shows the main
 * fragment without a back-stack entry, so the back stack is empty on that page. shiftFragment
 * pushes later pages onto the back stack. The left button and the hardware back key both pop one
 * entry if there is one and reset the title; otherwise they close the activity. The right button
 * is wired to clear the activity stack and open IndexActivity, but it starts out invisible.
 */
package com.unicom.zing.qrgo.activities.setting;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.activities.BaseActivity;
import com.unicom.zing.qrgo.activities.work.IndexActivity;
import com.unicom.zing.qrgo.fragments.about_assistant.AboutAssistantMainFragment;
import com.unicom.zing.qrgo.fragments.about_assistant.FunctionIntroduceFragment;
import com.unicom.zing.qrgo.util.ActivityUtil;

import java.util.HashMap;
import java.util.Map;

public class AboutAssistantActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Keys into fragmentsContainer and values accepted by shiftFragment; DEBUNK_FEEDBACK has no
     * fragment in the map.
     */
    public static final int MAIN_ABDOUT_ME = 16;
    public static final int FUNCTION_INTRODUCE = 17;
    public static final int DEBUNK_FEEDBACK = 18;
    private ImageView leftBtn;
    private TextView rightBtn;
    private TextView title;
    private View topView;
    /**
     * Obtained while the activity object is constructed, and reused by every transaction and
     * back-stack check below.
     */
    private FragmentManager fragmentManager = getFragmentManager();
    private FragmentTransaction transaction;
    private Map<Integer, Fragment> fragmentsContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_about_assistant);
        init();
    }

    private void findViews() {
        leftBtn = (ImageView) findViewById(R.id.btn_left);
        title = (TextView) findViewById(R.id.txt_title);
        rightBtn = (TextView) findViewById(R.id.btn_right);
        // Each fragment is built once here and reused, so returning to a page shows the same
        // instance rather than a fresh one.
        fragmentsContainer = new HashMap<Integer, Fragment>();
        fragmentsContainer.put(MAIN_ABDOUT_ME, AboutAssistantMainFragment.newInstance());
        fragmentsContainer.put(FUNCTION_INTRODUCE, FunctionIntroduceFragment.newInstance());
        topView = findViewById(R.id.include3);
    }

    private void init() {
        findViews();
        topView.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_bule));
        initTitle();
        initHomeButton();
        leftBtn.setOnClickListener(this);
        // The first page is committed without addToBackStack, so pressing back on it finishes the
        // activity instead of leaving an empty frame.
        transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.lay_ab_frg_box, fragmentsContainer.get(MAIN_ABDOUT_ME));
        transaction.commit();

    }

    private void initHomeButton() {
        rightBtn.setText("");
        rightBtn.setBackgroundResource(R.drawable.bg_back_home);
        rightBtn.setOnClickListener(this);
        rightBtn.setVisibility(View.INVISIBLE);
    }

    private void initTitle() {
        setMyTitle("关于码上购");
    }

    public void setMyTitle(String titleTxt) {
        title.setText(titleTxt);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                if (fragmentManager.getBackStackEntryCount() > 0) {
                    fragmentManager.popBackStack();
                    // Only one level of pages sits above the main one, so after a pop the main
                    // title is restored unconditionally; popBackStack runs asynchronously, so the
                    // title changes before the fragment does.
                    initTitle();
                } else {
                    finish();
                }
                break;
            case R.id.btn_right:
                ActivityUtil.exitAll();
                startActivity(new Intent(AboutAssistantActivity.this, IndexActivity.class));
                break;
        }

    }

    /**
     * Replaces the frame content with the page for location and records it on the back stack under
     * the fragment's name, setting the title before commit. For FUNCTION_INTRODUCE, the header
     * shows the function-introduction title until back is pressed.
     */
    public void shiftFragment(Integer location) {
        transaction = fragmentManager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        switch (location) {
            case MAIN_ABDOUT_ME:
                transaction.replace(R.id.lay_ab_frg_box, fragmentsContainer.get(MAIN_ABDOUT_ME));
                transaction.addToBackStack("AboutAssistantMainFragment");
                initTitle();
                transaction.commit();
                break;
            case FUNCTION_INTRODUCE:
                transaction.replace(R.id.lay_ab_frg_box, fragmentsContainer.get(FUNCTION_INTRODUCE));
                setMyTitle("功能介绍");
                transaction.addToBackStack("FunctionIntroduceFragment");
                transaction.commit();
                break;
            case DEBUNK_FEEDBACK:

                break;

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStack();
                initTitle();
            } else {
                this.finish();
            }
        }
        // Returning false reports the key as not handled, whatever the key code.
        return false;

    }

}

/*
 * Base statistics screen whose bottom radio buttons switch fragments inside one container.
 * Subclasses map a button id to a fragment through newInstance; fragments are cached in a
 * SparseArray keyed by that id and tagged in the FragmentManager with the id as a string, so a
 * recreated activity reuses restored fragments instead of adding copies. Switching hides the
 * current fragment and adds or shows the chosen one, so visited fragments stay alive.
 */
package com.unicom.zing.qrgo.activities.statistic;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.activities.BaseActivity;
import com.unicom.zing.qrgo.fragments.statistic.BaseFragment;

/**
 * 用于展示统计界面，下面有Tab菜单 分别对应不同的统计界面。<br/>
 */
public abstract class BaseStatisticActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener{


    private FrameLayout mFragmentContainerFrameLayout;
    protected RelativeLayout mNavContainer;

    private RadioGroup mNavRadioGroup;

    //已添加的Fragment容器
    private SparseArray<Fragment> mFragments;
    //当前展示的fragment
    private Fragment mCurrentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_statistic);

        findViews();

        initDatas();

        bindEvent();

        // Runs last because checking the default tab fires onCheckedChanged when that button was
        // not already checked, which needs mFragments and the listener in place and creates the
        // first fragment through newInstance.
        adjustView();
    }

    private void findViews() {
        mFragmentContainerFrameLayout = (FrameLayout) findViewById(R.id.activity_statistics_framelayout_fragmentcontainer);
        mNavContainer = (RelativeLayout) findViewById(R.id.activity_statstic_relativelayout_nav_container);
        mNavRadioGroup = (RadioGroup) findViewById(R.id.activity_statistics_radiogroup_nav);
    }

    private void initDatas() {
        mFragments = new SparseArray<Fragment>();
    }

    private void bindEvent() {
        mNavRadioGroup.setOnCheckedChangeListener(this);
    }

    private void adjustView() {

        //默认选中今日菜单
        mNavRadioGroup.check(R.id.activity_statistics_menu_radiobutton_today);

        //设置RadioButton图标的尺寸
        setMenuIcDrawableSize(R.id.activity_statistics_menu_radiobutton_today);
        setMenuIcDrawableSize(R.id.activity_statistics_menu_radiobutton_month);
        setMenuIcDrawableSize(R.id.activity_statistics_menu_radiobutton_history);
    }

    protected void addFragment(Fragment fragment, boolean isAdd) {
        FragmentTransaction fmBegin = this.getFragmentManager().beginTransaction();
        if (isAdd) {
            //隐藏当前Fragment，避免与新添加的重叠
            if (mCurrentFragment != null) {
                fmBegin.hide(mCurrentFragment);
            }
            // onCheckedChanged caches the fragment before calling here, so the tag is its button
            // id, e.g. String.valueOf of the key found at that cache index; an uncached fragment
            // gets a null tag and cannot be found by tag later.
            int index = mFragments.indexOfValue(fragment);
            String tag = index >= 0 ? String.valueOf(mFragments.keyAt(index)) : null;
            fmBegin.add(R.id.activity_statistics_framelayout_fragmentcontainer, fragment, tag);
        } else {
            //隐藏当前Fragment
            if (mCurrentFragment != null) {
                fmBegin.hide(mCurrentFragment);
            }
            //显示新的Fragment
            fmBegin.show(fragment);
        }

        // The current fragment is recorded at once; commit only schedules the transaction.
        mCurrentFragment = fragment;
        fmBegin.commit();
    }

    /**
     * 功能描述：设置菜单图标的尺寸
     */
    private void setMenuIcDrawableSize(int radioButtonId) {
        RadioButton radioButton = (RadioButton) findViewById(radioButtonId);

        Drawable[] drawables = radioButton.getCompoundDrawables();
        // Index 1 is the top drawable (order left, top, right, bottom); setCompoundDrawables uses
        // the bounds as set, so they must be given here.
        drawables[1].setBounds(0, 0, (int) this.getResources().getDimension(R.dimen.statistics_menu_ic_width),
                (int) this.getResources().getDimension(R.dimen.statistics_menu_ic_height));
        radioButton.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        Fragment fragment = mFragments.get(checkedId);
        // Skips work only when the cached fragment is already the one shown.
        if (mCurrentFragment == null || fragment == null || mCurrentFragment != fragment) {
            boolean isAdd = false;
            if (fragment == null) {
                //界面重建时，先找回FragmentManager已恢复的Fragment
                fragment = getFragmentManager().findFragmentByTag(String.valueOf(checkedId));
                if (fragment != null) {
                    mFragments.put(checkedId, fragment);
                }
            }
            if (fragment == null) {
                isAdd = true;
                fragment = newInstance(checkedId);
                //没有找到对应的Fragment 直接返回
                if(fragment==null){
                    // With no fragment for this id the tab stays checked but the container keeps
                    // what it showed.
                    return;
                }
                mFragments.put(checkedId, fragment);
            }
            addFragment(fragment, isAdd);
        }
    }

    /**
     * 功能描述：根据checkId来携带Fragment对象
     */
    protected abstract BaseFragment newInstance(int checkId);
}

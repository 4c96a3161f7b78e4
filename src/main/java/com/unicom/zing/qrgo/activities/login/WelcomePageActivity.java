/*
 * Shows a first-run guide of three full-screen pages in a ViewPager, with a background color view
 * tied to the pager and a row of dots marking the current page. Each page is a fragment built from
 * GUIDE_VIEWS by its index. A page layout that contains btn_start gets a button that opens
 * LoginActivity and closes the guide. The dot images are created once, one per page, and are
 * repainted by the page-change listener.
 */
package com.unicom.zing.qrgo.activities.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.util.Util;
import com.unicom.zing.qrgo.widget.pageView.TweenColorAnimationView;

import java.util.ArrayList;
import java.util.List;

public class WelcomePageActivity extends FragmentActivity {

    /**
     * Page layouts in swipe order. The array length sets the page count, the dot count and the
     * number of colors given to the color view.
     */
    private static final int[] GUIDE_VIEWS = new int[]{
            R.layout.welcome_page_1,
            R.layout.welcome_page_2,
            R.layout.welcome_page_3
    };
    private ViewPager mViewPager;
    private TweenColorAnimationView mColorAnimationView;
    private ViewGroup mViewPoints;
    private List<ImageView> imageViews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_welcome_page);
        initViews();
        initFunctions();
    }

    private void initViews() {
        mColorAnimationView = (TweenColorAnimationView) findViewById(R.id.ColorAnimationView);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mViewPoints = (ViewGroup) findViewById(R.id.viewPoints);
    }

    private void initFunctions() {

        MyFragmentStatePager adapter = new MyFragmentStatePager(getSupportFragmentManager());
        mViewPager.setAdapter(adapter);

        //隐藏底部虚拟按键
        if (Build.VERSION.SDK_INT > 18) {
            mViewPager.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            mViewPager.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        // One color per page, in page order.
        mColorAnimationView.setViewPager(mViewPager, GUIDE_VIEWS.length,
                0xff5bdcab,
                0xff85afee,
                0xffa5a1db);

        mColorAnimationView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Repaints every dot, and only the dot at the selected position gets the focused
                // image.
                int size = imageViews.size();
                for (int i = 0; i < size; i++) {
                    int drawable = (i == position) ? R.drawable.page_point_focused : R.drawable.page_point_unfocused;
                    imageViews.get(i).setImageDrawable(getResources().getDrawable(drawable));
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The list must be filled before the setCurrentItem calls below, since the listener reads
        // it.
        imageViews = new ArrayList<>();
        //生成圆点
        for (int guideView : GUIDE_VIEWS) {
            ImageView imageView = new ImageView(this);
            imageView.setPadding(Util.dp2px(10f), 0, Util.dp2px(10f), 0);
            imageViews.add(imageView);
            mViewPoints.addView(imageView);
        }
        //触发ViewPager改变事件
        mViewPager.setCurrentItem(1);
        mViewPager.setCurrentItem(0);
    }

    public class MyFragmentStatePager extends FragmentStatePagerAdapter {

        public MyFragmentStatePager(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // Builds a new fragment for each request, and the index it is given picks the layout.
            return new MyFragment(i);
        }

        @Override
        public int getCount() {
            return GUIDE_VIEWS.length;
        }

    }

    /**
     * A guide page; its index also goes into the arguments, from which the system rebuilds the
     * page with the empty constructor after the activity is recreated.
     */
    @SuppressLint("ValidFragment")
    public static class MyFragment extends Fragment {
        private int i;

        public MyFragment() {
        }

        public MyFragment(int i) {
            super();
            this.i = i;
            Bundle args = new Bundle();
            args.putInt("i", i);
            setArguments(args);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            i = getArguments().getInt("i");
            // Inflated without a parent, so the layout parameters on the page layout's root are
            // not applied.
            View v = inflater.inflate(GUIDE_VIEWS[i], null);
            View viewStart = v.findViewById(R.id.btn_start);
            // Only page layouts that contain btn_start get the button action.
            if (viewStart != null)
                viewStart.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // 启动登陆界面
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                        getActivity().finish();
                    }
                });
            return v;
        }
    }
}

/*
 * Builds a header bar from a layout that holds a title, a left image button and a right text
 * button, configured from XML attributes. The two-argument constructor inflates the layout, looks
 * up the three children, then applies the title, the right text and the left button's visibility.
 * After that, setTitle and setRightText update the bar at runtime. By default the left button
 * finishes the hosting activity.
 */
package com.unicom.zing.qrgo.LayoutViews.commonViews;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.unicom.zing.qrgo.R;

public class HeadTitleView extends RelativeLayout {
    private TextView mTitleTextView;
    private ImageButton mLeftImageButton;
    private Button mRightButton;

    /**
     * This constructor neither inflates the layout nor looks up the children, so the setters need
     * an instance built by the two-argument constructor.
     */
    public HeadTitleView(Context context) {
        super(context);
    }

    public HeadTitleView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.head_title);
        // Styleable indices: 2 is the title, 1 is the right-button text and 0 is the flag that
        // hides the left button, which defaults to false so the button shows.
        String title = typedArray.getString(2);
        String rightText = typedArray.getString(1);
        boolean hiddenLeft = typedArray.getBoolean(0,false);
        typedArray.recycle();

        // Inflation has to run before findViewById, because the lookups only search children
        // already attached to this layout.
        LayoutInflater.from(context).inflate(R.layout.head_title, this);

        mTitleTextView = findViewById(R.id.head_title_textview_title);
        mLeftImageButton = findViewById(R.id.head_title_imagebutton_leftside);
        mRightButton = findViewById(R.id.head_title_button_rightside);
        setTitle(title);
        // An empty or missing right text hides the button. It is shown again when setRightText
        // is later called with a non-empty text.
        setRightText(rightText);
        if(hiddenLeft){
            mLeftImageButton.setVisibility(GONE);
        }
        // The cast requires the view's context to be an Activity; any other context throws when
        // the button is clicked.
        mLeftImageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //默认返回功能
                ((Activity)context).finish();
                Log.i("HeadTitleView", "这是控件内部的回退");
            }
        });
    }

    public void setRightText(String rightText){
        if(!TextUtils.isEmpty(rightText)){

            mRightButton.setText(rightText);
            mRightButton.setVisibility(VISIBLE);
        }else {

            mRightButton.setVisibility(GONE);
        }
    }

    public void setTitle(String title){

        mTitleTextView.setText(title);
    }

    public void setLeftOnClickListener(OnClickListener onClickListener){



    }

    /**
     * This only replaces the click handler. Whether the right button can be seen is still decided
     * by setRightText.
     */
    public void setRightOnClickListener(OnClickListener onClickListener){

        mRightButton.setOnClickListener(onClickListener);
    }
}

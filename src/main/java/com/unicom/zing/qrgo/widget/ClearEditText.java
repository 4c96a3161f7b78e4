/*
 * An EditText that shows a clear icon on its right while it has focus and is not empty; a tap on
 * the icon empties the text. It listens to its own focus and text changes to update the icon, and
 * forwards them to optional callbacks. Focus changes reach OnCustomFocusChangeListener, and each
 * text change arrives as a String through TextChangedListener.
 */
package com.unicom.zing.qrgo.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.unicom.zing.qrgo.R;

/**
 * Search box with a clear button: the right compound drawable (a default one when the layout sets
 * none) shows while the box has focus and holds text, and a tap on it empties the box. The box
 * keeps its own focus listener, so callers listen through setOnCustomFocusChangeListener.
 */
public class ClearEditText extends EditText implements View.OnFocusChangeListener, TextWatcher {

    public interface TextChangedListener {
        void afterTextChanged(String text);
    }

    public interface OnCustomFocusChangeListener {
        void onFocusChange(View v, boolean hasFocus);
    }

    private Drawable mClearDrawable;
    private boolean mHasFocus;
    private TextChangedListener mTextChangedListener;
    private OnCustomFocusChangeListener mCustomFocusChangeListener;

    public ClearEditText(Context context, AttributeSet attrs) {
        // Passing editTextStyle keeps the look of a plain EditText, which the two-argument super
        // would also give.
        super(context, attrs, android.R.attr.editTextStyle);
        mClearDrawable = getCompoundDrawables()[2];
        if (mClearDrawable == null) {
            mClearDrawable = getResources().getDrawable(R.drawable.clear_input);
        }
        // setCompoundDrawables uses the drawable's own bounds, so without these bounds the icon
        // would draw at zero size.
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
        setClearIconVisible(false);
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    public void setTextChangeListener(TextChangedListener listener) {
        mTextChangedListener = listener;
    }

    public void setOnCustomFocusChangeListener(OnCustomFocusChangeListener listener) {
        mCustomFocusChangeListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A non-null right drawable means the icon is currently shown, so a tap there while it is
        // hidden does nothing.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            // The hit area is the strip between the right padding and the text area. For example,
            // with width 300, paddingRight 10 and a 40 px icon (total right padding 50), x must
            // lie between 250 and 290.
            boolean onClear = event.getX() > getWidth() - getTotalPaddingRight()
                    && event.getX() < getWidth() - getPaddingRight();
            if (onClear) {
                // Emptying the text fires onTextChanged with length 0, which hides the icon again.
                setText("");
            }
        }
        // The event always goes on to EditText, so the cursor and keyboard still respond to the
        // same tap.
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Saved for onTextChanged, which only shows or hides the icon while the box has focus.
        mHasFocus = hasFocus;
        setClearIconVisible(hasFocus && getText().length() > 0);
        if (mCustomFocusChangeListener != null) {
            mCustomFocusChangeListener.onFocusChange(v, hasFocus);
        }
    }

    private void setClearIconVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        // The left, top and bottom drawables are passed back unchanged; only the right one is
        // swapped.
        setCompoundDrawables(drawables[0], drawables[1], visible ? mClearDrawable : null, drawables[3]);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Without focus the icon stays as onFocusChange left it, which is hidden.
        if (mHasFocus) {
            setClearIconVisible(s.length() > 0);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (mTextChangedListener != null) {
            mTextChangedListener.afterTextChanged(s.toString());
        }
    }
}

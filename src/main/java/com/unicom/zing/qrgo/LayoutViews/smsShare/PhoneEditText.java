package com.unicom.zing.qrgo.LayoutViews.smsShare;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Input for a list of phone numbers that reports every cursor or selection move, so the screen
 * can keep the selection on whole numbers.
 */
public class PhoneEditText extends EditText {

    public interface OnSelectionChangeListener {
        void onSelectionChange(int selStart, int selEnd);
    }

    private OnSelectionChangeListener mSelectionChangeListener;

    public PhoneEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSelectionChangeListener(OnSelectionChangeListener listener) {
        mSelectionChangeListener = listener;
    }

    /**
     * Fires for cursor moves as well as range selections. selStart equals selEnd for a bare
     * cursor.
     */
    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        // super runs first, so the listener sees the selection already applied.
        super.onSelectionChanged(selStart, selEnd);
        // Can run during construction, before any listener is set.
        if (mSelectionChangeListener != null) {
            mSelectionChangeListener.onSelectionChange(selStart, selEnd);
        }
    }
}

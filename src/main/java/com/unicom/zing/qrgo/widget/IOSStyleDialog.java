/*
 * Builds a fixed-width alert with an optional title, a message and up to two buttons. The Builder
 * only stores texts, listeners, the cancelable flag and a message-styling hook; create reads them
 * once, inflates R.layout.dialog_ios_style into a plain IOSStyleDialog and binds each value, so
 * setter calls after create do not change that dialog. Each button is shown only when its text is
 * set, and the divider between them only when both are.
 */
package com.unicom.zing.qrgo.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.unicom.zing.qrgo.R;

/**
 * iOS-style alert: optional title, a message and one or two buttons side by side (left, right).
 * A button whose listener is null just dismisses the dialog; a listener gets the dialog and
 * dismisses it itself when it should close.
 */
public class IOSStyleDialog extends Dialog {

    /**
     * Turned into pixels by the screen density in create, for example 270 × 3.0 = 810 px.
     */
    private static final int DIALOG_WIDTH_DP = 270;

    public IOSStyleDialog(Context context) {
        super(context);
    }

    public static class Builder {

        /** Lets the caller restyle the message view (size, padding) before the dialog shows. */
        public interface OnSetTextStyle {
            void setStyle(TextView messageView);
        }

        private final Context mContext;
        private String mTitle;
        private String mMessage;
        /**
         * Stays false unless set, so by default neither the back key nor a tap outside closes the
         * dialog.
         */
        private boolean mCancelable;
        private String mLeftText;
        private String mRightText;
        private DialogInterface.OnClickListener mLeftListener;
        private DialogInterface.OnClickListener mRightListener;
        private OnSetTextStyle mMessageStyleSetter;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public Builder setMessage(int resId) {
            // The string is looked up at once through the builder's context.
            return setMessage(mContext.getString(resId));
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public Builder setLeftButton(String text, DialogInterface.OnClickListener listener) {
            mLeftText = text;
            mLeftListener = listener;
            return this;
        }

        public Builder setRightButton(String text, DialogInterface.OnClickListener listener) {
            mRightText = text;
            mRightListener = listener;
            return this;
        }

        public Builder setRightButton(int resId, DialogInterface.OnClickListener listener) {
            return setRightButton(mContext.getString(resId), listener);
        }

        public Builder setMessageStyleSetter(OnSetTextStyle setter) {
            mMessageStyleSetter = setter;
            return this;
        }

        public IOSStyleDialog create() {
            final IOSStyleDialog dialog = new IOSStyleDialog(mContext);
            // Must come before setContentView, as a window feature can only be requested before
            // content is added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View layout = LayoutInflater.from(mContext).inflate(R.layout.dialog_ios_style, null);
            int width = (int) (DIALOG_WIDTH_DP * mContext.getResources().getDisplayMetrics().density);
            // Inflated without a parent, so the size is given here: fixed width, height wrapping
            // the content.
            dialog.setContentView(layout, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
            Window window = dialog.getWindow();
            if (window != null) {
                // Clears the window's own background so only the inflated layout's background
                // shows.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            dialog.setCancelable(mCancelable);
            dialog.setCanceledOnTouchOutside(mCancelable);

            TextView title = (TextView) layout.findViewById(R.id.dialog_title);
            // A null or empty title hides the title view.
            if (TextUtils.isEmpty(mTitle)) {
                title.setVisibility(View.GONE);
            } else {
                title.setText(mTitle);
            }
            TextView message = (TextView) layout.findViewById(R.id.dialog_message);
            message.setText(mMessage);
            if (mMessageStyleSetter != null) {
                // Runs after the text is set, so the hook sees the final message.
                mMessageStyleSetter.setStyle(message);
            }

            Button left = (Button) layout.findViewById(R.id.dialog_left);
            Button right = (Button) layout.findViewById(R.id.dialog_right);
            // The left button reports BUTTON_NEGATIVE and the right BUTTON_POSITIVE, so one
            // listener shared by both can tell them apart.
            bindButton(dialog, left, mLeftText, mLeftListener, DialogInterface.BUTTON_NEGATIVE);
            bindButton(dialog, right, mRightText, mRightListener, DialogInterface.BUTTON_POSITIVE);
            // If either text is null the divider is hidden, since only one button (or none)
            // remains.
            if (mLeftText == null || mRightText == null) {
                layout.findViewById(R.id.dialog_button_divider).setVisibility(View.GONE);
            }
            return dialog;
        }

        private void bindButton(final IOSStyleDialog dialog, Button button, String text,
                                final DialogInterface.OnClickListener listener, final int which) {
            // A null text hides the button and attaches no click listener.
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A listener takes over closing; without one the click just dismisses.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}

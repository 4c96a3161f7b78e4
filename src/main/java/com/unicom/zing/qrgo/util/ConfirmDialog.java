/*
 * Builds its layout in code: a centred message and a full-width confirm button. The button
 * dismisses the dialog first and then calls the registered listener, if there is one.
 */
package com.unicom.zing.qrgo.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tells that the login password was changed; its one button closes it and calls doConfirm.
 */
public class ConfirmDialog extends Dialog {
    private ClickListenerInterface clickListener;

    public interface ClickListenerInterface {
        void doConfirm();
    }

    public ConfirmDialog(Context context) {
        super(context);
    }

    /**
     * The listener is read when the button is clicked, so it may be set before or after show.
     */
    public void setClicklistener(ClickListenerInterface clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which is why it follows super.onCreate but precedes the
        // layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = Util.dp2px(getContext(), 20);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        // The bottom padding is half the others (10 dp against 20) because the button's top margin
        // already adds space.
        root.setPadding(pad, pad, pad, pad / 2);
        TextView message = new TextView(getContext());
        message.setText("密码修改成功，请使用新密码登录");
        message.setGravity(Gravity.CENTER);
        message.setTextSize(16);
        root.addView(message);
        Button confirm = new Button(getContext());
        confirm.setText("确定");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before doConfirm runs, and with no listener a tap only
                // closes it.
                dismiss();
                if (clickListener != null) {
                    clickListener.doConfirm();
                }
            }
        });
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = pad;
        root.addView(confirm, lp);
        setContentView(root);
    }
}

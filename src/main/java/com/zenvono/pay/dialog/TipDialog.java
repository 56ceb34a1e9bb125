/*
 * Single-button notice dialog that shows the caller's message; the affirm button only dismisses
 * it.
 */
package com.zenvono.pay.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenvono.pay.utils.ResourceUtil;

/**
 * 说明：“提示”对话框，只有一个确定按钮（账号冻结、登录过期等）
 */
public class TipDialog extends BaseDialog {

    public TipDialog(Context context, String message) {
        super(context);
        setContentView(ResourceUtil.getLayoutId(context, "dialog_tip"));
        TextView messageText = findViewById(ResourceUtil.getId(context, "tv_message"));
        messageText.setText(message);
        Button affirmButton = findViewById(ResourceUtil.getId(context, "af_btn_affirm"));
        affirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Tapping outside the window does not close it; the affirm button is the visible way out.
        setCanceledOnTouchOutside(false);
    }
}

/*
 * Shows the paid-in-full notice from dialog_free_pay. Its single button dismisses the dialog and
 * then finishes the context when that context is an Activity that is not already finishing. Back
 * and outside touches cannot close it, so the button is the only way out.
 */
package com.zenvono.pay.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.zenvono.pay.utils.ResourceUtil;

/**
 * 说明：订单已由余额/代金券全额抵扣时的支付成功提示，点击按钮后关闭并结束支付页面
 */
public class FreePayDialog extends BaseDialog {

    public FreePayDialog(final Context context) {
        super(context);
        setContentView(ResourceUtil.getLayoutId(context, "dialog_free_pay"));
        Button affirmButton = findViewById(ResourceUtil.getId(context, "af_btn_affirm"));
        affirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // With a non-Activity context only the dialog closes.
                if (context instanceof Activity && !((Activity) context).isFinishing()) {
                    ((Activity) context).finish();
                }
            }
        });
        // 订单已完成，只能通过按钮离开
        setCancelable(false);
    }
}

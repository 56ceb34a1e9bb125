/*
 * Shows the balance explanation from dialog_money_intro; the af_btn_affirm button, Back or a touch
 * outside closes it.
 */
package com.zenvono.pay.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.zenvono.pay.utils.ResourceUtil;

/**
 * 说明：平台余额说明
 */
public class MoneyIntroDialog extends BaseDialog {

    public MoneyIntroDialog(Context context) {
        super(context);
        setContentView(ResourceUtil.getLayoutId(context, "dialog_money_intro"));
        Button closeButton = findViewById(ResourceUtil.getId(context, "af_btn_affirm"));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setCanceledOnTouchOutside(true);
    }
}

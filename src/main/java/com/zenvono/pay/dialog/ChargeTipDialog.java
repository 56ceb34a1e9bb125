/*
 * Confirms the account to be recharged, with the account name highlighted inside a formatted tip,
 * and starts the recharge on the activity only when the user confirms.
 */
package com.zenvono.pay.dialog;

import android.graphics.Color;

import com.zenvono.pay.activity.RechargeActivity;
import com.zenvono.pay.inter.ConsentListener;
import com.zenvono.pay.utils.CommonUtil;

public class ChargeTipDialog extends ConfirmDialog {

    private RechargeActivity activity;

    public ChargeTipDialog(RechargeActivity activity, String title, String negativeButtonText, String positiveButtonText, String account) {
        super(activity, title, negativeButtonText, positiveButtonText);
        this.activity = activity;
        // The first occurrence of account in the formatted text is colored; e.g. an account found
        // at index 12 with length 3 gives the range 12 to 15.
        String tipText = String.format(this.activity.getString("af_charge_acccount_tip"), account);
        // 将账号部分高亮显示
        setMessage(CommonUtil.highlightText(tipText, Color.parseColor("#06be77"), tipText.indexOf(account), tipText.indexOf(account) + account.length()));
        setConsentListener(new ConsentListener() {
            @Override
            public void onCancel() {
                dismiss();
            }

            @Override
            public void onConfirm() {
                // startRecharge runs before dismiss; cancel only closes the dialog.
                ChargeTipDialog.this.activity.startRecharge();
                dismiss();
            }
        });
    }
}

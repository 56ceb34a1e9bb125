/*
 * Asks for a recharge amount in a confirm dialog with a single text field and hands any non-empty
 * entry back to the RechargeActivity that opened it. The soft keyboard is shown once the dialog
 * window is up and hidden before either button closes the dialog.
 */
package com.zenvono.pay.dialog;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.zenvono.pay.activity.RechargeActivity;
import com.zenvono.pay.inter.ConsentListener;
import com.zenvono.pay.utils.KeyboardUtil;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.ResourceUtil;

public class AmountDialog extends ConfirmDialog {

    private RechargeActivity activity;
    private EditText amountInput;

    public AmountDialog(RechargeActivity activity, String title) {
        super(activity, title, null, null);
        this.activity = activity;
        // The inflated field view becomes the dialog's content through setContentLayout below,
        // replacing any message text.
        View amountView = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId(activity, "dialog_edit_amount"), null);
        amountInput = amountView.findViewById(ResourceUtil.getId(activity, "et_amount"));
        amountInput.setFocusable(true);
        amountInput.setFocusableInTouchMode(true);
        amountInput.requestFocus();
        amountInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LogUtil.e("Amount", "s:" + s);
                LogUtil.e("Amount", "start:" + start);
                LogUtil.e("Amount", "before:" + before);
                LogUtil.e("Amount", "count:" + count);
                // 金额不允许以0开头
                if (start == 0 && !TextUtils.isEmpty(s) && Integer.valueOf(s.toString()) == 0) {
                    // Typing "0" into an empty field gives start 0 and value 0, so the text is
                    // cleared; pasting "05" at the start parses to 5 and stays. Clearing fires
                    // this callback again with empty text, and the isEmpty check stops it there.
                    amountInput.getText().clear();
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        setContentLayout(amountView);
        setConsentListener(new ConsentListener() {
            @Override
            public void onCancel() {
                KeyboardUtil.hideSoftInput(amountInput);
                dismiss();
            }

            @Override
            public void onConfirm() {
                KeyboardUtil.hideSoftInput(amountInput);
                // Trimmed, so blank input counts as empty and leaves the amount unchanged; the
                // dialog closes either way.
                String amountString = amountInput.getText().toString().trim();
                if (!TextUtils.isEmpty(amountString)) {
                    // The amount is set before refreshAmount so the refresh shows the new value.
                    AmountDialog.this.activity.setAmount(amountString);
                    AmountDialog.this.activity.refreshAmount();
                }
                dismiss();
            }
        });

    }

    @Override
    public void show() {
        // The window must exist before the soft keyboard can be shown for the field.
        super.show();
        KeyboardUtil.showSoftInput(amountInput);
    }
}

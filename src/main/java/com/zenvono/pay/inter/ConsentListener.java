/*
 * Callback pair for a confirmation dialog: onConfirm for the positive button, onCancel for the
 * negative one.
 */
package com.zenvono.pay.inter;

/**
 * 说明：确认对话框的按钮回调
 */
public interface ConsentListener {

    void onConfirm();

    void onCancel();
}

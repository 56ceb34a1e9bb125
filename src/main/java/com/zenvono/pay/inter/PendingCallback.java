package com.zenvono.pay.inter;

/**
 * 说明：等待中的操作回调（SDK 只保存，不调用）
 */
public interface PendingCallback {
}

/*
 * Single callback that RealNameDialog invokes after a successful verification, so a screen can
 * show the verified state.
 */
package com.zenvono.pay.inter;

/**
 * 说明：实名认证完成后刷新界面
 */
public interface RealNameCallback {

    void showRealNameVerified();
}

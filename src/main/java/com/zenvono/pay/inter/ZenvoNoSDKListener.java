/*
 * Results the SDK reports back to the game for init, login, account change, logout, the
 * anti-addiction query, real-name registration and payment outcomes. RealNameDialog calls
 * onRealNameRegister with "1" on success.
 */
package com.zenvono.pay.inter;

/**
 * 说明：SDK 回调给游戏的结果
 */
public interface ZenvoNoSDKListener {

    void onInitSuccess();

    void onInitFailure(String error);

    void onLoginSuccess(String userId, String token);

    void onLoginFailure(String error);

    void onLoginCancel();

    void onChangeUser();

    void onLogout();

    void onPreventWallowQuery(String state);

    void onRealNameRegister(String state);

    void onPaySuccess(String orderNo);

    void onPayFailure(String orderNo);

    void onPayCancel();

    void onPayUnderway(String orderNo);
}

/*
 * Runs a quick-login screen with three routes: guest login, Facebook login, and an SMS-based
 * one-key login. On success each route stores the user in ZenvoNoPaySdk and AccountStore and
 * reports it through the SDK listener. onMyClick dispatches the buttons and, when the agreement
 * box is unticked, shows a ConfirmDialog that ticks it before the chosen login starts. The SMS
 * route runs from requestSmsToken to sendSms; the send-status broadcast then reaches
 * SmsSendReceiver, which starts handler message 0 polls through pollLoginResult until the server
 * answers or the timeout message fires. returnToLogin cancels both handler messages and opens
 * LoginActivity with the same username extra.
 */
package com.zenvono.pay.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zenvono.net.SdkEntry;
import com.zenvono.net.callback.ApiCallback;
import com.zenvono.pay.ZenvoNoPaySdk;
import com.zenvono.pay.db.AccountStore;
import com.zenvono.pay.callback.ResponseHandler;
import com.zenvono.pay.dialog.ConfirmDialog;
import com.zenvono.pay.dialog.ProgressPopup;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.inter.ZenvoNoSDKListener;
import com.zenvono.pay.inter.ConsentListener;
import com.zenvono.pay.utils.AgreementUtil;
import com.zenvono.pay.utils.AppUtils;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.ToastUtils;
import com.zenvono.pay.view.LoadingDialog;
import com.zenvono.pay.view.TitleView;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.security.SecureRandom;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Handler.Callback so the handler built in bindViews delivers poll and timeout messages
 * to handleMessage, and acts as the listener for the agreement checkbox.
 */
public class LoginOneKeyActivity extends BaseActivity implements Handler.Callback, CompoundButton.OnCheckedChangeListener {
    static String TAG = LoginOneKeyActivity.class.getSimpleName();
    private TextView registerView;
    private TextView agreementView;
    private TextView facebookLoginView;
    private CheckBox agreeCheckBox;
    private ProgressPopup loadingDialog;
    private SmsSendReceiver smsReceiver;
    private Handler handler;
    private String smsToken;
    /**
     * The PendingIntent built in sendSms and the IntentFilter registered in bindViews both use
     * this action, which is how the send result reaches SmsSendReceiver.
     */
    private static String smsSendAction = "SMS_SEND_ACTIOIN";
    private Button touristLoginView;
    Uri loginUri = Uri.parse("content://com.zenvono.logincon/login/" + 1);
    private int retryCount = 0;
    /**
     * onBackPressed sets this. Every listener success and failure call in the login callbacks
     * checks it, so no result is reported after the user has cancelled.
     */
    private boolean loginCancelled = false;
    /**
     * Read once from the SDK singleton when the activity is constructed; it may be null, so each
     * use is null-checked.
     */
    ZenvoNoSDKListener loginListener = ZenvoNoPaySdk.getInstance().getListener();

    private LoadingDialog waitDialog;
    /**
     * Facebook results only reach facebookCallback if onActivityResult forwards them to this
     * manager.
     */
    private CallbackManager callbackManager;//Facebook登录回调管理者

    private final int maxPollCount = 20;

    /**
     * Message code for the login timeout, kept distinct from 0 (the poll message) so
     * removeMessages can cancel either one alone.
     */
    private final int timeoutMessage = 10;

    /**
     * Delay in milliseconds before the first poll after the SMS is sent and between polls after
     * each 104 reply.
     */
    private final int pollInterval = 1000;

    @Override
    public boolean handleMessage(Message msg) {
        // Message 0 issues exactly one poll request, and a 104 reply schedules the next one. The
        // timeout message is posted 10 s after the token request starts, and dismissLoading,
        // returnToLogin and onDestroy remove it, so it fires only if none of those ran first.
        switch (msg.what) {
            case 0:
                pollLoginResult();//不断轮询服务器
                break;
            case timeoutMessage://如果中途服务器给出回应，直接将此消息清除
                showShortToast(ZenvoNoPaySdk.getLocalizedString("af_ok_login_fail_tip"));
                returnToLogin();//超时服务器无响应返回登录界面
                break;
        }
        return false;
    }
    @Override
    public View onCreateView() {
        // The layout is inflated by name and set in initView.
        return null;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }
    private void initView() {
        View rootView = inflateViewByXML("activity_login_onekey");
        setContentView(rootView);
        bindViews(rootView);
        loadingDialog = new ProgressPopup(this);
        waitDialog = new LoadingDialog(this);
        waitDialog.setMessage(ZenvoNoPaySdk.getLocalizedString("af_submission"));
        waitDialog.setCanceledOnTouchOutside(false);
        // Back can dismiss the wait dialog, but a tap outside it cannot.
        waitDialog.setCancelable(true);
        //Facebook登录
        callbackManager = CallbackManager.Factory.create();
        // Registered once per activity instance; the result arrives later through
        // onActivityResult.
        LoginManager.getInstance().registerCallback(callbackManager, facebookCallback);
    }
    private TitleView titleView;

    private void bindViews(View rootView) {
        registerView = (TextView) findViewByName(rootView, "btn_register");
        agreementView = (TextView) findViewByName(rootView, "af_tv_user_agreement");
        facebookLoginView = (TextView) findViewByName(rootView, "btn_fb_login");
        agreeCheckBox = (CheckBox) findViewByName(rootView, "af_cb_user_agree");
        touristLoginView = (Button) findViewByName(rootView,"btn_other_login");
        titleView = (TitleView) findViewByName(rootView,"title_view");
        // Hides the back icon in the title bar.
        titleView.setIvBackGone(true);

        // All four buttons share this listener; onMyClick tells them apart by comparing the view
        // against these fields.
        registerView.setOnClickListener(this);
        agreementView.setOnClickListener(this);
        facebookLoginView.setOnClickListener(this);
        touristLoginView.setOnClickListener(this);
        agreeCheckBox.setOnCheckedChangeListener(this);

        // The receiver lives for the whole activity lifetime: it is registered here and
        // unregistered in onDestroy.
        IntentFilter intentFilter = new IntentFilter(smsSendAction);
        smsReceiver = new SmsSendReceiver();
        registerReceiver(smsReceiver, intentFilter);
        // Handler(Callback) binds to the current thread's looper, which is the main thread when
        // called from onCreate, so polling and timeouts run on the UI thread.
        handler = new Handler(this);
    }
    /**
     * Mirrors the checkbox through onCheckedChanged. It starts true, so logins skip the consent
     * dialog until the box is unticked.
     */
    private boolean agreeProtocol = true;

    @Override
    public void onMyClick(View v) {
        // This button does not register an account here; it goes back to LoginActivity through
        // returnToLogin, which passes the same username extra on.
        if (v == registerView) {
//            注册按钮
            String username = getIntent().getStringExtra("username");
            LogUtil.e(getTag(), "username:" + username);
            returnToLogin();
        } else if (v == agreementView) {
//            查看用户协议
            if (activityIsAvailable()) {
                AgreementUtil.openAgreement(this);
            }
        } else if (v == facebookLoginView){
//            Facebook登录
            if (agreeProtocol) {
                LogUtil.e(TAG, "facebook_ID");
                loginWithFacebook();
            } else {
                // 弹窗提示
                ConfirmDialog dialog = new ConfirmDialog(this, null, null, ZenvoNoPaySdk.getLocalizedString("af_consent"));
                dialog.setNegativeText(ZenvoNoPaySdk.getLocalizedString("af_disagree_protocol"));
                dialog.show();
                dialog.setConsentListener(new ConsentListener() {
                    @Override
                    public void onCancel() {
                        dialog.dismiss();
                    }

                    @Override
                    public void onConfirm() {
                        LogUtil.e(TAG, "发送短信给服务器");
                        agreeCheckBox.setChecked(true);
                        dialog.dismiss();
                        loginWithFacebook();
                    }
                });
            }

        }else if (v == touristLoginView){
            if (agreeProtocol) {
                LogUtil.e(TAG, "进行游客登录");
                touristLogin();
            } else {
                // 弹窗提示
                ConfirmDialog dialog = new ConfirmDialog(this, null, null, ZenvoNoPaySdk.getLocalizedString("af_consent"));
                dialog.setNegativeText(ZenvoNoPaySdk.getLocalizedString("af_disagree_protocol"));
                dialog.show();
                dialog.setConsentListener(new ConsentListener() {
                    @Override
                    public void onCancel() {
                        dialog.dismiss();
                    }

                    @Override
                    public void onConfirm() {
                        LogUtil.e(TAG, "同意才进行游客登录");
                        agreeCheckBox.setChecked(true);
                        dialog.dismiss();
                        touristLogin();

                    }
                });

            }
        }
    }
    /**
     * Catches any exception from the Facebook SDK so a failure there cannot crash the click
     * handler; the error is only printed.
     */
    private void loginWithFacebook() {
        try {
            startFacebookLogin(this);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public void startFacebookLogin(Activity activity) {
//        Facebook登录
        if (AppUtils.isAppInstalled(activity, "com.facebook.katana")) {
            LoginManager instance = LoginManager.getInstance();
            instance.setDefaultAudience(instance.getDefaultAudience());
            instance.setLoginBehavior(instance.getLoginBehavior());
            // Requests only public_profile. The outcome comes back through onActivityResult, then
            // callbackManager, then facebookCallback.
            instance.logInWithReadPermissions(activity, Arrays.asList("public_profile"));
        } else {
            ToastUtils.showToast(activity, "請先安裝Facebook");
        }
    }

    /**
     * On success the Facebook user id is handed to loginWithFacebookId. Cancel and error only log,
     * so the user sees nothing and the SDK listener is not told.
     */
    private FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            LogUtil.e(TAG,"facebook的回调信息"+loginResult.toString());
            handleLoginResult(loginResult);
        }

        public void handleLoginResult(LoginResult loginResult) {
            // Only the user id from the access token goes to the server, not the token itself.
            loginWithFacebookId(loginResult.getAccessToken().getUserId());
        }

        @Override
        public void onCancel() {
            LogUtil.e(TAG, "facebook登录取消");
        }

        @Override
        public void onError(FacebookException error) {
            LogUtil.e(TAG, "facebook登录异常" + error.toString());
        }
    };
    /**
     * Each touristLogin overwrites this with the newly generated password. Because it is static,
     * the value is shared across instances.
     */
    public static String touristPassword = "123456";

    /**
     * Appends n independent digits, each 0 to 9 from SecureRandom, into a string. Leading zeros
     * survive, so n = 8 can give "04719382"; n of 0 or less gives an empty string.
     */
    private String generateRandomDigits(int n){
        SecureRandom random = new SecureRandom();
        String s = "";
        for (int i = 0 ; i < n; i++){
            int digits = random.nextInt(10);
            s = s + digits;
        }
        return s;
    }
    private void touristLogin() {
        // An eight-digit random password is created per guest login and sent with the request.
        String guestPassword = generateRandomDigits(8);
        touristPassword = guestPassword;
        Log.e(TAG, "touristModel generated");
        // onStart disables the register button and shows the wait dialog; both onResult and
        // onError undo that before handling the outcome.
        SdkEntry.getAccountApi().guestLogin(this, guestPassword, new ResponseHandler(this) {
            @Override
            public void onStart() {
                if (registerView != null) {

                    registerView.setClickable(false);
                }

                if (activityIsAvailable()) {
                    waitDialog.show();
                }


                LogUtil.i(getTag(), "开始登录");
            }
            @Override
            public void onResult(int code, String data) {
                if (activityIsAvailable() && waitDialog.isShowing()) {
                    waitDialog.dismiss();
                }

                if (registerView != null) {
                    registerView.setClickable(true);
                }

                LogUtil.e(getTag(), "登录成功");
                // Code 1 means success with a user JSON in data; for any other code, data is shown
                // as a toast and the listener is not called.
                if (code == 1) {
                    UserInfo userInfo = UserInfo.parse(data);
                    if (userInfo != null) {
                        // A type 1 user is handed, as the parsed UserInfo extra, to
                        // VisitorLoginActivity instead of being logged in here; any other type is
                        // stored and reported at once.
                        if (userInfo.getType() == 1){
                            Intent intent = new Intent(LoginOneKeyActivity.this, VisitorLoginActivity.class);
                            intent.putExtra("user_info", userInfo);
                            startActivity(intent);
                        }else {
                            ZenvoNoPaySdk.getInstance().setUser(userInfo);
                            AccountStore.getInstance(getActivity()).saveUser(userInfo);
                            // The user is saved even when login was cancelled; only finishAll and
                            // the callbacks depend on the cancel flag. finishAll runs before
                            // onSdkReady and onLoginSuccess.
                            if (!loginCancelled && loginListener != null) {
                                finishAll();
                                ZenvoNoPaySdk.getInstance().onSdkReady();
                                loginListener.onLoginSuccess(userInfo.getUserId(), userInfo.getToken());
                            }
                        }

                        // Hides this window in both branches; onResume makes it visible again if
                        // the user comes back.
                        setVisible(false);

                    } else {
                        // A parse failure goes through onError, so the listener receives the raw
                        // response data as the failure message.
                        onError(code, data);
                    }
                } else {
                    showShortToast(data);
                }
            }
            @Override
            public void onError(int code, String msg) {
                if (activityIsAvailable() && waitDialog.isShowing()) {
                    waitDialog.dismiss();
                }
                if (registerView != null) {
                    registerView.setClickable(true);
                }

                LogUtil.i(getTag(), "登录失败");
                if (!loginCancelled && loginListener != null) {

                    loginListener.onLoginFailure(msg);
                }
            }
        });
    }

    private void loginWithFacebookId(String userId) {
        // Follows the same pattern as touristLogin but toggles the Facebook button, and has no
        // type 1 branch, so every parsed user is logged in directly.
        SdkEntry.getAccountApi().facebookLogin(this, userId, new ResponseHandler(this) {
            @Override
            public void onStart() {
                if (facebookLoginView != null) {

                    facebookLoginView.setClickable(false);
                }

                if (activityIsAvailable()) {
                    waitDialog.show();
                }


                LogUtil.i(getTag(), "开始登录");
            }

            @Override
            public void onResult(int code, String data) {
                if (activityIsAvailable() && waitDialog.isShowing()) {
                    waitDialog.dismiss();
                }

                if (facebookLoginView != null) {
                    facebookLoginView.setClickable(true);
                }

                LogUtil.e(getTag(), "登录成功");
                if (code == 1) {
                    UserInfo userInfo = UserInfo.parse(data);
                    if (userInfo != null) {
                        ZenvoNoPaySdk.getInstance().setUser(userInfo);
                        AccountStore.getInstance(getActivity()).saveUser(userInfo);
                        if (!loginCancelled && loginListener != null) {
                            finishAll();
                            ZenvoNoPaySdk.getInstance().onSdkReady();
                            loginListener.onLoginSuccess(userInfo.getUserId(), userInfo.getToken());
                        }
                    } else {
                        onError(code, data);
                    }
                } else {
                    showShortToast(data);
                }
            }
            @Override
            public void onError(int code,String msg) {
                if (activityIsAvailable() && waitDialog.isShowing()) {
                    waitDialog.dismiss();
                }
                if (facebookLoginView != null) {
                    facebookLoginView.setClickable(true);
                }

                LogUtil.i(getTag(), "登录失败");
                if (!loginCancelled && loginListener != null) {

                    loginListener.onLoginFailure(msg);
                }
            }
        });
    }

    /**
     * Handles the sent-status broadcast from sendSms; getResultCode carries the outcome the SMS
     * stack reported for the PendingIntent.
     */
    private class SmsSendReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(smsSendAction)) {
                try {
                    switch (getResultCode()) {
                        case Activity.RESULT_OK:
                            LogUtil.e(getTag(),ZenvoNoPaySdk.getLocalizedString("af_send_msg_succ"));
                            // A successful send starts polling after pollInterval. Any other
                            // result code shows a toast and goes back to the login screen.
                            handler.sendEmptyMessageDelayed(0, pollInterval);

                            break;
                        default:
                            showShortToast(ZenvoNoPaySdk.getLocalizedString("af_send_msg_fail"));
                            returnToLogin();
                            break;
                    }
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
        }
    }

    /**
     * Sends the server-issued token as the SMS body to the number the server chose, with no
     * delivery report. Exceptions here, such as the IllegalArgumentException SmsManager throws for
     * an empty number or text, send the user back to LoginActivity.
     */
    private void sendSms(String smsToken, String sendNumber) {
        try {
            Intent sentIntent = new Intent(smsSendAction);
            PendingIntent sentPI = PendingIntent.getBroadcast(getApplicationContext(), 0, sentIntent, 0);
            SmsManager smsManager = SmsManager.getDefault();
            smsManager.sendTextMessage(sendNumber, null, smsToken, sentPI, null);
            LogUtil.e(TAG, "短信发送中");

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "发送短信失败");
            returnToLogin();
        }

    }

    /**
     * Removes both pending messages first so no further poll or timeout runs after leaving. The
     * loading dialog is dismissed only if showing. This activity is hidden, not finished, so it
     * stays in the back stack.
     */
    private void returnToLogin() {
        handler.removeMessages(0);
        handler.removeMessages(timeoutMessage);
        if (loadingDialog.isShowing() && activityIsAvailable()) {
            loadingDialog.dismiss();
        }

        String username = getIntent().getStringExtra("username");
        Intent intent = new Intent(LoginOneKeyActivity.this, LoginActivity.class);
        intent.putExtra("username", username);
        startActivity(intent);
        setVisible(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Undoes the setVisible(false) calls made before another login screen was started.
        setVisible(true);
    }

    @Override
    public String getAnfanTitle() {
        return null;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        loginCancelled = true;
        if (loginListener != null) {
            loginListener.onLoginCancel();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing both messages keeps the handler from polling or returning to login after the
        // activity is destroyed.
        unregisterReceiver(smsReceiver);
        handler.removeMessages(timeoutMessage);
        handler.removeMessages(0);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        agreeProtocol = isChecked;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LogUtil.e(getTag(), "grantResults:" + Arrays.toString(grantResults));
        LogUtil.e(getTag(), "grantResults[]:" + grantResults.toString());
        LogUtil.e(getTag(), "permissions[]:" + permissions.toString());
        switch (requestCode) {
            case 256:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //权限允许
                    requestSmsToken();
                } else {
                    //权限被拒绝
                    showToast(ZenvoNoPaySdk.getLocalizedString("af_login_msg_not_permission_tip"));
                    finish();
                    returnToLogin();
                }
                return;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        }
    }
    /**
     * onStart shows the loading dialog and posts the 10 * 1000 = 10,000 ms timeout only when the
     * activity is usable. On success the reply's data field is itself a JSON string holding
     * sms_token and send_to.
     */
    private void requestSmsToken() {
        SdkEntry.getAccountApi().requestOneKeySmsToken(this, new ApiCallback<String>() {
            @Override
            public void onStart() {
                LogUtil.e(getTag(), "开始请求token");
                if (activityIsAvailable()) {
                    loadingDialog.show();
                    handler.sendEmptyMessageDelayed(timeoutMessage, 10 * 1000);//登陆超时
                }

            }

            @Override
            public void onError(int code, String msg) {
                // A request error only dismisses the loading dialog and cancels the timeout; no
                // toast is shown and the listener is not called.
                if (activityIsAvailable() && loadingDialog.isShowing()) {
                    dismissLoading();
                }

            }

            @Override
            public void onSuccess(String res) {
                try {
                    // If parsing fails the exception is only printed; the loading dialog stays up
                    // until the pending timeout fires and returns to login.
                    JSONObject json = new JSONObject(res);
                    int code = json.getInt("code");
                    String msg = json.getString("msg");
                    String data = json.getString("data");

                    if (code == 1) {
                        JSONObject sms = new JSONObject(data);
                        // Kept in a field because every later pollLoginResult call sends this
                        // token.
                        smsToken = sms.getString("sms_token");//获取短信返回token
                        String to = sms.getString("send_to");//获取需要发送的手机号
                        sendSms(smsToken, to);
                    } else {
                        showShortToast(msg);
                        if (activityIsAvailable() && loadingDialog.isShowing()) {
                            dismissLoading();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }
    /**
     * Reply codes: 0 means rejected (shows msg, back to login), 1 means logged in, and 104 means
     * still waiting, which schedules another poll after pollInterval. Any other code schedules
     * nothing. The timeout posted in requestSmsToken keeps running, so a run of 104 replies ends
     * when it fires and returnToLogin removes the next poll.
     */
    private void pollLoginResult() {
        SdkEntry.getAccountApi().oneKeyLogin(this, smsToken, new ApiCallback<String>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onError(int code, String msg) {
                showShortToast(ZenvoNoPaySdk.getLocalizedString("af_ok_login_fail_retry_tip"));
                if (activityIsAvailable() && loadingDialog.isShowing()) {
                    dismissLoading();
                }
                if (!loginCancelled && loginListener != null) {
                    loginListener.onLoginFailure(msg);
                }
            }

            @Override
            public void onSuccess(String res) {
                try {
                    JSONObject json = new JSONObject(res);
                    int code = json.getInt("code");
                    String msg = json.getString("msg");
                    String data = json.getString("data");

                    if (code == 0) {
                        // Clears any queued poll so no request follows a final answer.
                        handler.removeMessages(0);
                        ToastUtils.showToast(getActivity(), msg);
                        returnToLogin();
                    } else if (code == 1) {
                        handler.removeMessages(0);
                        UserInfo userInfo = UserInfo.parse(data);
                        if (userInfo != null) {
                            ZenvoNoPaySdk.getInstance().setUser(userInfo);
                            AccountStore.getInstance(getActivity()).saveUser(userInfo);
                            if (loginListener != null && !loginCancelled) {
                                if (activityIsAvailable() && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                                finishAll();
                                ToastUtils.showToast(getActivity(), ZenvoNoPaySdk.getLocalizedString("af_login_succ"));
                                ZenvoNoPaySdk.getInstance().onSdkReady();
                                loginListener.onLoginSuccess(userInfo.getUserId(), userInfo.getToken());

                            }
                        } else {
                            //调用错误回调
                            onError(code, "json" + ZenvoNoPaySdk.getLocalizedString("af_parse_exception"));
                        }
                    } else if (code == 104) {//轮询中
                        LogUtil.e(getTag(), "轮询中....");
                        handler.sendEmptyMessageDelayed(0, pollInterval);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Dismissing and cancelling the timeout together keeps a handled error from later bouncing the
     * user back to login.
     */
    private void dismissLoading() {
        loadingDialog.dismiss();
        handler.removeMessages(timeoutMessage);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards every activity result to the Facebook callback manager, which dispatches it to
        // facebookCallback.
        if (callbackManager != null) {
            Log.e(TAG, "FaceBookOnActivityResult: a");
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}

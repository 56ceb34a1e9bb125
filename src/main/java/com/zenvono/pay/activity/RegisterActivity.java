/*
 * Runs the SDK's sign-up screen: on creation it inflates its layout by resource name, binds the
 * widgets and asks the server for a suggested username to prefill. A register tap passes an
 * agreement check, then field checks chosen by registerType, then an account API call. A success
 * reply (code 1) is parsed into a UserInfo, which is set on the SDK singleton and saved in
 * AccountStore before the SDK listener hears of it. The choice text starts Facebook login instead;
 * its result comes back through onActivityResult into callbackManager, and the Facebook user id is
 * then exchanged for a UserInfo in the same way. Buttons are made unclickable while a request runs
 * and re-enabled when it reports back.
 */
package com.zenvono.pay.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvono.net.SdkEntry;
import com.zenvono.net.callback.ApiCallback;
import com.zenvono.pay.ZenvoNoPaySdk;
import com.zenvono.pay.db.AccountStore;
import com.zenvono.pay.callback.ResponseHandler;
import com.zenvono.pay.dialog.ConfirmDialog;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.inter.ZenvoNoSDKListener;
import com.zenvono.pay.inter.ConsentListener;
import com.zenvono.pay.utils.AgreementUtil;
import com.zenvono.pay.utils.CommonUtil;
import com.zenvono.pay.utils.CountDownHelper;
import com.zenvono.pay.utils.InputUtil;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.dialog.ProgressPopup;
import com.zenvono.pay.utils.ResourceUtil;
import com.zenvono.pay.view.LoadingDialog;
import com.zenvono.pay.view.TitleView;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 快速注册界面
 */
public class RegisterActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, TitleView.OnBackListener {

    // 获取验证码输入框可见
    View codeInclude;
    // 注册输入框可见
    View usernameInclude;
    // 用户名输入框
    EditText usernameInput;
    // 密码输入框
    EditText passwordInput;
    // 手机号码输入框
    EditText phoneInput;
    /**
     * Holds the SMS verification code; only submitRegister reads it, and that runs only when
     * registerType is 10.
     */
    EditText codeInput;
    // 注册按钮
    Button registerButton;
    // 获取验证码按钮
    Button getCodeButton;

    private TitleView titleView;
    // 切换注册方式
    private TextView choiceTextView;
    /**
     * Tapping this text opens the agreement through AgreementUtil, and only while the activity is
     * available.
     */
    private TextView agreementTextView;
    // 协议勾选框
    private CheckBox agreementCheckBox;
    // 用户协议
    private boolean protocolAgreed = true;

    public static int retryLimit = 5;
    private static String registerApiPath = "user/register";
    // 10：手机验证码注册，20：用户名密码注册
    private int registerType = 20;
    /**
     * A new popup is made on each showSliderVerify call; registerByUsername attaches its finish
     * listener right after, so the user data is handled only when the popup reports it has
     * finished.
     */
    private ProgressPopup sliderVerifier;

    /**
     * Returns null; the screen shows its own TitleView, and initLayout hides the base title.
     */
    @Override
    public String getAnfanTitle() {
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.i(getTag(), "可见");
        setVisible(true);
    }

    @Override
    public View onCreateView() {
    // Returns null because the content view is built in initLayout from the "activity_regist"
    // layout instead.
    return null;
    }

    /**
     * Read once, when the activity object is built. Every success, failure and cancel report goes
     * to this captured listener and is skipped when it is null.
     */
    ZenvoNoSDKListener loginListener = ZenvoNoPaySdk.getInstance().getListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The callback manager must exist and be registered before any Facebook login starts,
        // because onActivityResult forwards results to it and LoginManager then delivers them to
        // facebookCallback.
        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager, facebookCallback);
        // This dialog is separate from registerDialog and has no cancel listener, so cancelling it
        // does not re-enable choiceTextView.
        facebookDialog = new LoadingDialog(this);
        facebookDialog.setMessage(ZenvoNoPaySdk.getLocalizedString("af_submission"));
        facebookDialog.setCanceledOnTouchOutside(false);
        facebookDialog.setCancelable(true);

        initLayout();
    }

    private void initLayout() {
        setAnfanTitleVisibility(false);
        // The order matters: the views are bound before requestRandomAccount, because its success
        // handler writes into usernameInput.
        View contentView = inflateViewByXML("activity_regist");
        setContentView(contentView);
        initLoadingDialog();
        bindViews(contentView);
        requestRandomAccount();
    }

    private void initLoadingDialog() {
        registerDialog = new LoadingDialog(this);
        registerDialog.setMessage(ZenvoNoPaySdk.getLocalizedString("af_submission"));
        registerDialog.setCanceledOnTouchOutside(false);
        registerDialog.setCancelable(true);
        // Cancelling the dialog only makes the register button clickable again; nothing here stops
        // the pending request, whose callback also re-enables the button.
        registerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                registerButton.setClickable(true);
            }
        });
    }

    private void bindViews(View v) {
        // Views are found by resource name strings, so these names must match ids in the
        // "activity_regist" layout or the casts and later calls will fail.
        registerButton = (Button) findViewByName(v, "btn_register");
        choiceTextView = (TextView) findViewByName(v, "tv_register_choice");
        agreementCheckBox = (CheckBox) findViewByName(v, "af_cb_user_agree");
        agreementTextView = (TextView)  findViewByName(v, "af_tv_user_agreement");
        usernameInclude = findViewByName(v, "include_get_username");
        usernameInput = (EditText) findViewByName(v, "et_name");
        passwordInput = (EditText) findViewByName(v,"et_pwd");
        InputUtil.setupPasswordInput(passwordInput);
        // 获取验证码
        codeInclude = findViewByName(v, "include_get_code");
        phoneInput = (EditText) findViewByName(v, "et_phone");
        codeInput = (EditText) findViewByName(v, "et_code");
        getCodeButton = (Button) findViewByName(v, "anfan_btn_getcode");
        // Bound to the get-code button; it is started after the server confirms an SMS was sent
        // and is ended in onDestroy.
        countdownTimer = new CountDownHelper(this, getCodeButton);

        titleView = (TitleView) findViewByName(v, "title_view");
        titleView.setTitleText(getString("af_username_register"));
        titleView.setOnBackListener(this);

        agreementCheckBox.setOnCheckedChangeListener(this);
        agreementTextView.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        choiceTextView.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        titleView.setOnBackListener(this);
    }

    /**
     * The Runnable passed here does nothing; the work that follows the popup is attached by the
     * caller through setFinishListener.
     */
    private void showSliderVerify() {
        sliderVerifier = new ProgressPopup(this);
        sliderVerifier.show(getWindow().findViewById(ResourceUtil.getId(this, "ll_main")), new Runnable() {
            @Override
            public void run() {
            }
        }, true, true);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Keeps protocolAgreed in step with the checkbox. The flag starts true, so until the box
        // is first toggled the agreement counts as accepted.
        if (protocolAgreed != isChecked)
            protocolAgreed = isChecked;
    }

    @Override
    public void onMyClick(View v) {
        // Views are matched by identity against the bound fields. Any view other than these four
        // is ignored.
        if (registerButton == v) {
            checkAgreementThenRegister();

        } else if (agreementTextView == v) {
            if (activityIsAvailable())
                AgreementUtil.openAgreement(this);
        } else if (choiceTextView == v) {
            checkAgreementThenFacebook();
        } else if (getCodeButton == v) {
            // The phone number is trimmed before checking; an invalid number only shows a toast
            // and sends nothing.
            String phone = phoneInput.getText().toString().trim();
            if (!CommonUtil.isPhoneNumber(phone)) {
                showShortToast(getString("need_input_phone"));
            } else {
                requestSmsCode(phone);
            }
        }

    }

    /**
     * The checks run in order and only the first failing one toasts. Both fields must be non-empty
     * after trimming, the username must not be all digits and must be 6 to 15 characters long, and
     * the password must be 6 to 20 characters. For example, "123456" fails the all-digits rule
     * before length is checked, and "abc12" fails on length. The password is trimmed before the
     * length check and sent trimmed.
     */
    private void checkRegisterInput() {
        String username = usernameInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        if(TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            showShortToast(getString("need_username_and_password"));
        } else if (CommonUtil.isAllDigits(username)) {
            showShortToast(getString("username_not_all_num"));
        } else if (username.length() < 6 || username.length() > 15) {
            showShortToast(getString("username_len"));
        } else if (password.length() < 6 || password.length() > 20) {
            showShortToast(getString("anfan_pwd_len"));
        } else {
            registerByUsername(username, password);
        }
    }

    /**
     * When the agreement is not accepted, a consent dialog appears instead of submitting.
     * Confirming ticks the checkbox, which sets protocolAgreed through onCheckedChanged, but it
     * does not submit, so the user must tap register again.
     */
    private void checkAgreementThenRegister() {
        if (!protocolAgreed) {
            if (!activityIsAvailable()) return;
            final ConfirmDialog confirmDialog = new ConfirmDialog(this, null, null,
                    ZenvoNoPaySdk.getLocalizedString("af_consent"));
            confirmDialog.setNegativeText(ZenvoNoPaySdk.getLocalizedString("af_disagree_protocol"));
            confirmDialog.show();
            confirmDialog.setConsentListener(new ConsentListener() {
                @Override
                public void onCancel() {
                    if (activityIsAvailable())
                        confirmDialog.dismiss();
                }

                @Override
                public void onConfirm() {
                    agreementCheckBox.setChecked(true);
                    if (activityIsAvailable())
                        confirmDialog.dismiss();
                }
            });
        } else {
            submitByRegisterType();
        }
    }

    /**
     * Same consent gate as registration, but it leads to Facebook login; confirming ticks the box
     * without starting the login.
     */
    private void checkAgreementThenFacebook() {
        if (!protocolAgreed) {
            if (activityIsAvailable()) {
                final ConfirmDialog confirmDialog = new ConfirmDialog(this, null, null,
                        ZenvoNoPaySdk.getLocalizedString("af_consent"));
                confirmDialog.setNegativeText(ZenvoNoPaySdk.getLocalizedString("af_disagree_protocol"));
                confirmDialog.show();
                confirmDialog.setConsentListener(new ConsentListener() {
                    @Override
                    public void onCancel() {
                        if (activityIsAvailable())
                            confirmDialog.dismiss();
                    }

                    @Override
                    public void onConfirm() {
                        agreementCheckBox.setChecked(true);
                        if (activityIsAvailable())
                            confirmDialog.dismiss();

                    }
                });
            }
        } else {
            startFacebookLogin(this);
        }
    }

    private void requestSmsCode(String phone) {
        // The get-code button stays unclickable for the length of the request. A reply with code 1
        // toasts the sent message and starts the countdown; any other code shows the server's msg.
        SdkEntry.getAccountApi().mobileSmsLogin(this, phone, new ApiCallback<String>() {
            @Override
            public void onStart() {
                getCodeButton.setClickable(false);
            }

            @Override
            public void onError(int code, String msg) {
                showShortToast(getString("code_get_fail"));
                getCodeButton.setClickable(true);
            }

            @Override
            public void onSuccess(String data) {
                getCodeButton.setClickable(true);
                try {
                    JSONObject dataJson = new JSONObject(data);
                    int code = dataJson.getInt("code");
                    String msg = dataJson.getString("msg");
                    if (code == 1) {
                        showShortToast(CommonUtil.getCodeSentMessage());
                        countdownTimer.start();
                    } else
                        showShortToast(msg);
                } catch (JSONException e) {
                    // A reply that is not valid JSON only prints a trace; the button was already
                    // re-enabled above.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reached only through submitByRegisterType with registerType 10. The phone and code are both
     * trimmed and checked by CommonUtil before registerByPhone runs.
     */
    private void submitRegister() {
        String phone =  phoneInput.getText().toString().trim();//手机号
        String smsCode = codeInput.getText().toString().trim();
        if (!CommonUtil.isPhoneNumber(phone))
            showShortToast(getString("need_input_phone"));
        else if (!CommonUtil.isVerificationCode(smsCode))
            showShortToast(getString("need_input_correct_code"));
        else
            registerByPhone(phone, smsCode);
    }

    /**
     * 电话号码注册
     * @param phone   电话号码
     * @param smsCode    用于校验的验证码
     */
    private void registerByPhone(String phone, final String smsCode) {
        // The phone route signs up through the mobile login call with the phone and SMS code, and
        // it reuses registerDialog and registerButton the same way as the username route.
        SdkEntry.getAccountApi().mobileLogin(this, phone,  smsCode, new ApiCallback<String>() {
            @Override
            public void onStart() {
                if (activityIsAvailable())
                    registerDialog.show();
                registerButton.setClickable(false);
                LogUtil.i(getTag(), "开始进行快速注册");
            }

            @Override
            public void onError(int code, String msg) {
                if (activityIsAvailable())
                    if (registerDialog.isShowing()){
                        registerDialog.dismiss();}
                registerButton.setClickable(true);
                LogUtil.i(getTag(), "登录失败");
                if (loginListener != null) {
                    loginListener.onLoginFailure(msg);
                }
            }

            @Override
            public void onSuccess(String data) {
                if (activityIsAvailable()) {
                    if (registerDialog.isShowing())
                        registerDialog.dismiss();
                }
                registerButton.setClickable(true);
                try {
                    JSONObject dataJson = new JSONObject(data);
                    int code = dataJson.getInt("code");
                    String msg = dataJson.getString("msg");
                    // optString, unlike getString, does not throw when "data" is missing, so a
                    // missing field reaches UserInfo.parse instead of the JSONException handler.
                    final String userData = dataJson.optString("data");

                    if (code == 1) {
                        try {
                            // If the first call throws, it is made exactly once more with the same
                            // data.
                            handleLoginData(userData);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // 放过，不影响登录
                            handleLoginData(userData);
                        }
                    } else {
                        showShortToast(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.e(getTag(), e.getMessage().toString());
                }
            }
        });
    }

    // 解析用户数据并回调登录结果
    private void handleLoginData(String data) {
        // A null parse result counts as a failure. On success the user is set on the SDK and
        // saved, then the screens are finished, onSdkReady runs and onLoginSuccess is sent, in
        // that order. With no listener, the user is still saved but the screen stays open.
        UserInfo user = UserInfo.parse(data);
        if (user != null) {
            ZenvoNoPaySdk.getInstance().setUser(user);
            AccountStore.getInstance(getActivity()).saveUser(user);
            // 回调
            if (loginListener != null) {
                finishAll();
                ZenvoNoPaySdk.getInstance().onSdkReady();
                loginListener.onLoginSuccess(user.getUserId(), user.getToken());
            }
        } else {
            if (activityIsAvailable())
                if (registerDialog.isShowing())
                    registerDialog.dismiss();
            registerButton.setClickable(true);
            LogUtil.i(getTag(), "登录失败");
            if (loginListener != null) {
                // The failure message is the literal "user:json" followed by the localized
                // parse-error text.
                loginListener.onLoginFailure("user:json" + ZenvoNoPaySdk.getLocalizedString("af_parse_exception"));
            }
        }
    }

    private void registerByUsername(final String username, String password) {
        // On code 1 the slider popup is shown and handleLoginData is deferred to its finish
        // callback; if showing the popup throws, the data is handled at once instead.
        SdkEntry.getAccountApi().register(this, username, password, new ApiCallback<String>() {
            @Override
            public void onStart() {
                if (activityIsAvailable())
                    registerDialog.show();
                registerButton.setClickable(false);
                LogUtil.i(getTag(), "开始进行快速注册");
            }

            @Override
            public void onError(int code, String msg) {
                if (activityIsAvailable())
                    if (registerDialog.isShowing())
                        registerDialog.dismiss();
                registerButton.setClickable(true);
                LogUtil.i(getTag(), "登录失败");
                if (loginListener != null) {
                    loginListener.onLoginFailure(msg);
                }
            }

            @Override
            public void onSuccess(String data) {
                if (activityIsAvailable())
                    if (registerDialog.isShowing())
                        registerDialog.dismiss();
                registerButton.setClickable(true);
                try {
                    JSONObject dataJson = new JSONObject(data);
                    int code = dataJson.getInt("code");
                    String msg = dataJson.getString("msg");
                    final String userData = dataJson.optString("data");

                    // Other codes only toast the server msg and leave the screen open for another
                    // try.
                    if (code == 1) {
                        try {
                            showSliderVerify();
                            sliderVerifier.setFinishListener(new ProgressPopup.ProgressFinishListener() {
                                @Override
                                public void onFinish() {
                                    handleLoginData(userData);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            // 放过，不影响登录
                            handleLoginData(userData);
                        }
                    } else {
                        showShortToast(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.e(getTag(), e.getMessage().toString());
                }
            }
        });
    }

    private void requestRandomAccount() {
        // Fills the username field with a server-suggested name. Failures only toast and leave the
        // field as it was.
        SdkEntry.getAccountApi().getUsername(this, new ApiCallback<String>() {
              @Override
              public void onStart() {
              }

            @Override
            public void onError(int code, String msg) {
                showShortToast(getString("random_account_fail"));
            }

            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject dataJson = new JSONObject(data);
                    int code = dataJson.getInt("code");
                    String msg = dataJson.getString("msg");
                    // The "data" object is read before code is checked. So a reply with a code
                    // other than 1 and no data object throws here, and the handler below shows the
                    // generic random-account failure instead of msg.
                    JSONObject dataObject = dataJson.getJSONObject("data");
                    if (code == 1) {
                        String username = dataObject.getString("username");
                        usernameInput.setText(username);
                    } else {
                        showShortToast(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Sends parse failures to the same toast as network errors.
                    onError(0, "");
                }
            }
        });
    }

    private void submitByRegisterType() {
        // registerType is 20 from its initializer, so the username route runs; 10 selects the
        // phone route, and any other value does nothing.
        switch (registerType) {
            case 20:
                checkRegisterInput();
                break;
            case 10:
                submitRegister();
                break;

        }
    }
    /**
     * 登陆过程中对话框
     */
    private LoadingDialog registerDialog;
    /**
     * 验证码
     */
    private CountDownHelper countdownTimer;



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the SMS countdown as the activity goes away. countdownTimer is set in bindViews
        // during onCreate.
        countdownTimer.onFinish();
    }

    /**
     * Set by the back action. Only the Facebook result handlers check it: a Facebook login that
     * completes after the user backed out still sets and saves the user, but no success or failure
     * is reported.
     */
    private boolean cancelled = false;
    /**
     * 点击返回键
     */
    @Override
    public void onBackPressed() {
        // The base back handling runs first, then the listener is told that login was cancelled.
        super.onBackPressed();
        cancelled = true;
        if (loginListener != null)
            loginListener.onLoginCancel();
    }


    @Override
    public void onBackListener(View view) {
        // The title bar's back control behaves exactly like the system back key, including the
        // cancel report.
        onBackPressed();
    }
    private CallbackManager callbackManager;
    private LoadingDialog facebookDialog;

    /**
     * On success the access token's user id is passed on. Cancel and error are only logged, so
     * neither reaches loginListener or shows a dialog.
     */
    private FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {

        @Override
        public void onSuccess(LoginResult loginResult) {
            handleFacebookResult(loginResult);
        }

        public void handleFacebookResult(LoginResult loginResult) {
            LogUtil.e("RegisterActivity", "facebook的回调信息" + loginResult.toString());
            loginWithFacebookId(loginResult.getAccessToken().getUserId());
        }

        @Override
        public void onCancel() {
            LogUtil.e("RegisterActivity", "facebook登录取消");
        }

        @Override
        public void onError(FacebookException error) {
            LogUtil.e("RegisterActivity", "facebook登录异常" + error.toString());
        }
    };


    private void loginWithFacebookId(String userId) {
        // ResponseHandler delivers a status and data. Status 1 with a parsable user follows the
        // same store-and-report steps as handleLoginData, except that reporting is also skipped
        // once cancelled is set.
        SdkEntry.getAccountApi().facebookLogin(this, userId, new ResponseHandler(this) {
            @Override
            public void onStart() {
                if (choiceTextView != null)
                    choiceTextView.setClickable(false);
                if (activityIsAvailable())
                    facebookDialog.show();
                LogUtil.i(getTag(), "开始登录");
            }

            @Override
            public void onResult(int status, String data) {
                if (activityIsAvailable()) {

                    if (facebookDialog.isShowing())
                        facebookDialog.dismiss();
                }
                if (choiceTextView != null)
                    choiceTextView.setClickable(true);
                // This log line runs for every result, whatever the status.
                LogUtil.e(getTag(), "登录成功");
                if (status == 1) {
                    UserInfo user = UserInfo.parse(data);
                    if (user != null) {
                        ZenvoNoPaySdk.getInstance().setUser(user);
                        AccountStore.getInstance(RegisterActivity.this.getActivity()).saveUser(user);
                        // 回调
                        if (!cancelled && loginListener != null) {
                            finishAll();
                            ZenvoNoPaySdk.getInstance().onSdkReady();
                            loginListener.onLoginSuccess(user.getUserId(), user.getToken());
                        }
                    } else {
                        // Parse failure is routed to onError with the raw data as the message, so
                        // the listener receives that text as the failure reason.
                        onError(status, data);
                    }
                } else {
                    // A status other than 1 only toasts the data text; the listener is not told.
                    showShortToast(data);
                }
            }

            @Override
            public void onError(int code, String msg) {
                // Dismissing the dialog and re-enabling the choice text mirror onResult, so a
                // failed attempt can be retried.
                if (activityIsAvailable()) {

                    if (facebookDialog.isShowing())
                        facebookDialog.dismiss();
                }
                if (choiceTextView != null)
                    choiceTextView.setClickable(true);
                LogUtil.i(getTag(), "登录失败");
                if (!cancelled && loginListener != null) {
                    loginListener.onLoginFailure(msg);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (callbackManager != null) {
            // Forwarding here is what lets the Facebook SDK deliver the login result to
            // facebookCallback; without it no result would arrive.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Sets audience and login behaviour to their current values, then asks for only the
     * "public_profile" read permission. The result returns through onActivityResult.
     */
    public void startFacebookLogin(Activity activity) {
        LoginManager instance = LoginManager.getInstance();
        instance.setDefaultAudience(instance.getDefaultAudience());
        instance.setLoginBehavior(instance.getLoginBehavior());
        instance.logInWithReadPermissions(activity, Arrays.asList("public_profile"));
    }
}

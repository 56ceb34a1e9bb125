/*
 * Runs a login screen with three ways to get an account session: name and password, phone number
 * plus SMS code, and Facebook. onCreate registers the Facebook callback and then builds the views
 * in initLayout, which prefills the fields from intent extras or from the first stored account.
 * Clicks go through onMyClick, and each route ends in an account API call whose ResponseHandler
 * disables and re-enables the login button and shows and hides the loading dialog. On a parsed
 * UserInfo the handler sets the SDK user, saves it, calls finishAll and reports success to the SDK
 * listener, unless the user has already backed out.
 */
package com.zenvono.pay.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvono.net.SdkEntry;
import com.zenvono.net.callback.ApiCallback;
import com.zenvono.pay.ZenvoNoPaySdk;
import com.zenvono.pay.db.AccountStore;
import com.zenvono.pay.callback.ResponseHandler;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.inter.ZenvoNoSDKListener;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.CommonUtil;
import com.zenvono.pay.utils.CountDownHelper;
import com.zenvono.pay.view.ClearEditText;
import com.zenvono.pay.view.TitleView;
import com.zenvono.pay.view.LoadingDialog;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements TitleView.OnBackListener so the title bar's back button goes through onBackPressed
 * and reports a cancel exactly as the hardware back key does.
 */
public class LoginActivity extends BaseActivity implements TitleView.OnBackListener {
    static String tag = LoginActivity.class.getSimpleName();

    Button loginButton;
    TextView resetPwdText;
    ClearEditText usernameEdit;
    EditText passwordEdit;
    /**
     * Hold the last credentials sent by password login; both doPasswordLogin and the register
     * result in onActivityResult overwrite them.
     */
    String username, password;
    /**
     * Loaded once in initLayout from AccountStore; only the entry at index 0 is used, to prefill
     * the form.
     */
    List<UserInfo> accounts;
    LinearLayout loginLayout, normalLoginLayout;

    private LoadingDialog loadingDialog;
    private TextView registerText, registerChoiceText;
    private View getCodeView;
    private EditText phoneEdit, codeEdit;
    private Button getCodeButton;

    private CountDownHelper countDown;

    private TitleView titleView;

    /**
     * Created in onCreate before registerCallback; onActivityResult forwards unmatched request
     * codes to it, which is how facebookCallback gets called.
     */
    private CallbackManager callbackManager;
    private boolean goOneKey;

    @Override
    public View onCreateView() {
        // Returns null because the layout is inflated and set in initLayout instead.
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.e(tag, "onCreate");
        goOneKey = getIntent().getBooleanExtra("isGoOneKey", false);
        callbackManager = CallbackManager.Factory.create();
        // The callback must be registered before any Facebook login starts, or the result
        // forwarded by onActivityResult has no receiver.
        LoginManager.getInstance().registerCallback(callbackManager, facebookCallback);
        initLayout();
    }

    void initLayout() {
        View view = inflateViewByXML("activity_login");
        setContentView(view);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(ZenvoNoPaySdk.getLocalizedString("af_submission"));
        loadingDialog.setCanceledOnTouchOutside(false);
        // The dialog can be cancelled with back, but not by touching outside it; the cancel
        // listener below handles the first case.
        loadingDialog.setCancelable(true);
        loginLayout = (LinearLayout) findViewByName(view, "ll_login");
        usernameEdit = (ClearEditText) findViewByName(view, "et_name");
        passwordEdit = (EditText) findViewByName(view, "et_pwd");
        resetPwdText = (TextView) findViewByName(view, "tv_reset_Pwd");
        loginButton = (Button) findViewByName(view, "btn_login");
        registerChoiceText = (TextView) findViewByName(view, "tv_register_choice");
        registerText = (TextView) findViewByName(view, "tv_register");
        accounts = AccountStore.getInstance(this).getAllUsers();
        titleView = (TitleView) findViewByName(view, "title_view");
        titleView.setOnBackListener(this);

        // The login handlers' onStart make the button unclickable, so cancelling the dialog must
        // make it clickable again or the form stays locked until a response arrives.
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                loginButton.setClickable(true);
            }
        });
        loginButton.setOnClickListener(this);

        resetPwdText.setOnClickListener(this);
        registerChoiceText.setOnClickListener(this);
        registerText.setOnClickListener(this);
        // Intent extras come first; each field is filled only when its extra is non-empty.
        String username = getIntent().getStringExtra("username");
        LogUtil.e(getTag(), "username:" + username);
        if (!TextUtils.isEmpty(username)) {
            usernameEdit.setText(username);
        }
        String pwd = getIntent().getStringExtra("password");
        // The password is masked in the log; only whether it was present shows.
        LogUtil.e(getTag(), "password:" + (TextUtils.isEmpty(pwd) ? "" : "******"));
        if (!TextUtils.isEmpty(pwd)) {
            passwordEdit.setText(pwd);
        }
        // Stored credentials are used only when both extras are empty and at least one account is
        // stored; for example, a username extra with no password extra skips this block entirely.
        if (TextUtils.isEmpty(username) && TextUtils.isEmpty(pwd) && accounts.isEmpty() == false) {
            String tempNameForLogin, tempPwdForLogin;
            // A non-empty login name is preferred over the username; the username is the fallback.
            if (!TextUtils.isEmpty(accounts.get(0).getLoginName())) {
                tempNameForLogin = accounts.get(0).getLoginName();
            } else {
                tempNameForLogin = accounts.get(0).getUsername();
            }
            tempPwdForLogin = accounts.get(0).getPassword();
            if (!TextUtils.isEmpty(tempNameForLogin)) {
                usernameEdit.setText(tempNameForLogin);
            }
            if (!TextUtils.isEmpty(tempPwdForLogin)) {
                passwordEdit.setText(tempPwdForLogin);
            }
        }
        // Clearing the name also clears the password, so a prefilled password never stays paired
        // with a different name.
        usernameEdit.setClearTextListener(new ClearEditText.ClearTextListener() {
            @Override
            public void onTextClear() {
                passwordEdit.setText("");
            }
        });
        //手机登录
        normalLoginLayout = (LinearLayout) findViewByName(view, "ll_normal_login");
        getCodeView = findViewByName(view, "include_get_code");
        phoneEdit = (EditText) findViewByName(view, "et_phone");
        codeEdit = (EditText) findViewByName(view, "et_code");
        getCodeButton = (Button) findViewByName(view, "anfan_btn_getcode");

        // Bound to the get-code button; it is started only after the server confirms the SMS was
        // sent, and it is stopped in onDestroy.
        countDown = new CountDownHelper(LoginActivity.this, getCodeButton);

        getCodeButton.setOnClickListener(this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 20 matches the code used when the reset screen is started in onMyClick;
        // codes other than 10 and 20 are treated as Facebook results.
        switch (requestCode) {
            case 10:
                // A result equal to RegisterActivity.retryLimit carries the new account's
                // credentials; they fill the fields and go straight to login without the length
                // check in checkInput.
                if (resultCode == RegisterActivity.retryLimit) {
                    if (data != null) {
                        Bundle bundle = data.getExtras();
                        username = bundle.getString("username");
                        password = bundle.getString("pwd");
                        if (usernameEdit != null && passwordEdit != null) {
                            usernameEdit.setText(username);
                            passwordEdit.setText(password);
                        }
                        login(username, password);
                    }
                }
                break;
            case 20:
                //忘记密码
                if (resultCode == ForgetPWDActivity.RESULT_RESET) {
                    if (passwordEdit != null) {
                        passwordEdit.getText().clear();
                    }
                }
                break;
            default:
                if (callbackManager != null) {
                    Log.e(tag, "FaceBookOnActivityResult: a");
                    callbackManager.onActivityResult(requestCode, resultCode, data);
                }
                break;
        }
    }

    /**
     * These values select the login route in onMyClick and also serve as request codes; phoneMode
     * (20) is passed when starting the reset screen.
     */
    private final int phoneMode = 20;
    private final int passwordMode = 10;
    private int loginMode = passwordMode;

    @Override
    public void onMyClick(View view) {
        // The login button does not read the fields itself; it dispatches on loginMode, which
        // starts as passwordMode.
        if (view == loginButton) {
            switch (loginMode) {
                case passwordMode:
                    doPasswordLogin();
                    break;
                case phoneMode:
                    doPhoneLogin();
                    break;
            }
        } else if (view == resetPwdText) {
            // The window is hidden while the reset screen runs; onResume makes it visible again on
            // return.
            LoginActivity.this.setVisible(false);
            LogUtil.i(getTag(), "不可见");
            startActivityForResult(new Intent(LoginActivity.this, ForgetPWDActivity.class), phoneMode);
        }
        if (view == registerChoiceText) {
            loginWithFacebook(this);
        } else if (view == registerText) {
            LogUtil.e(getTag(), "进入注册页面，将随机生成的账号密码并且截屏给用户,不可见");
            // Registration is started without a result request and this activity finishes, so the
            // login screen closes rather than waiting for the new account.
            LoginActivity.this.setVisible(false);
            startActivity(new Intent(this, RegisterActivity.class));
            finish();
        } else if (getCodeButton == view) {
            // The phone number is validated before any request, so an invalid number only shows a
            // toast.
            String phone = phoneEdit.getText().toString().trim();
            if (!CommonUtil.isPhoneNumber(phone)) {
                showShortToast(getString("need_input_phone"));
            } else {
                sendVerifyCode(phone);
            }
        }
    }

    public void loginWithFacebook(Activity activity) {
        LoginManager manager = LoginManager.getInstance();
        // Audience and behavior are set back to their own current values; then the read request
        // for public_profile opens Facebook login, and its result comes back through
        // onActivityResult.
        manager.setDefaultAudience(manager.getDefaultAudience());
        manager.setLoginBehavior(manager.getLoginBehavior());
        manager.logInWithReadPermissions(activity, Arrays.asList("public_profile"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.i(getTag(), "可见");
        LoginActivity.this.setVisible(true);
    }

    @Override
    public String getAnfanTitle() {
        return null;
    }

    @Override
    public void onBackPressed() {
        // The flag is set so that any login response arriving later skips the listener; the
        // listener is told of the cancel here instead.
        super.onBackPressed();
        cancelledByUser = true;
        if (sdkListener != null) {
            sdkListener.onLoginCancel();
        }
    }

    /**
     * Returns false after showing a toast; both fields must be non-empty, and the password length
     * must be 6 to 20 inclusive, so 5 characters fail while 6 and 20 pass.
     */
    private boolean checkInput(String username, String password) {
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            showShortToast(getString("need_username_and_password"));
            return false;
        } else {
            if (password.length() < 6 || password.length() > 20) {
                showShortToast(getString("anfan_pwd_len"));
                return false;
            }
            return true;
        }
    }

    /**
     * Set only by onBackPressed; each response handler checks it before calling finishAll or the
     * listener.
     */
    private boolean cancelledByUser = false;
    /**
     * Read once when the activity is constructed; if it is null, all three login routes skip
     * finishAll and every success or failure report.
     */
    ZenvoNoSDKListener sdkListener = ZenvoNoPaySdk.getInstance().getListener();

    private void login(String username, String password) {
        // onStart shows the dialog only while activityIsAvailable is true, and the result and
        // error paths check the same condition before dismissing it.
        SdkEntry.getAccountApi().login(this, username, password, new ResponseHandler(this) {
            @Override
            public void onStart() {
                if (loginButton != null) {
                    loginButton.setClickable(false);
                }
                if (activityIsAvailable())
                    loadingDialog.show();
                LogUtil.i(getTag(), "开始登录");
            }

            @Override
            public void onResult(int resultCode, String data) {
                if (activityIsAvailable()) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
                if (loginButton != null) {
                    loginButton.setClickable(true);
                }
                LogUtil.e(getTag(), "登录成功");
                // Only result code 1 is a success; any other code just shows the returned data as
                // a toast and reports nothing to the listener.
                if (resultCode == 1) {
                    UserInfo userInfo = UserInfo.parse(data);
                    if (userInfo != null) {
                        // The user is set and saved before the cancel check, so it is stored even
                        // when nothing is reported.
                        ZenvoNoPaySdk.getInstance().setUser(userInfo);
                        AccountStore.getInstance(getActivity()).saveUser(userInfo);
                        if (!cancelledByUser) {
                            if (sdkListener != null) {
                                // finishAll and onSdkReady run before onLoginSuccess, so the
                                // screens are already closing when the listener receives the user
                                // id and token.
                                finishAll();
                                ZenvoNoPaySdk.getInstance().onSdkReady();
                                sdkListener.onLoginSuccess(userInfo.getUserId(), userInfo.getToken());
                            }
                        }
                    } else {
                        // A success code whose data does not parse into a UserInfo is reported
                        // through the same error path, with the raw data as the failure message.
                        onError(resultCode, data);
                    }
                } else {
                    showShortToast(data);
                }
            }

            @Override
            public void onError(int code, String data) {
                if (activityIsAvailable()) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
                if (loginButton != null) {
                    loginButton.setClickable(true);
                }
                LogUtil.i(getTag(), "登录失败");
                if (!cancelledByUser) {
                    if (sdkListener != null) {
                        sdkListener.onLoginFailure(data);
                    }
                }
            }
        });
    }

    /**
     * The get-code button is unclickable only while the request is in flight; every callback makes
     * it clickable again.
     */
    private void sendVerifyCode(String phone) {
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
            public void onSuccess(String result) {
                getCodeButton.setClickable(true);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    String msg = jsonObject.getString("msg");
                    // A code of 1 shows the sent message and starts the countdown; any other code
                    // shows the server's msg instead.
                    if (code == 1) {
                        showShortToast(CommonUtil.getCodeSentMessage());
                        countDown.start();
                    } else {
                        showShortToast(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Follows the same steps as login, but sends the phone number and SMS code through
     * mobileLogin.
     */
    private void loginByPhone(String phone, String code) {
        SdkEntry.getAccountApi().mobileLogin(this, phone, code, new ResponseHandler(this) {
            @Override
            public void onStart() {
                if (loginButton != null) {
                    loginButton.setClickable(false);
                }
                if (activityIsAvailable())
                    loadingDialog.show();
                LogUtil.i(getTag(), "开始登录");
            }

            @Override
            public void onError(int code, String msg) {
                if (activityIsAvailable()) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
                if (loginButton != null) {
                    loginButton.setClickable(true);
                }
                LogUtil.i(getTag(), "登录失败");
                if (!cancelledByUser) {
                    if (sdkListener != null) {
                        sdkListener.onLoginFailure(msg);
                    }
                }
            }

            @Override
            public void onResult(int resultCode, String data) {
                if (activityIsAvailable()) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
                if (loginButton != null) {
                    loginButton.setClickable(true);
                }
                if (resultCode == 1) {
                    LogUtil.e(getTag(), "登录成功");
                    UserInfo userInfo = UserInfo.parse(data);
                    if (userInfo != null) {
                        ZenvoNoPaySdk.getInstance().setUser(userInfo);
                        AccountStore.getInstance(getActivity()).saveUser(userInfo);
                        if (!cancelledByUser) {
                            if (sdkListener != null) {
                                finishAll();
                                ZenvoNoPaySdk.getInstance().onSdkReady();
                                sdkListener.onLoginSuccess(userInfo.getUserId(), userInfo.getToken());
                            }
                        }
                    } else {
                        onError(resultCode, data);
                    }
                } else {
                    showShortToast(data);
                }
            }
        });
    }

    private void doPasswordLogin() {
        // Both values are trimmed before checking, so "  abc123 " counts as six characters.
        username = usernameEdit.getText().toString().trim();
        password = passwordEdit.getText().toString().trim();

        if (checkInput(username, password)) {
            login(username, password);
        }
    }

    private void doPhoneLogin() {
        String phoneText = phoneEdit.getText().toString().trim();
        String codeText = codeEdit.getText().toString().trim();
        // The phone is checked first, so when both inputs are bad only the phone message appears.
        if (!CommonUtil.isPhoneNumber(phoneText)) {
            showShortToast(getString("need_input_phone"));
        } else if (!CommonUtil.isVerificationCode(codeText)) {
            showShortToast(getString("need_input_correct_code"));
        } else {
            loginByPhone(phoneText, codeText);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so it does not keep updating the button after the screen is
        // destroyed.
        countDown.onFinish();
    }

    @Override
    public void onBackListener(View v) {
        onBackPressed();
    }

    /**
     * Only a successful Facebook login continues, with the access token's user id; cancel and
     * error are just logged and are not reported to the SDK listener.
     */
    private FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult result) {
            LogUtil.e(tag, "facebook的回调信息" + result.toString());
            loginByThirdParty(result.getAccessToken().getUserId());
        }

        @Override
        public void onCancel() {
            LogUtil.e(tag, "facebook登录取消");
        }

        @Override
        public void onError(FacebookException error) {
            LogUtil.e(tag, "facebook登录异常" + error.toString());
        }
    };

    /**
     * Mirrors login: the Facebook user id goes to facebookLogin, and a parsed UserInfo is set,
     * saved and reported in the same order as the other routes.
     */
    private void loginByThirdParty(String userId) {
        SdkEntry.getAccountApi().facebookLogin(this, userId, new ResponseHandler(this) {
            @Override
            public void onStart() {
                if (loginButton != null) {
                    loginButton.setClickable(false);
                }
                if (activityIsAvailable()) loadingDialog.show();
                LogUtil.i(getTag(), "开始登录");
            }

            @Override
            public void onError(int code, String msg) {
                if (activityIsAvailable()) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
                if (loginButton != null) {
                    loginButton.setClickable(true);
                }
                LogUtil.i(getTag(), "登录失败");
                if (!cancelledByUser) {
                    if (sdkListener != null) {
                        sdkListener.onLoginFailure(msg);
                    }
                }
            }

            @Override
            public void onResult(int resultCode, String data) {
                if (activityIsAvailable()) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
                if (loginButton != null) {
                    loginButton.setClickable(true);
                }
                LogUtil.e(getTag(), "登录成功");
                if (resultCode == 1) {
                    final UserInfo userInfo = UserInfo.parse(data);
                    if (userInfo != null) {
                        ZenvoNoPaySdk.getInstance().setUser(userInfo);

                        if (userInfo.getStatus() == 1) {

                        }
                        AccountStore.getInstance(getActivity()).saveUser(userInfo);
                        if (!cancelledByUser) {
                            if (sdkListener != null) {
                                finishAll();
                                ZenvoNoPaySdk.getInstance().onSdkReady();
                                sdkListener.onLoginSuccess(userInfo.getUserId(), userInfo.getToken());
                            }

                        }
                    } else {
                        onError(resultCode, data);
                    }
                } else {
                    showShortToast(data);
                }

            }
        });
    }
}

/*
 * Shows a guest account's generated username and password and offers Facebook binding and an enter
 * button. The user comes from the user_info intent extra, and the password comes from
 * LoginOneKeyActivity.touristPassword. Tapping enter shows a progress popup; when it finishes, the
 * user is saved to the SDK and AccountStore and, unless back was pressed, the one-key login
 * screens are closed and success is reported to the SDK listener. A successful Facebook login
 * passes the Facebook user id from the access token to bindFacebookAccount.
 */
package com.zenvono.pay.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenvono.net.SdkEntry;
import com.zenvono.pay.ZenvoNoPaySdk;
import com.zenvono.pay.db.AccountStore;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.callback.ResponseHandler;
import com.zenvono.pay.inter.ZenvoNoSDKListener;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.dialog.ProgressPopup;
import com.zenvono.pay.view.LoadingDialog;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

/**
 * 游客登录页
 */
public class VisitorLoginActivity extends BaseActivity {

    private TextView usernameView;
    private TextView pwdView;
    private Button bindFacebookButton;
    private Button enterButton;
    private UserInfo userInfo;
    private CallbackManager callbackManager;
    private LoadingDialog loadingDialog;
    private ProgressPopup progressPopup;
    /**
     * Set by onBackPressed; once it is true, completeLogin still saves the user but reports
     * nothing.
     */
    private boolean cancelled = false;
    ZenvoNoSDKListener listener;

    public VisitorLoginActivity(){
        // The listener is read from the SDK when the activity object is built, before onCreate
        // runs.
        listener = ZenvoNoPaySdk.getInstance().getListener();
    }

    @Override
    public String getAnfanTitle() {
        return null;
    }

    @Override
    public View onCreateView() {
        // Returns null; the layout is built in onCreate through initLayout instead.
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout();
    }

    private void initLayout() {
        View view = inflateViewByXML("activity_visitor_login");
        setContentView(view);

        usernameView = (TextView) findViewByName(view,"tv_username");
        pwdView = (TextView) findViewByName(view,"tv_pwd");
        bindFacebookButton = (Button) findViewByName(view,"btn_bind_facebook");
        enterButton = (Button) findViewByName(view,"btn_enter");
        bindFacebookButton.setOnClickListener(this);
        enterButton.setOnClickListener(this);

        // user_info must be a serialized UserInfo. Without it the fields stay empty and
        // completeLogin does nothing.
        if (getIntent() != null){
            userInfo = (UserInfo) getIntent().getSerializableExtra("user_info");
            LogUtil.e(getTag(),"用户信息："+userInfo);
            if (userInfo != null){
                usernameView.setText(userInfo.getUsername().toString());
                pwdView.setText(LoginOneKeyActivity.touristPassword);
            }
        }
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,facebookCallback);

        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(ZenvoNoPaySdk.getLocalizedString("af_submission"));
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(true);
    }

    @Override
    protected void onMyClick(View v) {
        if (v == bindFacebookButton){
            loginWithFacebook(this);
        }else if (v == enterButton){
            // Each tap creates a new popup, and its finish listener calls completeLogin.
            showProgressPopup();
            progressPopup.setFinishListener(new ProgressPopup.ProgressFinishListener() {
                @Override
                public void onFinish() {
                    completeLogin();
                }
            });
        }
    }

    private void showProgressPopup() {
        progressPopup = new ProgressPopup(this);
        progressPopup.show(getWindow().getDecorView(), new Runnable() {
            @Override
            public void run() {

            }
        }, true, true);
    }

    /**
     * 登录完成，缓存用户信息
     */
    private void completeLogin() {
        // 设置登录的用户
        if (userInfo!=null){
            // The user is stored before the cancelled check, so a cancelled flow still leaves it
            // saved.
            ZenvoNoPaySdk.getInstance().setUser(userInfo);
            AccountStore.getInstance(getActivity()).saveUser(userInfo);
            if (!cancelled && listener!= null){
                // Steps run in this order: close the one-key login screens, tell the SDK it is
                // ready, then report the user id and token.
                LoginOneKeyActivity.finishAll();
                ZenvoNoPaySdk.getInstance().onSdkReady();
                listener.onLoginSuccess(userInfo.getUserId(), userInfo.getToken());
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set after super.onBackPressed; the listener, if present, receives onLoginCancel.
        cancelled = true;
        if (listener != null) {
            listener.onLoginCancel();
        }
    }

    /**
     * 用facebook账号登录，结果由登录回调处理
     * @param activity 发起登录的页面
     */
    private void loginWithFacebook(Activity activity) {
        // Sets the current behaviour and audience back unchanged and asks only for public_profile.
        LoginManager manager = LoginManager.getInstance();
        LoginBehavior behavior = manager.getLoginBehavior();
        DefaultAudience audience = manager.getDefaultAudience();
        manager.setDefaultAudience(audience);
        manager.setLoginBehavior(behavior);
        manager.logInWithReadPermissions(
                activity,
                Arrays.asList("public_profile")
        );
    }
    /**
     * 提交服务器做账号绑定
     * @param openAccount facebook用户id
     */
    private void bindFacebookAccount(String openAccount){
        if (userInfo!= null){
            // While the request runs, the button is not clickable and the dialog is shown. Only
            // code 1 sets userInfo as bound, and no label on this page changes.
            SdkEntry.getAccountApi().bindOauth(this, "facebook", openAccount, new ResponseHandler(this) {

                @Override
                public void onStart() {
                    if (bindFacebookButton!=null){
                        bindFacebookButton.setClickable(false);
                    }
                    if(activityIsAvailable()){
                        loadingDialog.show();
                    }
                    LogUtil.i(getTag(), "开始请求绑定facebook账号");
                }

                @Override
                public void onResult(int code, String message) {
                    if(activityIsAvailable() && loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    if (bindFacebookButton!=null){
                        bindFacebookButton.setClickable(true);
                    }
                    LogUtil.e(getTag(),"绑定成功");
                    if (code==1){
                        userInfo.setFacebookBound(true);
                    }
                }
                @Override
                public void onError(int code, String message) {
                    if(activityIsAvailable() && loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    if (bindFacebookButton!=null){
                        bindFacebookButton.setClickable(true);
                    }
                }
            });
        }
    }

    private FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            handleLoginResult(loginResult);
        }

        @Override
        public void onCancel() {
            LogUtil.e(getTag(),"facebook登录取消");
        }

        @Override
        public void onError(FacebookException e) {
            LogUtil.e(getTag(),"facebook登录异常"+e.toString());
        }

        public void handleLoginResult(LoginResult result)
        {      // 登录成功，用facebook用户id绑定账号
            LogUtil.e(getTag(),"facebook的回调信息"+result.toString());
            // The Facebook user id from the access token is the account sent to the server for
            // binding.
            String openAccount = result.getAccessToken().getUserId();
            bindFacebookAccount(openAccount);
        }
    };


}

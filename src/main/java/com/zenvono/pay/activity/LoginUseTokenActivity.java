/*
 * Reads username and token from the launching Intent and shows the name. Enter runs tokenLogin. On
 * success it stores the user in the SDK singleton and in AccountStore, and unless the user has
 * backed out, it closes all pages, marks the SDK ready and reports to the listener. An empty
 * token, or the switch button, opens LoginActivity and closes this page. Back sets cancelled, so
 * callbacks that arrive later no longer reach the listener.
 */
package com.zenvono.pay.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenvono.net.SdkEntry;
import com.zenvono.pay.ZenvoNoPaySdk;
import com.zenvono.pay.callback.ResponseHandler;
import com.zenvono.pay.db.AccountStore;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.inter.ZenvoNoSDKListener;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.view.LoadingDialog;

/**
 * 令牌登录页：关闭了自动登录但本机保存了登录令牌时显示。
 * 显示账号名，用户点"进入游戏"才用令牌登录，也可以切换到账号密码登录页。
 */
public class LoginUseTokenActivity extends BaseActivity {

    private TextView accountText;
    private Button enterButton;
    private Button switchButton;
    private LoadingDialog loadingDialog;
    private String username;
    private String token;
    /**
     * Set only by onBackPressed. Both callbacks test it, so a reply that arrives after
     * onLoginCancel does not also report success or failure.
     */
    private boolean cancelled = false;
    private ZenvoNoSDKListener listener;

    public LoginUseTokenActivity() {
        // The listener is taken once, when the object is constructed; a listener set on the SDK
        // afterwards is not seen by this page.
        listener = ZenvoNoPaySdk.getInstance().getListener();
    }

    @Override
    public String getAnfanTitle() {
        return null;
    }

    @Override
    public View onCreateView() {
        // 登录页使用自带标题栏的整页布局，在 initViews 里 setContentView
        return null;
    }

    @Override
    protected void initViews() {
        View view = inflateViewByXML("activity_login_token");
        setContentView(view);
        accountText = (TextView) findViewByName(view, "tv_account");
        enterButton = (Button) findViewByName(view, "btn_enter_game");
        switchButton = (Button) findViewByName(view, "btn_switch_account");
        enterButton.setOnClickListener(this);
        switchButton.setOnClickListener(this);

        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(getString("zs_token_logging_in"));
        loadingDialog.setCanceledOnTouchOutside(false);
        // Unlike the loading dialogs on the other pages, this one can be dismissed with the back
        // key, though not by touching outside it.
        loadingDialog.setCancelable(true);
    }

    @Override
    protected void initData() {
        username = getIntent().getStringExtra("username");
        token = getIntent().getStringExtra("token");
        LogUtil.e(getTag(), "username:" + username);
        // A missing username shows an empty label instead of null.
        accountText.setText(TextUtils.isEmpty(username) ? "" : username);
    }

    @Override
    protected void onMyClick(View v) {
        if (v == enterButton) {
            // An empty token cannot be tried, so the user is told and sent to password login.
            if (TextUtils.isEmpty(token)) {
                showShortToast(getString("zs_token_invalid"));
                switchAccount();
            } else {
                loginByToken();
            }
        } else if (v == switchButton) {
            switchAccount();
        }
    }

    /**
     * 切换账号：打开账号密码登录页，本页关闭
     */
    private void switchAccount() {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    private void loginByToken() {
        // 令牌过期(102)时 ResponseHandler 只在回复里的令牌与当前令牌一致时才显示会话过期提示，
        // 所以先把要尝试的令牌设为当前令牌；登录成功后 setUser 会再设置一次。
        SdkEntry.getAccountApi().setToken(token);
        SdkEntry.getAccountApi().tokenLogin(this, token, new ResponseHandler(this) {
            @Override
            public void onStart() {
                enterButton.setClickable(false);
                if (activityIsAvailable()) {
                    loadingDialog.show();
                }
                LogUtil.i(getTag(), "开始令牌登录");
            }

            @Override
            public void onResult(int code, String data) {
                dismissLoading();
                enterButton.setClickable(true);
                if (code == 1) {
                    // A reply that UserInfo.parse cannot turn into a user is passed to onError
                    // below with the JSON error text.
                    UserInfo userInfo = UserInfo.parse(data);
                    if (userInfo != null) {
                        LogUtil.e(getTag(), "登录成功");
                        ZenvoNoPaySdk.getInstance().setUser(userInfo);
                        // Saves the user locally as well as in the singleton.
                        AccountStore.getInstance(getActivity()).saveUser(userInfo);
                        if (!cancelled && listener != null) {
                            // The order is fixed: close the SDK pages, then call onSdkReady, then
                            // call onLoginSuccess with the user id and token.
                            finishAll();
                            ZenvoNoPaySdk.getInstance().onSdkReady();
                            listener.onLoginSuccess(userInfo.getUserId(), userInfo.getToken());
                        }
                    } else {
                        // Going through onError means the listener gets onLoginFailure. Its second
                        // dismissLoading call is harmless because of the isShowing guard.
                        onError(code, getString("af_json_error"));
                    }
                } else {
                    // For a code other than 1, only the server text is shown. The listener is not
                    // told, and the user can retry or switch account.
                    showShortToast(data);
                }
            }

            @Override
            public void onError(int code, String msg) {
                dismissLoading();
                enterButton.setClickable(true);
                LogUtil.i(getTag(), "登录失败");
                if (!cancelled && listener != null) {
                    listener.onLoginFailure(msg);
                }
            }
        });
    }

    private void dismissLoading() {
        if (activityIsAvailable() && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // super handles the back press first; cancelled is then set before the listener hears
        // onLoginCancel.
        super.onBackPressed();
        cancelled = true;
        if (listener != null) {
            listener.onLoginCancel();
        }
    }
}

/*
 * Resets a forgotten password in two server calls. The get-code button checks the phone number,
 * asks the server for a code and starts the countdown only when the server accepts. Submit checks
 * phone, code and new password in that order, shows only the first failure, and sends all three.
 * Each request disables its own button while it is in flight, and every result and error callback
 * enables it again.
 */
package com.zenvono.pay.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zenvono.net.SdkEntry;
import com.zenvono.pay.callback.ResponseHandler;
import com.zenvono.pay.utils.CommonUtil;
import com.zenvono.pay.utils.CountDownHelper;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.view.LoadingDialog;

/**
 * 忘记密码：用绑定的手机号接收验证码，再设置新密码。
 * 由登录页以 requestCode 20 打开，重置成功后返回 resultCode 2，登录页据此清空密码框。
 */
public class ForgetPWDActivity extends BaseActivity {

    /**
     * 重置成功时返回给登录页的结果码
     */
    static final int RESULT_RESET = 2;

    private EditText phoneEdit;
    private EditText codeEdit;
    private EditText pwdEdit;
    private Button getCodeButton;
    private Button submitButton;
    private CountDownHelper countDownHelper;
    private LoadingDialog loadingDialog;

    @Override
    public String getAnfanTitle() {
        return getString("zs_forget_title");
    }

    @Override
    public View onCreateView() {
        View view = inflateViewByXML("activity_forget_pwd");
        phoneEdit = (EditText) findViewByName(view, "et_phone");
        codeEdit = (EditText) findViewByName(view, "et_code");
        pwdEdit = (EditText) findViewByName(view, "et_pwd");
        getCodeButton = (Button) findViewByName(view, "anfan_btn_getcode");
        submitButton = (Button) findViewByName(view, "btn_submit");
        getCodeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        // The helper drives the get-code button's countdown; onDestroy calls its onFinish when the
        // page goes away.
        countDownHelper = new CountDownHelper(this, getCodeButton);

        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(getString("af_submission"));
        loadingDialog.setCanceledOnTouchOutside(false);
        return view;
    }

    @Override
    protected void initViews() {
        // 属于登录流程，关闭按钮会连登录页一起关掉，所以只保留返回
        setAnfanBackGameVisibility(false);
    }

    @Override
    protected void onMyClick(View v) {
        if (v == getCodeButton) {
            // The phone is trimmed before the check, so spaces typed around the number do not fail
            // it.
            String phone = phoneEdit.getText().toString().trim();
            if (!CommonUtil.isPhoneNumber(phone)) {
                showShortToast(getString("need_input_phone"));
            } else {
                sendCode(phone);
            }
        } else if (v == submitButton) {
            submit();
        }
    }

    private void submit() {
        String phone = phoneEdit.getText().toString().trim();
        String code = codeEdit.getText().toString().trim();
        // Trimming also drops spaces at the ends of the password before the length check. For
        // example, " abc123 " is 8 characters typed, is 6 after trimming, and passes.
        String password = pwdEdit.getText().toString().trim();
        if (!CommonUtil.isPhoneNumber(phone)) {
            showShortToast(getString("need_input_phone"));
        } else if (!CommonUtil.isVerificationCode(code)) {
            showShortToast(getString("need_input_correct_code"));
        } else if (password.length() < 6 || password.length() > 20) {
            showShortToast(getString("anfan_pwd_len"));
        } else {
            resetPassword(phone, code, password);
        }
    }

    private void sendCode(String phone) {
        SdkEntry.getUserApi().sendForgetCode(this, phone, new ResponseHandler(this) {
            @Override
            public void onStart() {
                // Blocks repeat taps while the request runs; onResult and onError both make the
                // button clickable again.
                getCodeButton.setClickable(false);
            }

            @Override
            public void onResult(int code, String data) {
                getCodeButton.setClickable(true);
                // Code 1 means the server sent the code. For any other code, data is shown as the
                // message text.
                if (code == 1) {
                    showShortToast(CommonUtil.getCodeSentMessage());
                    // The countdown starts only after a successful send, so a failed send leaves
                    // the button usable at once.
                    countDownHelper.start();
                } else {
                    showShortToast(data);
                }
            }

            @Override
            public void onError(int code, String msg) {
                getCodeButton.setClickable(true);
                // Errors here show a fixed text rather than msg, unlike resetPassword, which shows
                // msg.
                showShortToast(getString("code_get_fail"));
            }
        });
    }

    private void resetPassword(String phone, String code, String password) {
        SdkEntry.getUserApi().resetForgetPassword(this, phone, code, password, new ResponseHandler(this) {
            @Override
            public void onStart() {
                submitButton.setClickable(false);
                // The dialog is shown only while the activity is available, which is why
                // dismissLoading checks isShowing before dismissing.
                if (activityIsAvailable()) {
                    loadingDialog.show();
                }
            }

            @Override
            public void onResult(int code, String data) {
                dismissLoading();
                submitButton.setClickable(true);
                if (code == 1) {
                    LogUtil.i(getTag(), "密码重置成功");
                    showShortToast(getString("zs_forget_succ"));
                    // The result code is set before finish so the login page receives it.
                    setResult(RESULT_RESET);
                    finish();
                } else {
                    showShortToast(data);
                }
            }

            @Override
            public void onError(int code, String msg) {
                dismissLoading();
                submitButton.setClickable(true);
                showShortToast(msg);
            }
        });
    }

    private void dismissLoading() {
        if (activityIsAvailable() && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        countDownHelper.onFinish();
    }
}

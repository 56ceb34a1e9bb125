/*
 * Changes the password from the user center. Submit trims the three fields, checks them in a fixed
 * order and shows only the first failure, then sends the old and new passwords. Success shows a
 * toast and closes the page with no result code. A refusal or an error keeps the page open with
 * the button enabled again.
 */
package com.zenvono.pay.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zenvono.net.SdkEntry;
import com.zenvono.pay.callback.ResponseHandler;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.view.LoadingDialog;

/**
 * 修改密码：输入原密码和两次新密码，由用户中心打开。
 */
public class RevisePasswordActivity extends BaseActivity {

    private EditText oldPwdEdit;
    private EditText newPwdEdit;
    private EditText confirmPwdEdit;
    private Button submitButton;
    private LoadingDialog loadingDialog;

    @Override
    public String getAnfanTitle() {
        return getString("zs_revise_title");
    }

    @Override
    public View onCreateView() {
        View view = inflateViewByXML("activity_revise_pwd");
        oldPwdEdit = (EditText) findViewByName(view, "et_old_pwd");
        newPwdEdit = (EditText) findViewByName(view, "et_new_pwd");
        confirmPwdEdit = (EditText) findViewByName(view, "et_confirm_pwd");
        submitButton = (Button) findViewByName(view, "btn_submit");
        submitButton.setOnClickListener(this);

        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(getString("af_submission"));
        loadingDialog.setCanceledOnTouchOutside(false);
        return view;
    }

    @Override
    protected void onMyClick(View v) {
        if (v == submitButton) {
            submit();
        }
    }

    private void submit() {
        String oldPwd = oldPwdEdit.getText().toString().trim();
        String newPwd = newPwdEdit.getText().toString().trim();
        // All three fields are trimmed, so spaces at the ends are never part of the password that
        // is checked or sent.
        String confirmPwd = confirmPwdEdit.getText().toString().trim();
        // The order of checks decides which message appears. For example, a 3-character new
        // password with an empty confirmation shows the length message, not the confirmation one.
        if (TextUtils.isEmpty(oldPwd)) {
            showShortToast(getString("zs_revise_need_old"));
        } else if (TextUtils.isEmpty(newPwd)) {
            showShortToast(getString("zs_revise_need_new"));
        } else if (newPwd.length() < 6 || newPwd.length() > 20) {
            showShortToast(getString("anfan_pwd_len"));
        } else if (TextUtils.isEmpty(confirmPwd)) {
            showShortToast(getString("zs_revise_need_confirm"));
        } else if (!newPwd.equals(confirmPwd)) {
            showShortToast(getString("zs_revise_not_same"));
        } else {
            revisePassword(oldPwd, newPwd);
        }
    }

    private void revisePassword(String oldPwd, final String newPwd) {
        SdkEntry.getAccountApi().resetPasswordByOld(this, oldPwd, newPwd, new ResponseHandler(this) {
            @Override
            public void onStart() {
                // Blocks repeat submits while the request runs; onResult and onError both make the
                // button clickable again.
                submitButton.setClickable(false);
                if (activityIsAvailable()) {
                    loadingDialog.show();
                }
            }

            @Override
            public void onResult(int code, String data) {
                dismissLoading();
                submitButton.setClickable(true);
                if (code == 1) {
                    LogUtil.i(getTag(), "密码修改成功");
                    showShortToast(getString("zs_revise_succ"));
                    finish();
                } else {
                    // code 0：原密码错误等，提示服务器返回的原因
                    showShortToast(data);
                }
            }

            @Override
            public void onError(int code, String msg) {
                dismissLoading();
                submitButton.setClickable(true);
                // Errors show the handler's msg directly.
                showShortToast(msg);
            }
        });
    }

    private void dismissLoading() {
        // The dialog may never have been shown if the activity was unavailable in onStart, so it
        // is dismissed only while it is showing.
        if (activityIsAvailable() && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}

/*
 * Collects a name and an 18-character ID number, checks them locally, then sends them through the
 * account API's attest call. While the request runs, a loading dialog is shown and the submit
 * button is made unclickable, and hideLoading undoes both on a result or an error. On code 1,
 * onVerified marks the current user as verified, refreshes any registered RealNameCallback,
 * optionally tells the game and dismisses. Any other outcome shows the server's text or a fallback
 * toast and leaves the dialog open for another try.
 */
package com.zenvono.pay.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zenvono.net.SdkEntry;
import com.zenvono.pay.ZenvoNoPaySdk;
import com.zenvono.pay.callback.ResponseHandler;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.inter.RealNameCallback;
import com.zenvono.pay.inter.ZenvoNoSDKListener;
import com.zenvono.pay.utils.ResourceUtil;
import com.zenvono.pay.utils.ToastUtils;
import com.zenvono.pay.view.LoadingDialog;

/**
 * 说明：实名认证。填写姓名与 18 位身份证号码后提交，成功后标记当前用户已实名；
 * notifyGame 为 true 时通过 onRealNameRegister("1") 通知游戏。
 */
public class RealNameDialog extends BaseDialog implements View.OnClickListener {

    private Context context;
    /**
     * When true, a successful verification also calls onRealNameRegister("1") on the SDK listener.
     * The one-argument constructor passes false.
     */
    private boolean notifyGame;
    private EditText nameInput;
    private EditText idCardInput;
    private Button submitButton;
    private Button cancelButton;
    private LoadingDialog loadingDialog;

    public RealNameDialog(Context context) {
        // Defaults to a dialog that can be cancelled and does not notify the game.
        this(context, true, false);
    }

    public RealNameDialog(Context context, boolean cancelable, boolean notifyGame) {
        super(context);
        this.context = context;
        this.notifyGame = notifyGame;
        setContentView(ResourceUtil.getLayoutId(context, "dialog_real_name"));
        nameInput = findViewById(ResourceUtil.getId(context, "et_real_name"));
        idCardInput = findViewById(ResourceUtil.getId(context, "et_id_card"));
        submitButton = findViewById(ResourceUtil.getId(context, "af_btn_affirm"));
        cancelButton = findViewById(ResourceUtil.getId(context, "af_btn_cancel"));
        submitButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // Created once and reused for every submission, and it cannot be closed by touching
        // outside it.
        loadingDialog = new LoadingDialog(context);
        loadingDialog.setMessage(getString("zv_submitting"));
        loadingDialog.setCanceledOnTouchOutside(false);
        setCanceledOnTouchOutside(false);
        // 不可取消时返回键无效，也没有取消按钮，只有认证成功才会关闭
        setCancelable(cancelable);
        // Hides the divider together with the cancel button, so the submit button stands alone.
        if (!cancelable) {
            cancelButton.setVisibility(View.GONE);
            findViewById(ResourceUtil.getId(context, "v_btn_divider")).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == submitButton) {
            String name = nameInput.getText().toString().trim();
            String idCardNumber = idCardInput.getText().toString().trim();
            // Checks run in order: name, then ID present, then ID format. Only the first failure
            // is toasted and nothing is submitted.
            if (TextUtils.isEmpty(name)) {
                ToastUtils.showToast(context, getString("zv_real_name_empty_name"));
            } else if (TextUtils.isEmpty(idCardNumber)) {
                ToastUtils.showToast(context, getString("zv_real_name_empty_card"));
            } else if (!idCardNumber.matches("\\d{17}[\\dXx]")) {
                ToastUtils.showToast(context, getString("zv_real_name_invalid_card"));
            } else {
                // Uppercasing makes a trailing lowercase x go to the server as X.
                submit(name, idCardNumber.toUpperCase());
            }
        } else if (v == cancelButton) {
            dismiss();
        }
    }

    private void submit(String name, String idCardNumber) {
        // onStart locks the button and shows loading; both onResult and onError pass through
        // hideLoading before anything else, so the button is always re-enabled.
        SdkEntry.getAccountApi().attest(context, name, idCardNumber, new ResponseHandler(context) {
            @Override
            public void onStart() {
                submitButton.setClickable(false);
                loadingDialog.show();
            }

            @Override
            public void onResult(int code, String data) {
                hideLoading();
                // Only code 1 counts as success. Any other code shows the returned data, or the
                // fallback string when data is empty.
                if (code == 1) {
                    onVerified();
                } else {
                    ToastUtils.showToast(context, TextUtils.isEmpty(data) ? getString("zv_real_name_fail") : data);
                }
            }

            @Override
            public void onError(int code, String msg) {
                hideLoading();
                ToastUtils.showToast(context, TextUtils.isEmpty(msg) ? getString("zv_real_name_fail") : msg);
            }
        });
    }

    /**
     * The isShowing check means calling this twice, or before the loading dialog was shown, does
     * not dismiss anything that is not on screen.
     */
    private void hideLoading() {
        submitButton.setClickable(true);
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void onVerified() {
        // When no user is held, the flag is skipped, but the toast, the callbacks and the dismiss
        // still happen.
        UserInfo user = ZenvoNoPaySdk.getInstance().getUser();
        if (user != null) {
            user.realNameBound = true;
        }
        ToastUtils.showToast(context, getString("zv_real_name_success"));
        RealNameCallback realNameCallback = ZenvoNoPaySdk.getInstance().getRealNameCallback();
        if (realNameCallback != null) {
            realNameCallback.showRealNameVerified();
        }
        if (notifyGame) {
            ZenvoNoSDKListener listener = ZenvoNoPaySdk.getInstance().getListener();
            if (listener != null) {
                listener.onRealNameRegister("1");
            }
        }
        // Dismissed only after every notification, so a failed verification never closes a
        // non-cancelable dialog.
        dismiss();
    }
}

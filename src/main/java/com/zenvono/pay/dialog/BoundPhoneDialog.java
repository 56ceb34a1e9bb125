/*
 * Binds a phone number to the logged-in account in two server steps: request an SMS code for the
 * number, then submit the number with the code. Views are looked up in onCreate, and both request
 * methods and the click handler use those fields, so they work only once the dialog has been
 * created. On a successful bind the phone is written to the user object captured at construction
 * and saved through AccountStore before the dialog closes. When built as not cancelable, Back and
 * the cancel button are disabled, so within this class the dialog closes only after a bind
 * succeeds.
 */
package com.zenvono.pay.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zenvono.net.SdkEntry;
import com.zenvono.pay.ZenvoNoPaySdk;
import com.zenvono.pay.callback.ResponseHandler;
import com.zenvono.pay.db.AccountStore;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.utils.CommonUtil;
import com.zenvono.pay.utils.CountDownHelper;
import com.zenvono.pay.utils.ResourceUtil;
import com.zenvono.pay.view.LoadingDialog;
import com.zenvono.pay.view.TitleView;

public class BoundPhoneDialog extends BaseDialog implements View.OnClickListener {

    EditText phoneInput;
    EditText codeInput;
    Button getCodeButton;
    Button confirmButton;
    Button cancelButton;
    private TitleView titleView;
    /**
     * Phone text read on the latest click of either button.
     */
    String phone = "";
    private LoadingDialog loadingDialog;
    private CountDownHelper countdown;
    private boolean cancelable;
    /**
     * Taken from the SDK when the dialog is constructed, not when the bind finishes.
     */
    private UserInfo user = ZenvoNoPaySdk.getInstance().getUser();
    private Context context;

    public BoundPhoneDialog(Context context, boolean cancelable) {
        super(context);
        this.cancelable = cancelable;
        this.context = context;
    }

    //发送短信验证码的方法
    private void sendVerificationCode(String phoneNumber) {
        // The button is disabled in onStart and re-enabled on every reply or error, so a second
        // request can't start while one is pending.
        SdkEntry.getAccountApi().bindPhoneSms(context, phoneNumber, new ResponseHandler(context) {
            @Override
            public void onResult(int result, String errorMsg) {
                getCodeButton.setClickable(true);
                if (result == 1) {
                    // Only code 1 starts the countdown on the button; any other code shows the
                    // server's message passed on by ResponseHandler.
                    showToast(CommonUtil.getCodeSentMessage());
                    countdown.start();
                } else {
                    showToast(errorMsg);
                }
            }

            @Override
            public void onStart() {
                getCodeButton.setClickable(false);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // A fixed localized text is shown here instead of errorMsg.
                showToast(getString("code_get_fail"));
                getCodeButton.setClickable(true);
            }
        });
    }


    public void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    private void bindPhone(String phone, String code) {
        // The loading dialog and the disabled confirm button cover the request from onStart until
        // onResult or onError.
        SdkEntry.getAccountApi().bindPhone(context, phone, code, new ResponseHandler(context) {

            @Override
            public void onStart() {
                loadingDialog.setMessage(ZenvoNoPaySdk.getLocalizedString("af_submission"));
                loadingDialog.show();
                confirmButton.setClickable(false);
            }

            @Override
            public void onResult(int result, String data) {
                // The loading dialog can be closed by touching outside it, so it may already be
                // gone when the reply arrives.
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                confirmButton.setClickable(true);
                if (result == 1) {
                    showToast(ZenvoNoPaySdk.getLocalizedString("af_bind_succ"));
                    // phone is this method's argument, so the saved number is the one actually
                    // submitted even if the field changed meanwhile.
                    user.setPhone(phone);
                    AccountStore.getInstance(context).saveUser(user);
                    dismiss();
                } else {
                    // For codes other than 1, data holds the server's msg.
                    showToast(data);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                confirmButton.setClickable(true);
                showToast(errorMsg);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View root = View.inflate(context, ResourceUtil.getLayoutId(context, "dialog_bound_phone"), null);
        setContentView(root);
        phoneInput = root.findViewById(ResourceUtil.getId(context, "et_phone"));
        codeInput = root.findViewById(ResourceUtil.getId(context, "et_code"));
        getCodeButton = root.findViewById(ResourceUtil.getId(context, "anfan_btn_getcode"));
        confirmButton = root.findViewById(ResourceUtil.getId(context, "af_btn_affirm"));
        cancelButton = root.findViewById(ResourceUtil.getId(context, "af_btn_cancel"));
        loadingDialog = new LoadingDialog(context);
        loadingDialog.setMessage(ZenvoNoPaySdk.getLocalizedString("af_submission"));
        // Lets the user dismiss the spinner without cancelling the request.
        loadingDialog.setCanceledOnTouchOutside(true);
        getCodeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // Runs a countdown on the get-code button after a code has been sent.
        countdown = new CountDownHelper(context, getCodeButton);
        titleView = root.findViewById(ResourceUtil.getId(context, "title_view"));
        titleView.setTitleText(getString("bind_phone"));
        titleView.setIvBackGone(true);
        setCanceledOnTouchOutside(false);
        // Back-key cancel follows the constructor flag, while outside touches never close the
        // dialog.
        setCancelable(cancelable);
        if (!cancelable) {
            cancelButton.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View v) {
        if (v == confirmButton) {
            // Phone is checked first, so when both fields are wrong only the phone message shows.
            phone = phoneInput.getText().toString().trim();
            String code = codeInput.getText().toString().trim();
            if (!CommonUtil.isPhoneNumber(phone)) {
                showToast(getString("need_input_phone"));
            } else if (!CommonUtil.isVerificationCode(code)) {
                showToast(getString("need_input_correct_code"));
            } else {
                bindPhone(phone, code);
            }
        } else if (v == getCodeButton) {
            // No request is sent unless the phone passes CommonUtil.isPhoneNumber.
            phone = phoneInput.getText().toString().trim();
            if (!CommonUtil.isPhoneNumber(phone)) {
                showToast(getString("need_input_phone"));
            } else {
                sendVerificationCode(phone);
            }

        } else if (v == cancelButton) {
            dismiss();

        }
    }


}

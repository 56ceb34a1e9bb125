/*
 * Binds a phone number to the signed-in account, or unbinds it, in two steps: request an SMS code,
 * then submit that code. The mode is chosen by comparing the intent's title extra with the
 * localized bind_phone string. In bind mode the number comes from the edit box; in unbind mode the
 * account's number is shown read-only. Each step is one network call whose ResponseHandler
 * disables the pressed button in onStart and re-enables it in onResult or onError. On success the
 * updated UserInfo is saved through AccountStore, and the activity finishes with result code 2 for
 * bind or 4 for unbind.
 */
package com.zenvono.pay.activity;

import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvono.net.SdkEntry;
import com.zenvono.pay.ZenvoNoPaySdk;
import com.zenvono.pay.db.AccountStore;
import com.zenvono.pay.callback.ResponseHandler;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.utils.AgreementUtil;
import com.zenvono.pay.utils.CommonUtil;
import com.zenvono.pay.utils.CountDownHelper;
import com.zenvono.pay.utils.ResourceUtil;
import com.zenvono.pay.view.ClearEditText;
import com.zenvono.pay.view.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定手机
 */
public class BoundPhoneActivity extends BaseActivity {
    ClearEditText phoneEdit;
    EditText codeEdit;
    Button getCodeButton, submitButton;
    TextView notReceiveText;//收不到验证码
    private LoadingDialog loadingDialog;
    private CountDownHelper countDownHelper;
    String phone = "", code = "";

    private UserInfo userInfo;

    static int unbindResultCode = 4;
    static int bindResultCode = 2;

    /**
     * Resolved once per instance; every mode check in this class compares the title extra against
     * this value.
     */
    String bindPhoneTitle = ZenvoNoPaySdk.getLocalizedString("bind_phone");

    public BoundPhoneActivity() {
        // The user is read when the activity object is constructed, before onCreate. Later edits
        // to this same object are what AccountStore saves.
        userInfo = ZenvoNoPaySdk.getInstance().getUser();
    }

    @Override
    public String getAnfanTitle() {
        return getIntent().getStringExtra("title");

    }

    @Override
    public View onCreateView() {

        View view = View.inflate(this, ResourceUtil.getLayoutId(this, "activity_bound_phone"), null);
        phoneEdit = view.findViewById(ResourceUtil.getId(this, "et_phone"));
        codeEdit = view.findViewById(ResourceUtil.getId(this, "et_code"));
        getCodeButton = view.findViewById(ResourceUtil.getId(this, "anfan_btn_getcode"));
        submitButton = view.findViewById(ResourceUtil.getId(this, "anfan_bound_phone_boundbtn"));
        notReceiveText = (TextView) findViewByName(view, "tv_not_receive_code");
        notReceiveText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        notReceiveText.getPaint().setAntiAlias(true); //抗锯齿

        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(ZenvoNoPaySdk.getLocalizedString("af_submission"));
        // Tapping outside closes the dialog, but the submit button stays unclickable until the
        // request's onResult or onError runs.
        loadingDialog.setCanceledOnTouchOutside(true);
        getCodeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        notReceiveText.setOnClickListener(this);
        countDownHelper = new CountDownHelper(this, getCodeButton);
        // Unbind mode fills the box with the account's number passed through
        // CommonUtil.formatPhone and locks it, because getCode and submit read the number from
        // userInfo rather than from the box.
        if (getAnfanTitle().equals(bindPhoneTitle)) {
            submitButton.setText(ZenvoNoPaySdk.getLocalizedString("af_affirm_bound"));
        } else {
            phoneEdit.setText(CommonUtil.formatPhone(userInfo.getPhone()));
            phoneEdit.setClearIconVisible(false);
            phoneEdit.setEnabled(false);
            phoneEdit.setFocusable(false);
            submitButton.setText(ZenvoNoPaySdk.getLocalizedString("af_affirm_unbound"));
        }
        return view;

    }

    private void sendCode(String phone) {
        SdkEntry.getAccountApi().bindPhoneSms(this, phone, new ResponseHandler(this) {

            @Override
            public void onStart() {
                // Blocks repeated code requests while this one is in flight.
                getCodeButton.setClickable(false);
            }

            @Override
            public void onError(int result, String message) {
                showShortToast(getString("code_get_fail"));
                getCodeButton.setClickable(true);
            }

            @Override
            public void onResult(int result, String message) {
                // The button is re-enabled before the result is checked, so a failed send can be
                // retried at once; on success countDownHelper.start runs after it.
                getCodeButton.setClickable(true);
                try {
                    if (result == 1) {
                        showShortToast(CommonUtil.getCodeSentMessage());

                        countDownHelper.start();
                    } else {
                        showShortToast(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void sendUnbindCode(String phone) {
        // Same flow as sendCode, but against the unbind SMS request.
        SdkEntry.getAccountApi().unbindPhoneSms(this, new ResponseHandler(this) {

            @Override
            public void onResult(int result, String message) {
                getCodeButton.setClickable(true);
                try {
                    if (result == 1) {
                        showShortToast(CommonUtil.getCodeSentMessage());
                        countDownHelper.start();
                    } else {
                        showShortToast(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int result, String message) {
                showShortToast(getString("code_get_fail"));
                getCodeButton.setClickable(true);
            }

            @Override
            public void onStart() {
                getCodeButton.setClickable(false);
            }
        });
    }

    private void bindPhone(String phone, String code) {
        SdkEntry.getAccountApi().bindPhone(this, phone, code, new ResponseHandler(this) {

            @Override
            public void onResult(int result, String message) {
                // The dialog is only touched while the activity is not finishing; the submit
                // button is restored in either case.
                if (activityIsAvailable() && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                submitButton.setClickable(true);
                if (result == 1) {
                    showShortToast(ZenvoNoPaySdk.getLocalizedString("af_bind_succ"));
                    // Stores the number read by submit, which bind mode took from the edit box,
                    // then persists the shared user.
                    userInfo.setPhone(BoundPhoneActivity.this.phone);
                    AccountStore.getInstance(getActivity()).saveUser(userInfo);
                    // setResult comes before finish so the caller receives code 2.
                    setResult(bindResultCode);
                    finish();
                } else {
                    showShortToast(message);
                }
            }

            @Override
            public void onStart() {
                loadingDialog.setMessage(ZenvoNoPaySdk.getLocalizedString("af_submission"));
                if (activityIsAvailable()) loadingDialog.show();
                submitButton.setClickable(false);
            }

            @Override
            public void onError(int result, String message) {
                if (activityIsAvailable() && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                submitButton.setClickable(true);
            }
        });
    }


    private void unbindPhone(String phone, String code) {
        SdkEntry.getAccountApi().unbindPhone(this, code, new ResponseHandler(this) {

            @Override
            public void onResult(int result, String message) {
                if (activityIsAvailable() && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                submitButton.setClickable(true);
                try {
                    if (result == 1) {
                        // On success the message is a JSON object with username and text fields.
                        // The text is shown, the phone is cleared and the username is replaced by
                        // the returned one. A parse failure is only logged, leaving the screen
                        // open with the dialog already dismissed and the button re-enabled.
                        JSONObject jsonObject = new JSONObject(message);
                        String username = jsonObject.getString("username");
                        String text = jsonObject.getString("text");
                        showShortToast(text);
                        userInfo.setPhone("");
                        userInfo.setUsername(username);
                        AccountStore.getInstance(getActivity()).saveUser(userInfo);
                        setResult(unbindResultCode);
                        finish();
                    } else {
                        showShortToast(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {
                loadingDialog.setMessage(ZenvoNoPaySdk.getLocalizedString("af_submission"));
                if (activityIsAvailable()) loadingDialog.show();
                submitButton.setClickable(false);
            }

            @Override
            public void onError(int result, String message) {
                if (activityIsAvailable() && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                submitButton.setClickable(true);
            }
        });
    }

    @Override
    protected void onMyClick(View view) {
        // Reached through BaseActivity.onClick for each view registered in onCreateView.
        if (view == submitButton) {
            submit();
        } else if (view == getCodeButton) {
            getCode();
        } else if (view == notReceiveText) {
            AgreementUtil.openKefu(this);//收不到验证码
        }
    }

    private void getCode() {
        if (getAnfanTitle().equals(bindPhoneTitle)) {
            phone = phoneEdit.getText().toString().trim();
        } else {
            // A missing stored number becomes an empty string, which fails the phone check below,
            // so no request is sent.
            phone = TextUtils.isEmpty(userInfo.getPhone()) ? "" : userInfo.getPhone();
        }
        if (!CommonUtil.isPhoneNumber(phone)) {
            showShortToast(getString("need_input_phone"));
            return;
        }
        if (getAnfanTitle().equals(bindPhoneTitle)) {
            sendCode(phone);
        } else {
            sendUnbindCode(phone);
        }

    }


    private void submit() {
        if (getAnfanTitle().equals(bindPhoneTitle)) {
            phone = phoneEdit.getText().toString().trim();
        } else {
            phone = TextUtils.isEmpty(userInfo.getPhone()) ? "" : userInfo.getPhone();
        }
        String code = codeEdit.getText().toString().trim();

        // The number is checked before the code, so when both are invalid only the phone message
        // appears.
        if (!CommonUtil.isPhoneNumber(phone)) {
            showShortToast(getString("need_input_phone"));
            return;
        }
        if (!CommonUtil.isVerificationCode(code)) {
            showShortToast(getString("need_input_correct_code"));
            return;
        }
        if (getAnfanTitle().equals(bindPhoneTitle)) {
            bindPhone(phone, code);//绑定手机
        } else {
            unbindPhone(phone, code);//解绑手机
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // countDownHelper was created in onCreateView, which BaseActivity.onCreate calls, so it is
        // set by the time the activity is destroyed.
        countDownHelper.onFinish();
    }


}

/*
 * Turns a raw JSON reply from the network layer into calls on the subclass callbacks. Each reply
 * carries code, msg and data, and the code picks the branch. Codes 101, 102 and 110 show a tip or
 * real-name dialog and then report onError with a localized text. Code 1 passes data to onResult,
 * and any other code passes msg. Any parsing failure, including a missing field, ends in onError
 * with code 0.
 */
package com.zenvono.pay.callback;

import android.app.Activity;
import android.content.Context;

import com.zenvono.net.SdkEntry;
import com.zenvono.net.callback.ApiCallback;
import com.zenvono.pay.ZenvoNoPaySdk;
import com.zenvono.pay.dialog.RealNameDialog;
import com.zenvono.pay.dialog.TipDialog;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.ResourceUtil;

import org.json.JSONObject;

public abstract class ResponseHandler implements ApiCallback<String> {


    /**
     * Log tag taken from the runtime class, so each subclass logs under its own name.
     */
    public final String tag = this.getClass().getSimpleName();

    /**
     * Used only to build and show the real-name dialog for code 110.
     */
    private Context context;

    public ResponseHandler(Context context) {

        this.context = context;
    }

    @Override
    public void onResponse(String result) {
        try {
            JSONObject resultJsonObject = new JSONObject(result);
            int code = resultJsonObject.getInt("code");
            String msg = resultJsonObject.getString("msg");
            // Read as a string even when it holds an object, since org.json's getString returns
            // the nested value's JSON text; isTokenChanged parses it again.
            String data = resultJsonObject.getString("data");
            if (code == 101) {
                Activity activity = ZenvoNoPaySdk.getInstance().getCurrentActivity();
                TipDialog tipDialog = new TipDialog(activity, ResourceUtil.getString(activity, "account_freeze"));
                // The tip is shown only on a live activity, but onError still follows in every
                // case.
                if (activity != null && !activity.isFinishing()) {
                    tipDialog.show();
                }
                onError(code, ZenvoNoPaySdk.getLocalizedString("af_account_frost"));
            } else if (code == 102) {
                // The session tip is shown only when the returned token is the current one; onError
                // is called either way.
                if (!isTokenChanged(data)) {
                    Activity activity = ZenvoNoPaySdk.getInstance().getCurrentActivity();
                    TipDialog tipDialog = new TipDialog(activity, ResourceUtil.getString(activity, "session_time_out"));
                    if (activity != null && !activity.isFinishing()) {
                        tipDialog.show();
                    }
                }
                onError(code, ZenvoNoPaySdk.getLocalizedString("af_session_out_data"));
            } else if (code == 110) {
                RealNameDialog realNameDialog = new RealNameDialog(context);
                // For code 110 the context given to the constructor must be an Activity; a failed
                // cast falls into the catch below and reports code 0.
                Activity activity =( (Activity) context);
                if ( activity != null && !activity.isFinishing()) {
                    realNameDialog.show();
                }
                onError(code, ZenvoNoPaySdk.getLocalizedString("pay_fail_real_name_tip"));
            } else if (code == 1) {
                // Success is the only case that hands data to onResult; for other codes onResult
                // receives the server's msg, e.g. a reply with code 3 and msg "x" calls
                // onResult(3, "x").
                onResult(code, data);
            } else {
                onResult(code, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Reached when the text isn't JSON, a field is missing or isTokenChanged fails, e.g. a
            // 102 reply whose data lacks "_token".
            onError(0, ZenvoNoPaySdk.getLocalizedString("af_json_error"));
        }
    }

    // 返回的token与当前登录的token不一致时为true
    private boolean isTokenChanged(String data) throws Exception {
        // data must itself be a JSON object holding "_token"; otherwise the exception goes up to
        // the catch in onResponse.
        JSONObject jsonObject = new JSONObject(data);
        String replyToken = jsonObject.getString("_token");
        LogUtil.e(tag, "code=102,返回的token：***");
        return !replyToken.equals(SdkEntry.getAccountApi().getToken());
    }


    public abstract void onResult(int code, String data);

    @Override
    public abstract void onError(int code, String error);


}

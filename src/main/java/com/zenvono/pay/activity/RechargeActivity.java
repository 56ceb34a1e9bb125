/*
 * Tops up the balance. Six preset buttons are built in code, and amount holds the chosen value as
 * a digit string. refreshAmount syncs the buttons and the label with amount. Recharge checks the
 * amount and opens a confirmation dialog; startRecharge creates the order and opens the returned
 * url in WebActivity, with a registered callback that sets RESULT_RECHARGED and finishes on
 * success. setAmount, refreshAmount and startRecharge are public and not called from within this
 * class except refreshAmount, so the other-amount and ordering steps are driven from outside.
 */
package com.zenvono.pay.activity;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvono.net.SdkEntry;
import com.zenvono.pay.ZenvoNoPaySdk;
import com.zenvono.pay.callback.ResponseHandler;
import com.zenvono.pay.dialog.AmountDialog;
import com.zenvono.pay.dialog.ChargeTipDialog;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.utils.CallbackRegistry;
import com.zenvono.pay.utils.CommonUtil;
import com.zenvono.pay.utils.DensityUtil;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.ResourceUtil;
import com.zenvono.pay.view.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 余额充值：选择预设金额或输入其他金额，确认后创建充值订单并打开网页支付页。
 * 用户中心以 requestCode 10 打开，充值成功返回 resultCode 20，用户中心据此刷新余额。
 */
public class RechargeActivity extends BaseActivity {

    /**
     * 充值成功时返回给用户中心的结果码
     */
    static final int RESULT_RECHARGED = 20;
    /**
     * Each preset is also its button's tag and is compared with amount by equals. They must
     * therefore be in the same form setAmount produces, with no leading zeros.
     */
    private static final String[] PRESET_AMOUNTS = {"6", "30", "68", "128", "328", "648"};
    /**
     * Six presets at three per row give two rows.
     */
    private static final int AMOUNTS_PER_ROW = 3;
    private static final int COLOR_SELECTED = Color.parseColor("#FF7A22");
    private static final int COLOR_NORMAL = Color.parseColor("#333333");

    private TextView accountText;
    private TextView amountText;
    private Button otherButton;
    private Button rechargeButton;
    private List<Button> presetButtons = new ArrayList<>();
    private LoadingDialog loadingDialog;
    /**
     * Read once when the object is constructed; initData closes the page if it is null.
     */
    private UserInfo userInfo = ZenvoNoPaySdk.getInstance().getUser();
    /**
     * 当前要充值的金额（正整数，单位元）
     */
    private String amount = PRESET_AMOUNTS[0];

    @Override
    public String getAnfanTitle() {
        return getString("zs_recharge_title");
    }

    @Override
    public View onCreateView() {
        View view = inflateViewByXML("activity_recharge");
        accountText = (TextView) findViewByName(view, "tv_account");
        amountText = (TextView) findViewByName(view, "tv_amount");
        otherButton = (Button) findViewByName(view, "btn_other_amount");
        rechargeButton = (Button) findViewByName(view, "btn_recharge");
        otherButton.setOnClickListener(this);
        rechargeButton.setOnClickListener(this);
        addPresetButtons((LinearLayout) findViewByName(view, "ll_amounts"));

        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(getString("af_submission"));
        loadingDialog.setCanceledOnTouchOutside(false);
        return view;
    }

    /**
     * 预设金额按钮，每行三个
     */
    private void addPresetButtons(LinearLayout amountLayout) {
        // Sizes are converted from dp: rows are 44dp high, and every button has a 5dp margin on
        // each side.
        int height = DensityUtil.dip2px(this, 44);
        int margin = DensityUtil.dip2px(this, 5);
        LinearLayout row = null;
        for (int i = 0; i < PRESET_AMOUNTS.length; i++) {
            // New rows start at i = 0 and i = 3, so buttons 0 to 2 form row one and 3 to 5 form
            // row two. Because i starts at 0, row is never null when used below.
            if (i % AMOUNTS_PER_ROW == 0) {
                row = new LinearLayout(this);
                row.setOrientation(LinearLayout.HORIZONTAL);
                amountLayout.addView(row, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            Button button = new Button(this);
            button.setBackgroundResource(ResourceUtil.getDrawableId(this, "zs_amount_bg"));
            button.setText(String.format(getString("zs_recharge_yuan"), PRESET_AMOUNTS[i]));
            button.setTextSize(15);
            // The tag carries the amount that onMyClick copies into amount and refreshAmount
            // compares against.
            button.setTag(PRESET_AMOUNTS[i]);
            button.setOnClickListener(this);
            // Width 0 with weight 1 splits each row equally among its three buttons.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, height, 1);
            params.setMargins(margin, margin, margin, margin);
            row.addView(button, params);
            presetButtons.add(button);
        }
    }

    @Override
    protected void initData() {
        // Without a logged-in user, the page shows a toast and closes. The return skips the
        // labels, which would otherwise use the missing user.
        if (userInfo == null) {
            showShortToast(getString("zs_recharge_need_login"));
            finish();
            return;
        }
        accountText.setText(getAccountName());
        refreshAmount();
    }

    private String getAccountName() {
        if (userInfo == null) {
            return "";
        }
        // Prefers the username, then the user id, then an empty string.
        if (!TextUtils.isEmpty(userInfo.getUsername())) {
            return userInfo.getUsername();
        }
        return TextUtils.isEmpty(userInfo.getUserId()) ? "" : userInfo.getUserId();
    }

    @Override
    protected void onMyClick(View v) {
        // presetButtons holds the views themselves, so this matches only the preset buttons built
        // above.
        if (presetButtons.contains(v)) {
            // Picking a preset only changes the amount; paying still needs the recharge button and
            // its confirmation.
            amount = (String) v.getTag();
            refreshAmount();
        } else if (v == otherButton) {
            if (activityIsAvailable()) {
                new AmountDialog(this, getString("zs_recharge_other_title")).show();
            }
        } else if (v == rechargeButton) {
            // The amount is checked before the confirmation is shown, and startRecharge checks it
            // again.
            if (!isValidAmount(amount)) {
                showShortToast(getString("zs_recharge_bad_amount"));
            } else if (activityIsAvailable()) {
                new ChargeTipDialog(this, getString("zs_recharge_confirm_title"), null,
                        getString("zs_recharge_confirm"), getAccountName()).show();
            }
        }
    }

    /**
     * 其他金额对话框确认时调用；不是正整数时提示并保留原金额
     */
    public void setAmount(String amount) {
        // null is treated as an empty string, which then fails the check.
        String value = amount == null ? "" : amount.trim();
        if (!isValidAmount(value)) {
            showShortToast(getString("zs_recharge_bad_amount"));
            return;
        }
        // Parsing and printing again normalizes the text. For example, "0030" becomes "30", which
        // then equals the "30" preset tag. This method does not refresh the display; refreshAmount
        // has to follow it.
        this.amount = String.valueOf(Integer.parseInt(value));
    }

    /**
     * 按当前金额刷新金额文字和按钮选中状态
     */
    public void refreshAmount() {
        boolean isPreset = false;
        for (Button button : presetButtons) {
            boolean selected = amount.equals(button.getTag());
            button.setSelected(selected);
            button.setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
            // isPreset ends true if any preset button matches amount.
            isPreset = isPreset || selected;
        }
        // When no preset matches, for example amount "100", the other-amount button is selected
        // and its text shows 100.
        otherButton.setSelected(!isPreset);
        otherButton.setTextColor(isPreset ? COLOR_NORMAL : COLOR_SELECTED);
        otherButton.setText(isPreset ? getString("zs_recharge_other")
                : String.format(getString("zs_recharge_other_value"), amount));

        String money = String.format(getString("zs_currency_amount"), amount);
        String text = getString("zs_recharge_amount_label") + money;
        // text is the label with money appended, so the last occurrence of money is the appended
        // part. The highlight therefore covers the end of text, even if the label itself contains
        // the same characters.
        int start = text.lastIndexOf(money);
        amountText.setText(CommonUtil.highlightText(text, COLOR_SELECTED, start, start + money.length()));
    }

    /**
     * 充值确认对话框确认后调用：创建充值订单，打开支付页
     */
    public void startRecharge() {
        // Checks again here because this public method uses whatever amount is current.
        if (!isValidAmount(amount)) {
            showShortToast(getString("zs_recharge_bad_amount"));
            return;
        }
        SdkEntry.getOrderApi().createRecharge(this, amount, new ResponseHandler(this) {
            @Override
            public void onStart() {
                // Blocks repeat orders while the request runs; both callbacks make the button
                // clickable again.
                rechargeButton.setClickable(false);
                if (activityIsAvailable()) {
                    loadingDialog.show();
                }
            }

            @Override
            public void onResult(int code, String data) {
                dismissLoading();
                rechargeButton.setClickable(true);
                if (code == 1) {
                    try {
                        // A successful reply must be JSON carrying url; order_id is only logged.
                        JSONObject json = new JSONObject(data);
                        String url = json.optString("url");
                        LogUtil.i(getTag(), "充值订单：" + json.optString("order_id"));
                        // A reply without a url is treated as a failed recharge.
                        if (TextUtils.isEmpty(url)) {
                            showShortToast(getString("zs_recharge_fail"));
                        } else {
                            openPayPage(url);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showShortToast(getString("af_json_error"));
                    }
                } else {
                    showShortToast(data);
                }
            }

            @Override
            public void onError(int code, String msg) {
                dismissLoading();
                rechargeButton.setClickable(true);
                showShortToast(msg);
            }
        });
    }

    private void openPayPage(String url) {
        // 回调对象不能放进 Intent，用登记编号传给支付页
        int index = CallbackRegistry.register(webPayResult);
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra(WebActivity.EXTRA_PAY_RESULT, index);
        startActivity(intent);
    }

    /**
     * On success it sets RESULT_RECHARGED and finishes, so the user center receives the result. On
     * failure the page stays open for another try.
     */
    private WebActivity.WebPayResult webPayResult = new WebActivity.WebPayResult() {
        @Override
        public void onPayResult(boolean result, String url, String orderId) {
            LogUtil.i(getTag(), "充值结果：" + result + " 订单：" + orderId);
            if (result) {
                showShortToast(getString("zs_recharge_succ"));
                setResult(RESULT_RECHARGED);
                finish();
            } else {
                showShortToast(getString("zs_recharge_fail"));
            }
        }
    };

    private static boolean isValidAmount(String value) {
        // Allowing at most 9 digits keeps any accepted value at or below 999,999,999, which is
        // under the int limit, so parseInt cannot overflow. A 10-digit string is rejected. The > 0
        // test rejects "0" and "000".
        if (!CommonUtil.isAllDigits(value) || value.length() > 9) {
            return false;
        }
        return Integer.parseInt(value) > 0;
    }

    private void dismissLoading() {
        if (activityIsAvailable() && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}

/*
 * Builds a dialog with one radio button per PayMethod in the map, plus a balance checkbox and an
 * amount line. addMethods chooses which button starts checked, and setAmounts fills in the amount.
 * show first places the window below the anchor or centered, then shows it. Confirm reads the
 * checked button's tagged PayMethod and the checkbox state, dismisses, and passes both to the
 * listener; with nothing checked it shows a toast and stays open. The map's iteration order sets
 * the button order and the meaning of selectedIndex.
 */
package com.zenvono.pay.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenvono.pay.entity.PayMethod;
import com.zenvono.pay.utils.DensityUtil;
import com.zenvono.pay.utils.ResourceUtil;
import com.zenvono.pay.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 说明：横屏支付时选择支付方式与是否使用余额。确认后通过 OnPayDialogResultListener 返回选择并关闭。
 * 调用方设置好金额、锚点与监听后调用 show() 显示。
 */
public class PayDialog extends BaseDialog implements View.OnClickListener {

    private final Activity activity;
    private final ViewGroup container;
    private RadioGroup methodGroup;
    private CheckBox balanceCheckBox;
    private TextView amountText;
    private Button confirmButton;
    private View anchorView;
    private OnPayDialogResultListener resultListener;

    public PayDialog(final Activity activity, Map<String, PayMethod> methods, PayMethod selected, int selectedIndex,
                     ViewGroup container, boolean balanceChecked) {
        super(activity);
        this.activity = activity;
        this.container = container;
        setContentView(ResourceUtil.getLayoutId(activity, "dialog_pay"));
        methodGroup = findViewById(ResourceUtil.getId(activity, "rg_pay_methods"));
        balanceCheckBox = findViewById(ResourceUtil.getId(activity, "cb_balance"));
        amountText = findViewById(ResourceUtil.getId(activity, "tv_pay_amount"));
        confirmButton = findViewById(ResourceUtil.getId(activity, "bt_pay_confirm"));
        confirmButton.setOnClickListener(this);
        balanceCheckBox.setChecked(balanceChecked);
        addMethods(methods, selected, selectedIndex);
        setCanceledOnTouchOutside(true);
    }

    private void addMethods(Map<String, PayMethod> methods, PayMethod selected, int selectedIndex) {
        // A null map gives no buttons, so confirming only ever shows the choose-method toast.
        List<PayMethod> list = methods == null ? new ArrayList<PayMethod>() : new ArrayList<>(methods.values());
        PayMethod checked = null;
        for (PayMethod method : list) {
            // A method matches by identity or by equal type. The loop does not stop at the first
            // match, so with several matches the last one wins.
            if (selected != null && (method == selected || method.getType().equals(selected.getType()))) {
                checked = method;
            }
        }
        if (checked == null && !list.isEmpty()) {
            // Without a match, selectedIndex chooses by position in the map's value order when it
            // is in range, and otherwise the first method is used. For example, with three
            // methods, no match and selectedIndex 5, the first method is checked.
            checked = list.get(selectedIndex >= 0 && selectedIndex < list.size() ? selectedIndex : 0);
        }
        int padding = DensityUtil.dip2px(activity, 10);
        for (PayMethod method : list) {
            RadioButton button = new RadioButton(activity);
            button.setId(View.generateViewId());
            button.setTag(method);
            button.setText(getMethodName(method));
            button.setTextColor(0xFF333333);
            button.setTextSize(15);
            button.setBackgroundResource(ResourceUtil.getDrawableId(activity, "zv_pay_method_bg"));
            button.setPadding(padding, padding, padding, padding);
            // In a horizontal group, width 0 with weight 1 gives each button an equal share of the
            // row.
            RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            lp.rightMargin = padding;
            methodGroup.addView(button, lp);
            if (method == checked) {
                // The generated id set above is how check() and, later, getCheckedRadioButtonId
                // find this button.
                methodGroup.check(button.getId());
            }
        }
    }

    /**
     * 支付方式的显示名：有 zv_pay_type_类型 字符串时用它，否则显示类型本身
     */
    private String getMethodName(PayMethod method) {
        int id = ResourceUtil.getStringId(activity, "zv_pay_type_" + method.getType());
        // A result of 0 means no string resource with that name exists; for example, type "abc"
        // with no zv_pay_type_abc string is shown as "abc".
        return id != 0 ? activity.getString(id) : method.getType();
    }

    /**
     * @param fee    订单金额
     * @param remain 抵扣后仍需支付的金额，小于 0 表示尚未计算，此时显示订单金额
     */
    public void setAmounts(double fee, double remain) {
        // Examples: fee 30 with remain -1 shows 30.00, and fee 30 with remain 12.5 shows 12.50.
        // Locale.CHINA keeps a dot as the decimal separator.
        double amount = remain < 0 ? fee : remain;
        amountText.setText(String.format(getString("zv_pay_amount"), String.format(Locale.CHINA, "%.2f", amount)));
    }

    /**
     * 显示时窗口位于该 View 下方、与其同宽；为 null 时居中显示
     */
    public void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
    }

    public void setOnResultListener(OnPayDialogResultListener listener) {
        this.resultListener = listener;
    }

    @Override
    public void show() {
        // Placement runs on every show, so changes in the anchor's position or size between shows
        // are picked up.
        placeWindow();
        super.show();
    }

    private void placeWindow() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        // An anchor that has not been laid out yet reports width 0 and is treated as if there were
        // no anchor.
        if (anchorView != null && anchorView.getWidth() > 0) {
            int[] location = new int[2];
            // With TOP|LEFT gravity, lp.x and lp.y act as offsets from the window's top-left
            // corner. For example, an anchor at (40, 200) with height 60 places the dialog at (40,
            // 260) with the anchor's width.
            anchorView.getLocationInWindow(location);
            lp.gravity = Gravity.TOP | Gravity.LEFT;
            lp.x = location[0];
            lp.y = location[1] + anchorView.getHeight();
            lp.width = anchorView.getWidth();
        } else {
            lp.gravity = Gravity.CENTER;
            if (container != null && container.getWidth() > 0) {
                lp.width = container.getWidth();
            } else {
                // The fallback width is 85% of the screen width, so a 1080-pixel screen gives 918.
                lp.width = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.85f);
            }
        }
        window.setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        if (v == confirmButton) {
            View checkedView = methodGroup.findViewById(methodGroup.getCheckedRadioButtonId());
            if (checkedView == null || !(checkedView.getTag() instanceof PayMethod)) {
                ToastUtils.showToast(activity, getString("zv_pay_choose_method"));
                return;
            }
            PayMethod method = (PayMethod) checkedView.getTag();
            boolean useBalance = balanceCheckBox.isChecked();
            // The dialog is dismissed before the listener runs, so anything the listener opens
            // appears after this dialog has gone.
            dismiss();
            if (resultListener != null) {
                resultListener.onPayDialogResult(method, useBalance);
            }
        }
    }

    public interface OnPayDialogResultListener {
        void onPayDialogResult(PayMethod payMethod, boolean useBalance);
    }
}

/*
 * Shows an order's checkout screen and drives its payment from the order JSON passed in the
 * launching intent as "orderResponse". onCreateView parses the pay methods into the static
 * payMethods map, binds the views and calls showOrderInfo, which fills in prices and coupons and
 * wires the two check boxes to updatePayAmount. The pay button leads either to the Google Play
 * billing flow in startGooglePay or to startPay. In portrait startPay calls requestPay directly;
 * in landscape it first asks through PayDialog. requestPay submits the order to the server and,
 * for a web payment, hands off to WebActivity. Results reach the SDK listener through
 * notifyPaySuccess, notifyPayFailed and notifyPayCancel.
 */
package com.zenvono.pay.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvono.net.SdkEntry;
import com.zenvono.net.util.ConfigReader;
import com.zenvono.net.util.Tips;
import com.zenvono.pay.ZenvoNoPaySdk;
import com.zenvono.pay.AppInfo;
import com.zenvono.pay.callback.ResponseHandler;
import com.zenvono.pay.dialog.FreePayDialog;
import com.zenvono.pay.dialog.PayDialog;
import com.zenvono.pay.dialog.TicketDialog;
import com.zenvono.pay.entity.Coupon;
import com.zenvono.pay.entity.OrderInfo;
import com.zenvono.pay.entity.PayConfig;
import com.zenvono.pay.entity.PayMethod;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.google.billing.BillingPurchase;
import com.zenvono.pay.google.billing.BillingQuery;
import com.zenvono.pay.google.billing.BillingResult;
import com.zenvono.pay.google.billing.GoogleBilling;
import com.zenvono.pay.inter.ZenvoNoSDKListener;
import com.zenvono.pay.utils.AppUtils;
import com.zenvono.pay.utils.CallbackRegistry;
import com.zenvono.pay.utils.CommonUtil;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.ResourceUtil;
import com.zenvono.pay.view.LoadingDialog;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GamePayActivity extends BaseActivity implements TicketDialog.OnTicketSelectedListener {

    /**
     * Holds one child view per pay method, each tagged with its type string, and selectedPayIndex
     * addresses those children by position. It is bound only in portrait, so it stays null in
     * landscape.
     */
    private ViewGroup payMethodLayout;
    private TicketDialog ticketDialog;
    /**
     * Empty means no coupon is applied. updatePayAmount sets or clears it, and requestPay sends it
     * as it stands.
     */
    private String couponId = "";
    TextView balanceText;
    TextView payAmountText;
    private Button payButton;
    private TextView goodsNameText;
    private RelativeLayout rootLayout;
    private OrderInfo orderInfo;
    private TextView amountText;
    private RelativeLayout balanceLayout;
    private CheckBox balanceCheckBox;
    private CheckBox ticketCheckBox;
    private ImageView ticketSelectIcon;
    private PayDialog payDialog;
    /**
     * Balance read from the order JSON; balanceUsed is either this value or 0, depending on the
     * balance box.
     */
    private double balance = 0;
    private double balanceUsed = 0;
    private TextView tipText;
    private TextView typeText;
    private String orderResponse;
    private RelativeLayout couponLayout;
    private TextView ticketText;
    private Coupon selectedCoupon;
    /**
     * Amount still owed after coupon and balance. It is -1 until updatePayAmount first runs, and
     * it is handed to PayDialog.setAmounts.
     */
    double remainToPay = -1;
    private double couponValue = 0;
    private double balanceDeducted = 0;
    String[] payItems;
    ZenvoNoSDKListener payListener;
    /**
     * Static, so the selection is shared across instances; onCreateView resets it to the first
     * method in the order JSON, at index 0.
     */
    public static PayMethod selectedPayMethod;
    public static int selectedPayIndex;
    private LoadingDialog loadingDialog;
    private int orientation;
    private UserInfo userInfo;
    private String notifyUrl;
    private PayConfig payConfig;
    /**
     * Keyed by each method's type string, which is also the tag on the matching child of the
     * portrait method list; each onCreateView clears and refills it.
     */
    public static Map<String, PayMethod> payMethods = new HashMap<>();
    private List<Coupon> couponList;
    /**
     * Static switch: when true, the pay button goes straight to Google billing and both the
     * balance row and the method list are hidden.
     */
    public static boolean hidePayOptions = false;
    /**
     * Created while the activity is constructed on the main thread, so autoCheckRunnable runs on
     * that thread once the current event has finished.
     */
    private Handler handler = new Handler();

    /**
     * If run while the coupon dialog is showing, this applies the coupon by checking the ticket
     * box and closes the dialog. ticketDialog must already have been created.
     */
    Runnable autoCheckRunnable = new Runnable() {
        @Override
        public void run() {
            if (ticketDialog.isShowing()) {
                ticketCheckBox.setChecked(true);
                ticketDialog.dismiss();
            }
        }
    };

    /**
     * The SDK's listener, user and app config are captured once here, before onCreate, and are not
     * read again.
     */
    public GamePayActivity() {
        payItems = ZenvoNoPaySdk.getLocalizedStringArray("af_pay_item");
        payListener = ZenvoNoPaySdk.getInstance().getListener();
        userInfo = ZenvoNoPaySdk.getInstance().getUser();
        payConfig = ZenvoNoPaySdk.getInstance().getAppConfig();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.i(getTag(), "请求码:" + requestCode);
        LogUtil.i(getTag(), "响应码:" + resultCode);
        payButton.setClickable(true);
        // 10001 is the request code that startGooglePay and billingConsumeListener pass to
        // purchase, so only those results go to the billing helper; every result re-enables the
        // pay button first.
        if (requestCode == 10001 && googleBilling != null) {
            Log.e("GamePayActivity", "FaceBookOnActivityResult: b");
            googleBilling.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onTicketSelected(Coupon ticket) {
        selectedCoupon = ticket;
        ticketText.setText(ticket.getName());
        // Unchecked first, so autoCheckRunnable's check recomputes the amount even when the box was
        // already checked.
        ticketCheckBox.setChecked(false);
        handler.post(autoCheckRunnable);
    }

    /**
     * Uses the order id that showOrderInfo stored in orderInfo.
     */
    private void notifyPayFailed() {
        if (payListener != null) {
            payListener.onPayFailure(orderInfo.getGenerateOrderId());
        }
    }

    /**
     * A view whose tag is a key in payMethods is a method row. The previous row's background is
     * reset and the tapped row is highlighted. Any other view is matched by identity against the
     * pay button and the two coupon selectors.
     */
    @Override
    protected void onMyClick(View v) {
        Object tag = v.getTag();
        PayMethod payMethod = null;
        if (tag != null) {
            payMethod = payMethods.get(tag.toString());
        }
        if (payMethod != null) {
            // selectedPayIndex moves only while a method is already selected; onCreateView
            // normally selects one at index 0.
            if (selectedPayMethod != null) {
                payMethodLayout.getChildAt(selectedPayIndex).setBackgroundResource(ResourceUtil.getDrawableId(this, "af_paytype_normal_bg"));
                selectedPayIndex = payMethodLayout.indexOfChild(v);
            }
            v.setBackgroundResource(ResourceUtil.getDrawableId(this, "ic_paytype_sel"));
            selectedPayMethod = payMethod;
        } else if (v == payButton) {
            if (hidePayOptions) {
                startGooglePay();
            } else {
                startPay();
            }
        } else if (v == ticketSelectIcon) {
            LogUtil.e(getTag(), "点击了选择器");
            // A new dialog is built on every tap over the same couponList, and the choice comes
            // back through onTicketSelected.
            ticketDialog = new TicketDialog(GamePayActivity.this, couponList).setListener(this);
            if (activityIsAvailable()) {
                ticketDialog.show();
            }
        } else if (v == ticketText) {
            LogUtil.e(getTag(), "点击了选择器");
            ticketDialog = new TicketDialog(GamePayActivity.this, couponList).setListener(this);
            if (activityIsAvailable()) {
                ticketDialog.show();
            }
        }
    }

    /**
     * jsonObject is the parsed order, and its order_id goes to the server. This needs
     * selectedPayMethod, loadingDialog and payButton, so it must run after onCreateView.
     */
    private void requestPay(JSONObject jsonObject, boolean useBalance) throws Exception {
        // useBalance is the player's balance choice. With it the current balance is sent as a
        // string, e.g. 12.5 gives "12.5", and the server takes from it what the fee needs. Otherwise
        // an empty string is sent.
        String balanceParam = useBalance ? String.valueOf(balance) : "";

        // Methods of type "iap" skip the server submit and go to Google billing.
        if (selectedPayMethod.getType().equals("iap")) {
            startGooglePay();
        } else {
            // The handler's onStart shows the loading dialog and locks the pay button; onResult
            // and onError unlock it again.
            SdkEntry.getRealNameApi().submitPay(GamePayActivity.this, selectedPayMethod.getApi(), jsonObject.getString("order_id"),
                    String.valueOf(selectedPayMethod.getPayType()), couponId, "window.sdk.payResult", balanceParam, " ", new ResponseHandler(GamePayActivity.this) {
                        @Override
                        public void onResult(int status, String message) {
                            if (activityIsAvailable() && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            payButton.setClickable(true);
                            // Only status 1 is parsed; any other status has its message shown as a
                            // toast.
                            if (status == 1) {
                                try {
                                    JSONObject payResult = new JSONObject(message);
                                    int fee = Integer.valueOf(payResult.getString("real_fee"));
                                    // A real_fee of 0 needs no further payment step here, so only
                                    // FreePayDialog is shown.
                                    if (fee == 0) {
                                        if (activityIsAvailable()) {
                                            new FreePayDialog(GamePayActivity.this).show();
                                        }
                                    } else {
                                        // Only pay_type 2 with a url is handled; other types end
                                        // with no action.
                                        switch (payResult.getInt("pay_type")) {
                                            case 2:
                                                if (payResult.has("url")) {
                                                    String url = payResult.getString("url");
                                                    // Only the registry index of webPayResult travels in
                                                    // the intent, and WebActivity reports back through
                                                    // it. This activity then closes its dialog and
                                                    // finishes.
                                                    int callbackIndex = CallbackRegistry.register(webPayResult);
                                                    Intent intent = new Intent(GamePayActivity.this, WebActivity.class);
                                                    intent.putExtra("url", url);
                                                    intent.putExtra(WebActivity.EXTRA_PAY_RESULT, callbackIndex);
                                                    startActivity(intent);
                                                    if (payDialog != null && payDialog.isShowing()) {
                                                        payDialog.dismiss();
                                                    }
                                                    finish();
                                                }
                                                break;
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else {
                                showShortToast(message);
                            }

                        }

                        @Override
                        public void onStart() {
                            if (activityIsAvailable() && loadingDialog != null) {
                                loadingDialog.show();
                            }
                            payButton.setClickable(false);
                        }

                        @Override
                        public void onError(int state, String stateStr) {
                            if (activityIsAvailable() && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            payButton.setClickable(true);
                        }
                    });
        }

    }

    /**
     * product_id from the order JSON replaces productId; if it is absent and productId is still
     * empty, a tip is shown instead of a purchase. Any exception lands in the catch and shows the
     * not-installed tip, including the case where googleBilling is null because the Play Store app
     * was not found in onCreate.
     */
    private void startGooglePay() {
        try {

            JSONObject jsonObject = new JSONObject(orderResponse);
            if (jsonObject.has("product_id")) {
                productId = jsonObject.getString("product_id");
            }
            if (productId.equals("")) {
                Tips.show(GamePayActivity.this, ZenvoNoPaySdk.getLocalizedString("google_play_no_product"));
            } else {
                // Request code 10001 ties the result back to onActivityResult.
                googleBilling.purchase(GamePayActivity.this, productId, 10001, billingPurchaseListener);
            }


        } catch (Exception e) {
            Tips.show(GamePayActivity.this, ZenvoNoPaySdk.getLocalizedString("google_play_not_install_tip"));
        }
    }

    /**
     * The orientation was read in onCreateView. Landscape asks for the method and the balance
     * choice in PayDialog first; portrait uses the inline selection and the balance box. Any other
     * orientation value does nothing.
     */
    private void startPay() {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            showPayDialog();
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            try {
                requestPay(new JSONObject(orderResponse), balanceCheckBox.isChecked());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The dialog starts from the current method, index and balance choice, and shows the order
     * amount together with remainToPay.
     */
    private void showPayDialog() {
        payDialog = new PayDialog(this, payMethods, selectedPayMethod, selectedPayIndex, getContainer(),
                balanceCheckBox.isChecked());
        payDialog.setAmounts(Double.valueOf(orderInfo.getPayAmount()), remainToPay);
        payDialog.setAnchorView(findViewById(ResourceUtil.getId(getActivity(), "rl_top")));
        payDialog.setOnResultListener(new PayDialog.OnPayDialogResultListener() {

            @Override
            public void onPayDialogResult(PayMethod payMethod, boolean useBalance) {
                selectedPayMethod = payMethod;
                // If this changes the box, its change listener runs updatePayAmount before the
                // submit.
                balanceCheckBox.setChecked(useBalance);
                try {
                    JSONObject jsonObject = new JSONObject(orderResponse);
                    requestPay(jsonObject, useBalance);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        payDialog.show();
    }

    /**
     * Needs payConfig and orderInfo; without either, the screen keeps its layout defaults. It also
     * writes order_id and the fee back into orderInfo, which the notify methods and the analytics
     * code read later.
     */
    private void showOrderInfo() {
        if (payConfig == null || orderInfo == null) {
            return;
        }
        if (userInfo == null) {
            balanceText.setVisibility(View.GONE);
        } else {
            balanceText.setVisibility(View.VISIBLE);
        }
        try {
            LogUtil.e("GamePayActivity", "订单信息" + orderInfo.toString());
            JSONObject jsonObject = new JSONObject(orderResponse);
            LogUtil.i(getTag(), "创建订单成功");
            orderInfo.setGenerateOrderId(jsonObject.getString("order_id"));
            balance = jsonObject.getDouble("balance");
            // Only the number is highlighted: for a balance of 12.5 the range is 0 to 4, the
            // length of "12.5".
            balanceText.setText(CommonUtil.highlightText(balance + ZenvoNoPaySdk.getLocalizedString("af_f_deduction")
                    , Color.RED, 0, String.valueOf(balance).length()));
            goodsNameText.setText("購買 " + jsonObject.getString("order_name"));
            orderInfo.setPayAmount(String.valueOf(jsonObject.getDouble("fee")));
            amountText.setText(ZenvoNoPaySdk.getLocalizedString("af_currency") + orderInfo.getPayAmount());

            // The first coupon is shown as preselected, but it applies only once the ticket box is
            // checked, and onCreateView leaves that box unchecked.
            List<Coupon> coupons = Coupon.parseList(jsonObject.getJSONArray("coupons"));
            if (coupons != null && coupons.size() > 0) {
                couponList.addAll(coupons);
                ticketText.setVisibility(View.VISIBLE);
                selectedCoupon = couponList.get(0);
                ticketText.setText(selectedCoupon.getName());
                couponValue = selectedCoupon.getValue();
            } else {
                couponLayout.setVisibility(View.GONE);
                ticketSelectIcon.setClickable(false);
                ticketText.setVisibility(View.INVISIBLE);
            }
            // Computes the first amount before the listeners are attached; each listener then
            // reads fee again from this same JSON object.
            updatePayAmount(ticketCheckBox.isChecked(), balanceCheckBox.isChecked(), jsonObject.getDouble("fee"));
            balanceCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    try {
                        updatePayAmount(ticketCheckBox.isChecked(), isChecked, jsonObject.getDouble("fee"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            ticketCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    try {
                        updatePayAmount(isChecked, balanceCheckBox.isChecked(), jsonObject.getDouble("fee"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            // Reached on any JSON failure; every step after the failing one, including attaching
            // the check box listeners, is then skipped.
            e.printStackTrace();
        }
    }

    @Override
    public String getAnfanTitle() {
        return ZenvoNoPaySdk.getLocalizedString("af_pay3");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContainerBackgroundWhite();
        // Billing is set up only when the Play Store package is installed; otherwise googleBilling
        // stays null.
        if (AppUtils.isAppInstalled(this, "com.android.vending")) {
            initGoogleBilling();
        }
    }

    @Override
    public View onCreateView() {

        Intent intent = getIntent();
        // The intent must carry the order as orderInfo and the order JSON as orderResponse, since
        // both are read throughout this class.
        orderInfo = intent.getParcelableExtra("orderInfo");
        notifyUrl = intent.getStringExtra("notifyUrl");
        orderResponse = intent.getStringExtra("orderResponse");
        Log.e("GamePayActivity", "onCreateView: " + orderResponse);
        try {
            // The static map is cleared so methods from an earlier order do not remain. Methods
            // are keyed by type, so a repeated type replaces the earlier entry, and the first
            // array entry becomes the selection. A parse error leaves whatever was read up to that
            // point.
            payMethods.clear();
            JSONObject orderJson = new JSONObject(orderResponse);
            JSONArray jsonArray = orderJson.getJSONArray("pay_methods");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject method = (JSONObject) jsonArray.get(i);
                String type = method.getString("type");
                String api = method.getString("api");
                int payType = method.getInt("pay_type");
                PayMethod payMethod = new PayMethod(type, api, payType);
                payMethods.put(type, payMethod);
                if (i == 0) {
                    selectedPayMethod = payMethod;
                    selectedPayIndex = 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        orientation = getResources().getConfiguration().orientation;
        rootLayout = (RelativeLayout) inflateViewByXML("activity_game_pay");
        goodsNameText = (TextView) findViewByName(rootLayout, "tv_goods_name");
        amountText = (TextView) findViewByName(rootLayout, "tv_amount");
        balanceLayout = (RelativeLayout) findViewByName(rootLayout, "ll_balance");
        balanceText = (TextView) findViewByName(balanceLayout, "tv_balance");
        ConfigReader.get("platform");
        // With hidePayOptions set, the whole row that contains the balance text is hidden.
        if (hidePayOptions) {
            ((View) balanceText.getParent()).setVisibility(hidePayOptions ? View.GONE : View.VISIBLE);
        }
        balanceCheckBox = (CheckBox) findViewByName(balanceLayout, "cb_amount");
        ticketCheckBox = (CheckBox) findViewByName(rootLayout, "af_cb_ticket");

        payAmountText = (TextView) findViewByName(rootLayout, "tv_pay_amount");
        payButton = (Button) findViewByName(rootLayout, "bt_pay");
        couponLayout = (RelativeLayout) findViewByName(rootLayout, "rl_coupon");
        payButton.setOnClickListener(this);
        // Both boxes start unchecked. Their listeners are attached later in showOrderInfo, so
        // these calls trigger no recompute.
        balanceCheckBox.setChecked(false);
        ticketCheckBox.setChecked(false);
        ticketText = (TextView) findViewByName(rootLayout, "tv_ticket");
        ticketSelectIcon = (ImageView) findViewByName(rootLayout, "iv_select_ticket");
        ticketText.setOnClickListener(this);
        ticketSelectIcon.setOnClickListener(this);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(ZenvoNoPaySdk.getLocalizedString("af_submission"));
        loadingDialog.setCanceledOnTouchOutside(true);
        couponList = new ArrayList<>();
        // Portrait shows the inline method list and a pay label; landscape shows a next-step label
        // and chooses the method later in PayDialog.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            payButton.setText(getString("af_pay3"));
            initPayMethods(rootLayout);
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            payButton.setText(getString("af_next_step"));
        }
        // Must come last, because it writes into the views bound above.
        showOrderInfo();
        return rootLayout;
    }

    /**
     * Runs only in portrait. Every child of ll_pay must carry a String tag equal to a method type.
     * Children whose type the order lacks are hidden, and the others get this activity as their
     * click listener.
     */
    private void initPayMethods(RelativeLayout rootLayout) {
        tipText = (TextView) findViewByName(rootLayout, "tv_tip");

        String originalText = CommonUtil.formatServiceText(AppInfo.getServiceNumber());
        SpannableStringBuilder spanText = new SpannableStringBuilder(originalText);
        // The output of formatServiceText must contain the service number, because this index
        // marks where the dial link starts.
        int index = originalText.indexOf(AppInfo.getServiceNumber());
        // The span's URL is the number itself, so tapping it dials "tel:" followed by that number.
        URLSpan clickSpan = new URLSpan(AppInfo.getServiceNumber()) {
            @Override
            public void onClick(View widget) {
                LogUtil.e(getTag(), "f:" + getURL());
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + getURL()));
                startActivity(intent);
            }

        };
        spanText.setSpan(clickSpan, index, index + AppInfo.getServiceNumber().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipText.setText(spanText);
        tipText.setMovementMethod(LinkMovementMethod.getInstance());
        typeText = (TextView) findViewByName(rootLayout, "tv_type");
        payMethodLayout = (ViewGroup) findViewByName(rootLayout, "ll_pay");
        typeText.setVisibility(hidePayOptions ? View.GONE : View.VISIBLE);
        payMethodLayout.setVisibility(hidePayOptions ? View.GONE : View.VISIBLE);
        int childCount = payMethodLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View v = payMethodLayout.getChildAt(i);
            String tag = (String) v.getTag();
            PayMethod method = payMethods.get(tag);
            if (method == null) {
                v.setVisibility(View.GONE);
            } else {
                v.setOnClickListener(this);
            }
        }
    }

    /**
     * Reaches WebActivity through CallbackRegistry from requestPay. Without a listener nothing
     * happens. A success logs the payment to Firebase Analytics and to the SDK's event logger,
     * then notifies and finishes; a failure only notifies.
     */
    private WebActivity.WebPayResult webPayResult = new WebActivity.WebPayResult() {
        @Override
        public void onPayResult(boolean result, String url, String orderId) {
            payButton.setEnabled(true);
            if (payListener != null) {
                if (result) {
                    Bundle payBundle = new Bundle();
                    payBundle.putString(FirebaseAnalytics.Param.ITEM_ID, orderInfo.getGenerateOrderId());
                    payBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, orderInfo.getGoodsName());
                    payBundle.putString(FirebaseAnalytics.Param.PRICE, orderInfo.getPayAmount());
                    payBundle.putString(FirebaseAnalytics.Param.CURRENCY, "TWD");
                    payBundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "web");
                    FirebaseAnalytics.getInstance(GamePayActivity.this).logEvent(FirebaseAnalytics.Event.ADD_PAYMENT_INFO, payBundle);
                    ZenvoNoPaySdk.getAppEventsLogger().logEvent("add_payment_info", payBundle);
                    notifyPaySuccess();
                    finish();
                } else {
                    notifyPayFailed();
                }
            }
        }
    };

    private void notifyPaySuccess() {
        if (payListener != null) {
            payListener.onPaySuccess(orderInfo.getGenerateOrderId());
        }
    }

    public void notifyPayCancel() {
        if (payListener != null) {
            payListener.onPayCancel();
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, then the cancel is reported.
        super.onBackPressed();
        notifyPayCancel();
    }

    /**
     * Example with fee 100, coupon 30 and balance 50: remainToPay is 20 and balanceDeducted is 50.
     * With balance 80 instead: remainToPay is 0 and balanceDeducted is 70.
     */
    private void updatePayAmount(boolean useCoupon, boolean useBalance, double fee) {
        if (useCoupon && selectedCoupon != null) {
            // couponId is set only here and cleared when the box is unchecked, so requestPay sends
            // the coupon only while it is applied.
            couponId = selectedCoupon.getCouponId();
            couponValue = selectedCoupon.getValue();
        } else {
            couponId = "";
            couponValue = 0;
        }
        // With the box unchecked, the balance counts as 0.
        balanceUsed = useBalance ? balance : 0;
        // A coupon worth at least the fee covers everything, so no balance is used: a fee of 100
        // with a coupon of 120 gives remainToPay 0 and balanceDeducted 0.
        if (couponValue >= fee) {
            remainToPay = 0;
            balanceDeducted = 0;
            showNeedPay(remainToPay);
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (payMethodLayout != null) {
                }
            }
        } else if (couponValue + balanceUsed >= fee) {
            remainToPay = 0;
            balanceDeducted = fee - couponValue;
            showNeedPay(remainToPay);
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (payMethodLayout != null) {
                }
            }
        } else if (couponValue + balanceUsed < fee) {
            remainToPay = fee - (couponValue + balanceUsed);
            balanceDeducted = balanceUsed;
            showNeedPay(remainToPay);
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (payMethodLayout != null) {
                }
            }
        }
    }

    /**
     * Formats with two decimals, so 20 becomes "20.00" after the currency label, and highlights
     * that part in red. Only portrait shows it here; landscape passes remainToPay to PayDialog
     * instead.
     */
    private void showNeedPay(double remainToPay) {
        DecimalFormat format = new DecimalFormat("0.00");
        String remainText = ZenvoNoPaySdk.getLocalizedString("af_currency") + format.format(remainToPay);
        if (orientation == Configuration.ORIENTATION_PORTRAIT && payAmountText != null) {
            String needPayText = ZenvoNoPaySdk.getLocalizedString("af_need_pay") + remainText;
            int start = needPayText.indexOf(remainText);
            payAmountText.setText(CommonUtil.highlightText(needPayText, Color.RED, start, start + remainText.length()));
        }
    }

    /**
     * Reports a cancel to the listener whenever one is set, then releases the billing client; an
     * exception thrown during release is ignored.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (payListener != null) {
            payListener.onPayCancel();
        }

        try {
            if (googleBilling != null) {
                googleBilling.release();
                googleBilling = null;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Null unless the Play Store app was found in onCreate; onDestroy sets it back to null.
     */
    private GoogleBilling googleBilling;
    /**
     * Runs after a consume. A billingState of 1 means the consume came from billingQueryListener,
     * so the purchase of productId starts again. The purchase listener then resets the state to
     * -1, so this retry happens once per query.
     */
    private GoogleBilling.OnConsumeFinished billingConsumeListener = new GoogleBilling.OnConsumeFinished() {

        @Override
        public void onConsumeFinished(BillingPurchase purchase, BillingResult result) {
            Log.e("GamePayActivity", "onConsumeFinished: " + "消耗完成" + result.getMessage());
            if (billingState == 1) {
                googleBilling.purchase(GamePayActivity.this, productId, 10001, billingPurchaseListener, "");
            }
        }
    };

    /**
     * Code 0 consumes the purchase and asks the server to verify its token against order_id, and
     * only a server code of 1 counts as success. Code 7 queries purchases so that one can be
     * consumed and bought again, -1005 reports a cancel and closes, and any other code reports
     * failure.
     */
    private GoogleBilling.OnPurchaseFinished billingPurchaseListener = new GoogleBilling.OnPurchaseFinished() {

        @Override
        public void onPurchaseFinished(BillingResult result, BillingPurchase info) {
            billingState = -1;
            if (result.getResponseCode() == -1005) {
                notifyPayCancel();
                finish();
            } else {
                if (result.getResponseCode() == 0) {
                    // Consume and server verify run side by side. billingState was just reset, so
                    // the consume callback does not start another purchase.
                    googleBilling.consume(info, billingConsumeListener);
                    try {
                        JSONObject json = new JSONObject(orderResponse);
                        SdkEntry.getRealNameApi().verifyPurchase(GamePayActivity.this, json.getString("order_id"), info.getPurchaseToken(), new ResponseHandler(GamePayActivity.this) {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onError(int state, String stateStr) {
                                notifyPayFailed();
                            }

                            @Override
                            public void onResult(int code, String message) {
                                Log.e("GamePayActivity", "succeedOnResult: " + message);
                                if (code != 1) {
                                    notifyPayFailed();
                                    return;
                                }
                                Bundle payBundle = new Bundle();
                                payBundle.putString(FirebaseAnalytics.Param.ITEM_ID, orderInfo.getGenerateOrderId());
                                payBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, orderInfo.getGoodsName());
                                payBundle.putString(FirebaseAnalytics.Param.PRICE, orderInfo.getPayAmount());
                                payBundle.putString(FirebaseAnalytics.Param.CURRENCY, "TWD");
                                payBundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "googlePay");
                                FirebaseAnalytics.getInstance(GamePayActivity.this).logEvent(FirebaseAnalytics.Event.ADD_PAYMENT_INFO, payBundle);
                                ZenvoNoPaySdk.getAppEventsLogger().logEvent("add_payment_info", payBundle);
                                notifyPaySuccess();
                                finish();
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                } else if (result.getResponseCode() == 7) {
                    googleBilling.queryPurchases(billingQueryListener);
                } else {
                    notifyPayFailed();
                }
            }
        }
    };


    /**
     * Is 1 only between a purchase query and the next purchase result, and -1 at all other times.
     */
    private int billingState = -1;

    /**
     * Does nothing without a productId. Otherwise it sets the retry state and consumes the
     * purchase found for productId, which leads billingConsumeListener to buy again.
     */
    private GoogleBilling.OnQueryFinished billingQueryListener = new GoogleBilling.OnQueryFinished() {

        @Override
        public void onQueryFinished(BillingResult result, BillingQuery query) {
            if (productId.length() > 0) {
                billingState = 1;
                BillingPurchase info = query.findPurchase(productId);
                googleBilling.consume(info, billingConsumeListener);
            }

        }
    };

    /**
     * Empty until startGooglePay reads product_id from the order JSON.
     */
    private String productId = "";

    /**
     * The billing key comes from the manifest meta-data entry "google_key". The setup outcome is
     * only logged, and nothing here waits for it or blocks purchases when it fails.
     */
    private void initGoogleBilling() {
        try {
            ApplicationInfo appInfo = getPackageManager()
                    .getApplicationInfo(getPackageName(),
                            PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            googleBilling = new GoogleBilling(this, bundle.getString("google_key"));

            googleBilling.init(new GoogleBilling.OnSetupFinished() {

                @Override
                public void onSetupFinished(BillingResult result) {
                    String resultMessage;
                    if (result.isSuccess()) {
                        resultMessage = "ok";
                    } else {
                        resultMessage = "failed";
                    }
                    Log.e("GamePayActivity", "google play 支付初始化: " + resultMessage);
                }
            });
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }
}

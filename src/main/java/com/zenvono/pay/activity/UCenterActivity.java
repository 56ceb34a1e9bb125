/*
 * Shows the signed-in user's centre screen: avatar, name, wallet balance, Facebook binding state,
 * an auto-login switch, and links to recharge, messages, gifts, records, password, support, more
 * games and sharing. Unless the configured platform is mycard, onCreateView asks the account API
 * for order config, fills the static pay-method fields on GamePayActivity, and keeps the content
 * invisible until that reply or an error arrives. initViews then wires the views, sends the
 * balance and binding requests, and registers the Facebook login and share callbacks on one
 * CallbackManager. A Facebook login result flows from loginCallback into bindFacebookAccount.
 * onActivityResult refreshes the balance after a recharge and forwards every result to the
 * CallbackManager.
 */
package com.zenvono.pay.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zenvono.net.SdkEntry;
import com.zenvono.net.util.ConfigReader;
import com.zenvono.pay.ZenvoNoPaySdk;
import com.zenvono.pay.RedDotManager;
import com.zenvono.pay.dialog.ConfirmDialog;
import com.zenvono.pay.dialog.MoneyIntroDialog;
import com.zenvono.pay.entity.PayMethod;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.callback.ResponseHandler;
import com.zenvono.pay.inter.ConsentListener;
import com.zenvono.pay.inter.RealNameCallback;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.AppUtils;
import com.zenvono.pay.utils.ImageLoader;
import com.zenvono.pay.utils.PrefUtils;
import com.zenvono.pay.utils.ResourceUtil;
import com.zenvono.pay.utils.ToastUtils;
import com.zenvono.pay.view.LoadingDialog;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UCenterActivity extends BaseActivity implements RealNameCallback {
    private RelativeLayout headLayout;
    private ImageView headView;
    private TextView userNameView;
    private TextView idView;
    private TextView balanceView;     // 余额
    private Button chargeButton;      // 充值
    private TextView moneyIntroView;  // 余额说明
    private RelativeLayout msgLayout;   // 我的消息
    private RelativeLayout officialSiteLayout;  // 官网页面
    private RelativeLayout giftLayout;  // 礼包信息
    private RelativeLayout rechargeRecordLayout; // 充值记录
    private RelativeLayout updatePwdLayout;   // 修改密码
    private RelativeLayout kefuLayout;  // facebook 客服
    private RelativeLayout moreGameLayout; // 更多游戏
    private RelativeLayout shareGameLayout;  // 分享游戏
    private ToggleButton autoLoginToggle;   // 自动登录切换按钮
    private TextView autoLoginView;   // 自动登录文案
    private TextView bindView;   // facebook:  绑定或未绑定、已绑定
    private Button changeUserButton;
    /**
     * Captured in onCreateView; initViews reads it to decide whether bt_change_user is looked up
     * as an ImageButton (landscape) or as a Button (portrait).
     */
    private int orientation;
    private ImageView msgTipView;
    private ImageView giftTipView;
    private TextView realNameView;
    private ImageButton changeUserImageButton;
    /**
     * Read once from the SDK singleton when the activity object is built. When it is null,
     * requestBalance, requestBindStatus and bindFacebookAccount all do nothing.
     */
    private UserInfo userInfo = ZenvoNoPaySdk.getInstance().getUser();
    private ZenvoNoPaySdk paySdk = ZenvoNoPaySdk.getInstance();
    /**
     * Shared by the Facebook login and share callbacks; onActivityResult passes every result to
     * it.
     */
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;
    /**
     * Progress dialog for the bind request, created at the end of initViews.
     */
    private LoadingDialog loadingDialog;

    @Override
    public String getAnfanTitle() {
        return ZenvoNoPaySdk.getLocalizedString("af_user_center");
    }

    @Override
    public View onCreateView() {
        View contentView = getLayoutInflater().inflate(ResourceUtil.getLayoutId(this, "activity_ucenter"), null);
        getBackView().setImageResource(ResourceUtil.getDrawableId(getActivity(), "ic_top_user"));
        getBackView().setEnabled(false);
        orientation = getResources().getConfiguration().orientation;
        // Mycard平台不需要请求
        boolean isMycard = "mycard".equals(ConfigReader.get("platform"));
        if (!isMycard) {
            SdkEntry.getAccountApi().getOrderConfig(this, new ResponseHandler(this) {
                @Override
                public void onResult(int code, String message) {
                    // While the bind dialog is showing, this reply only dismisses it and skips
                    // parsing; otherwise the reply is parsed into GamePayActivity's static
                    // pay-method fields.
                    if (activityIsAvailable() && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    } else {
                        try {
                            // Empties the static map first so that methods from an earlier load do
                            // not remain alongside the new ones.
                            GamePayActivity.payMethods.clear();
                            JSONObject json = new JSONObject(message);
                            // The reply must be an object with a pay_methods array of {type, api,
                            // pay_type} entries and a boolean iap; any missing key throws
                            // JSONException and goes to the catch block.
                            JSONArray types = json.getJSONArray("pay_methods");

                            for (int i = 0; i < types.length(); i++) {
                                JSONObject item = (JSONObject) types.get(i);
                                String type = item.getString("type");
                                String api = item.getString("api");
                                int payType = item.getInt("pay_type");

                                PayMethod payMethod = new PayMethod(type, api,payType);
                                // Keyed by type, so a later entry with the same type replaces an
                                // earlier one in the map, while index 0 still decides the default
                                // selection.
                                GamePayActivity.payMethods.put(type, payMethod);
                                // The first entry becomes the preselected method; for [card,
                                // wallet], card is selected at index 0. An empty array leaves the
                                // earlier selection and index as they were.
                                if (i == 0) {
                                    GamePayActivity.selectedPayMethod = payMethod;
                                    GamePayActivity.selectedPayIndex = 0;
                                }
                            }
                            // Hides the whole row around the charge button: iap=true gives GONE,
                            // and iap=false gives VISIBLE.
                            GamePayActivity.hidePayOptions = json.getBoolean("iap");
                            View container = (View) chargeButton.getParent();
                            container.setVisibility(GamePayActivity.hidePayOptions ? View.GONE : View.VISIBLE);
                            contentView.setVisibility(View.VISIBLE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            contentView.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onStart() {}

                @Override
                public void onError(int code, String message) {
                    // On failure the page is shown and the pay-method fields are left unchanged.
                    contentView.setVisibility(View.VISIBLE);
                }
            });
        }
        // Hides the content only on the path where the request was sent; on mycard the view is
        // returned visible.
        if(!isMycard){
            contentView.setVisibility(View.INVISIBLE);
        }
        return contentView;
    }

    @Override
    protected void initViews() {
        headLayout = findViewById(ResourceUtil.getId(this, "rl_head"));
        headView = findViewById(ResourceUtil.getId(this, "iv_head"));
        realNameView = findViewById(ResourceUtil.getId(this, "tv_name_condition"));
        userNameView = findViewById(ResourceUtil.getId(this, "tv_name"));
        idView = findViewById(ResourceUtil.getId(this, "tv_id"));
        bindView = findViewById(ResourceUtil.getId(this, "tv_bind"));
        balanceView = findViewById(ResourceUtil.getId(this, "tv_amount"));
        // Both branches look up the same id, bt_change_user, as different widget types. In any
        // other orientation neither field is set, so neither change-user branch in onMyClick can
        // match.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {   // 横屏
            changeUserImageButton = findViewById(ResourceUtil.getId(this, "bt_change_user"));
            changeUserImageButton.setOnClickListener(this);
        }else if(orientation == Configuration.ORIENTATION_PORTRAIT){  // 竖屏
            changeUserButton = findViewById(ResourceUtil.getId(this, "bt_change_user"));
            changeUserButton.setOnClickListener(this);
        }
        chargeButton = findViewById(ResourceUtil.getId(this, "btn_charge"));
        moneyIntroView = findViewById(ResourceUtil.getId(this, "tv_money_intro"));
        updatePwdLayout = findViewById(ResourceUtil.getId(this, "rl_update_pwd"));
        kefuLayout = findViewById(ResourceUtil.getId(this, "rl_kefu"));
        msgLayout = findViewById(ResourceUtil.getId(this, "rl_msg"));
        officialSiteLayout = findViewById(ResourceUtil.getId(this, "rl_card"));
        giftLayout = findViewById(ResourceUtil.getId(this, "rl_gift"));
        rechargeRecordLayout = findViewById(ResourceUtil.getId(this, "rl_recharge_record"));
        moreGameLayout = findViewById(ResourceUtil.getId(this, "rl_more_game"));
        shareGameLayout = findViewById(ResourceUtil.getId(this, "rl_share_game"));
        autoLoginToggle = findViewById(ResourceUtil.getId(this, "tb_auto_login"));
        autoLoginView = findViewById(ResourceUtil.getId(this, "tv_auto"));
        msgTipView = findViewById(ResourceUtil.getId(this, "iv_msg_tip"));
        giftTipView = findViewById(ResourceUtil.getId(this, "iv_gift_tip"));

        // Red dots start hidden; refreshRedDots, run on every resume, sets them from
        // RedDotManager.
        msgTipView.setVisibility(View.GONE);
        giftTipView.setVisibility(View.GONE);

        msgLayout.setOnClickListener(this);
        officialSiteLayout.setOnClickListener(this);
        giftLayout.setOnClickListener(this);
        rechargeRecordLayout.setOnClickListener(this);
        updatePwdLayout.setOnClickListener(this);
        chargeButton.setOnClickListener(this);
        moreGameLayout.setOnClickListener(this);
        shareGameLayout.setOnClickListener(this);
        kefuLayout.setOnClickListener(this);
        bindView.setOnClickListener(this);
        moneyIntroView.setOnClickListener(this);
        headLayout.setOnClickListener(this);

        // 用户信息显示
        if (userInfo != null) {
            // Fills the header from the cached user; the balance shown here stays the cached value
            // until requestBalance gets a reply.
            ImageLoader loader = ImageLoader.getInstance(this);
            loader.display(userInfo.getAvatarUrl(), headView);
            userNameView.setText(userInfo.getUsername());
            balanceView.setText(userInfo.getBalance());
        }

        // 自动登录状态
        boolean isOpen = PrefUtils.getBoolean(getActivity(), "isMemory", true);
        // isMemory defaults to true, so auto-login counts as on until the user turns it off.
        autoLoginToggle.setChecked(isOpen);
        updateAutoLoginTip(isOpen);
        autoLoginToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isOpen) {
                //切换状态
                autoLoginToggle.setChecked(isOpen);
                updateAutoLoginTip(isOpen);
                // Each change is stored at once under isMemory, the same key read just above.
                PrefUtils.putBoolean(getActivity(), "isMemory", isOpen);
            }
        });
        // Both requests return without doing anything when userInfo is null.
        requestBalance();
        requestBindStatus();
        // Registers this screen with the SDK as its RealNameCallback, so the SDK can call
        // showRealNameVerified to update the badge.
        ZenvoNoPaySdk.getInstance().setRealNameCallback(this);
        // Must exist before the two register calls below, which both attach to it.
        callbackManager= CallbackManager.Factory.create();
        //facebook分享
        shareDialog = new ShareDialog(this);
        //注册登录回调
        LoginManager.getInstance().registerCallback(callbackManager, loginCallback);
        // Share results go through the same manager as login results.
        shareDialog.registerCallback(callbackManager, shareCallback);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(ZenvoNoPaySdk.getLocalizedString("af_submission"));
        loadingDialog.setCanceledOnTouchOutside(false);
        // The dialog cannot be closed by touching outside it, but the back key can close it.
        loadingDialog.setCancelable(true);
    }
    /**
     * 请求绑定状态
     */
    private void requestBindStatus() {
        // Only a reply with code 1 is parsed, and it must hold a facebook object with is_bind. The
        // state is shown as underlined text, green when bound, and copied into userInfo so that
        // onMyClick knows whether to offer binding.
        if (userInfo != null) {
             SdkEntry.getAccountApi().listBindings(this, new ResponseHandler(this) {
                 @Override
                 public void onStart() {}

                 @Override
                 public void onError(int code, String message) {
                     LogUtil.e(tag, "请求账号绑定状态失败");
                 }

                 @Override
                 public void onResult(int code, String message) {
                     LogUtil.e(tag,"请求账号绑定成功" + message);
                     if (code==1){
                        try{
                            JSONObject bindings = new JSONObject(message);
                            JSONObject facebookBinding = bindings.getJSONObject("facebook");
                            boolean isBind = facebookBinding.getBoolean("is_bind");
                            if(isBind){
                                String bindStr = ZenvoNoPaySdk.getLocalizedString("af_bind");
                                bindView.setText(Html.fromHtml("<u><font color=\"#6ed23a\">" + bindStr + "</font></u>"));
                                userInfo.setFacebookBound(true);
                            }else{
                                String unbindStr = ZenvoNoPaySdk.getLocalizedString("af_unbind");
                                bindView.setText(Html.fromHtml("<u>" + unbindStr + "</u>"));
                                userInfo.setFacebookBound(false);
                            }
                         } catch (Exception e) {
                             e.printStackTrace();
                             // A parse failure is passed to onError, which only logs, so the label
                             // keeps its layout text.
                             onError(0, "json解析异常");
                         }
                    }
                 }
             });
            
        }
    }
    /**
     * 更新自动切换文案
     * @param isOpen 自动登录是否开启
     */
    private void updateAutoLoginTip(boolean isOpen) {
        String tip;
        // When auto-login is on, the close tip is shown; when off, the open tip. Both replace the
        // ### placeholder with a blue colour value before the text is rendered as HTML.
        if (isOpen) {
            tip = ZenvoNoPaySdk.getLocalizedString("af_auto_login_close_tip");
            tip = tip.replace("###", "#3792e3");
            autoLoginView.setText(Html.fromHtml(tip));
        }else {
            tip = ZenvoNoPaySdk.getLocalizedString("af_auto_login_open_tip");
            tip = tip.replace("###", "#3792e3");
            autoLoginView.setText(Html.fromHtml(tip));
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onMyClick(View v) {
        // One Intent is reused; each branch that opens a screen sets its own target class.
        Intent intent = new Intent();
        if (chargeButton == v) {
            intent.setClass(this, RechargeActivity.class);
            // onActivityResult checks for request code 10 to refresh the balance after a recharge.
            startActivityForResult(intent,10);
        }else if(msgLayout == v){
            intent.setClass(this, MessageActivity.class);
            startActivity(intent);
        }else if(officialSiteLayout == v){
            intent.setClass(this,WebActivity.class);
            intent.putExtra("url",ConfigReader.get("official_url"));
            startActivity(intent);
        }else if(giftLayout == v){
            intent.setClass(this, GameGiftBagActivity.class);
            startActivity(intent);
        }else if(rechargeRecordLayout==v){
            intent.setClass(this, PayRecordActivity.class);
            startActivity(intent);
        }else if(updatePwdLayout == v){
            intent.setClass(this, RevisePasswordActivity.class);
            // Marks the caller by setting this class's simple name as the intent action.
            intent.setAction(UCenterActivity.class.getSimpleName());
            startActivity(intent);
        }else if(kefuLayout == v){
            //判断是否已安装客户端
            boolean isInstall = AppUtils.isAppInstalled(this, "com.facebook.orca");
            if(isInstall){
                String id = ConfigReader.get("fb_msg_id");
                id = "fb-messenger://user/"+id+"/";
               // 打开 Messenger
                Intent messengerIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(id));
                messengerIntent.setPackage("com.facebook.orca");
                startActivity(messengerIntent);
            }else{
                ToastUtils.showToast(this,"請先安裝Messenger");
            }

        }else if(moreGameLayout == v){
            intent.setClass(this, MoreGameActivity.class);
            startActivity(intent);
        }else if(shareGameLayout == v){
            // Any exception thrown while building the link content or showing the dialog ends in a
            // toast asking the user to install Facebook.
            try{
                ShareLinkContent content=new ShareLinkContent.Builder().setContentUrl(Uri.parse(ConfigReader.get("share_url"))).build();
                shareDialog.show(content);
            }catch (Exception e){
                e.printStackTrace();
                ToastUtils.showToast(this,"請先安裝Facebook");
            }
        }else if(changeUserButton == v) {
            confirmChangeUser();
        }else if(changeUserImageButton == v){
            confirmChangeUser();
        }else if(bindView == v){
            //facebook账号绑定
            if (userInfo!=null&&userInfo.isFacebookBound()!=true) {
                // Binding starts only when a user is signed in and not yet bound; tapping the
                // label when already bound does nothing.
                loginWithFacebook(this);
            }
        }else if(moneyIntroView == v){
            // The intro dialog opens only while the activity can still show windows.
            if (activityIsAvailable()) {
                MoneyIntroDialog introDialog = new MoneyIntroDialog(this);
                introDialog.show();
            }
        }
    }

    public void confirmChangeUser() {
        // Asks before switching accounts. Only confirm calls changeUser, and the dialog is shown
        // only if the activity is still available.
        final ConfirmDialog confirmDialog = new ConfirmDialog(getActivity(), null
                , ZenvoNoPaySdk.getLocalizedString("af_cancel"),
                ZenvoNoPaySdk.getLocalizedString("af_affirm"));
        confirmDialog.setMessage(getString("son_account_exit"));
        confirmDialog.setConsentListener(new ConsentListener() {
            @Override
            public void onCancel() {
                confirmDialog.dismiss();
            }

            @Override
            public void onConfirm() {
                confirmDialog.dismiss();
                ZenvoNoPaySdk.getInstance().changeUser(getActivity());
            }
        });
        if (getActivity().activityIsAvailable()) {
            confirmDialog.show();
        }
    }
    /**
     * 用facebook账号登录，结果由登录回调处理
     * @param activity 发起登录的页面
     */
    private void loginWithFacebook(Activity activity) {
        // Reads the manager's current login behaviour and audience and sets them back unchanged,
        // then asks only for public_profile. The outcome arrives through loginCallback.
        LoginManager manager = LoginManager.getInstance();
        LoginBehavior behavior = manager.getLoginBehavior();
        DefaultAudience audience = manager.getDefaultAudience();
        manager.setDefaultAudience(audience);
        manager.setLoginBehavior(behavior);
        manager.logInWithReadPermissions(
                activity,
                Arrays.asList("public_profile")
        );
    }
    /**
     * 提交服务器做账号绑定
     * @param openAccount facebook用户id
     */
    private void bindFacebookAccount(String openAccount){
        if (userInfo!= null){
            // While the request runs, the bind label is not clickable and the dialog is shown.
            // Both result paths make the label clickable again and dismiss the dialog, but only
            // code 1 marks the label and userInfo as bound.
            SdkEntry.getAccountApi().bindOauth(this, "facebook", openAccount, new ResponseHandler(this) {

                @Override
                public void onStart() {
                    if (bindView!=null){
                        bindView.setClickable(false);
                    }
                    if(activityIsAvailable()){
                        loadingDialog.show();
                    }
                    LogUtil.i(getTag(), "开始请求绑定facebook账号");
                }

                @Override
                public void onResult(int code, String message) {
                    if(activityIsAvailable() && loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    if (bindView!=null){
                        bindView.setClickable(true);
                    }
                    LogUtil.e(getTag(),"绑定成功");
                   if (code==1){
                       String bindStr = ZenvoNoPaySdk.getLocalizedString("af_bind");
                       bindView.setText(Html.fromHtml("<u><font color=\"#6ed23a\">" + bindStr + "</font></u>"));
                       userInfo.setFacebookBound(true);
                   }
                }
                @Override
                public void onError(int code, String message) {
                    if(activityIsAvailable() && loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    if (bindView!=null){
                        bindView.setClickable(true);
                    }
                }
            });
        }
    }

    /**
     * On success, the Facebook user id from the access token is passed to bindFacebookAccount;
     * cancel and error only log.
     */
    private FacebookCallback<LoginResult> loginCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
        handleLoginResult(loginResult);
        }

        @Override
        public void onCancel() {
            LogUtil.e("UCenterActivity","facebook登录取消");
        }

        @Override
        public void onError(FacebookException e) {
            LogUtil.e("UCenterActivity","facebook登录异常"+e.toString());
        }

        public void handleLoginResult(LoginResult result)
        {      // 登录成功，用facebook用户id绑定账号
            LogUtil.e("UCenterActivity","facebook的回调信息"+result.toString());
            String openAccount = result.getAccessToken().getUserId();
            bindFacebookAccount(openAccount);
        }
    };

    /**
     * Share outcomes are only logged; the screen does not change.
     */
    private FacebookCallback<Sharer.Result> shareCallback =new FacebookCallback<Sharer.Result>() {
        @Override
        public void onSuccess(Sharer.Result result) {
            handleShareResult(result);
        }

        @Override
        public void onCancel() {
            Log.d("Facebook", "Canceled");
        }

        @Override
        public void onError(FacebookException error) {
            Log.d("Facebook", String.format("Error: %s", error.toString()));
        }

        public void handleShareResult(Sharer.Result result)
        {
            Log.d("HelloFacebook", "Success!");
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
         LogUtil.i(getTag(),"requestCode:"+requestCode);
         LogUtil.i(getTag(),"resultCode:"+resultCode);
        // The balance is refreshed only for request code 10 combined with RechargeActivity's
        // recharged result code.
        if (requestCode==10&&resultCode==RechargeActivity.RESULT_RECHARGED) {
            LogUtil.e("UCenterActivity","充值成功");
            requestBalance();
        }
        // Every result, including the recharge one, is passed on so that the Facebook login and
        // share callbacks can fire.
        if (callbackManager != null) {
            Log.e("UCenterActivity", "FaceBookOnActivityResult: a" );
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
    /**
     * 获取钱包余额
     */
    private void requestBalance(){
        if(userInfo != null) {
            // Only code 1 with a balance string updates both the label and the cached userInfo; a
            // JSON error or a failed request only logs.
            SdkEntry.getAccountApi().getBalance(this, new ResponseHandler(this) {

                @Override
                public void onResult(int code, String message) {
                    LogUtil.e(tag, "请求钱包：" + message);
                    // 设置余额
                    if (code == 1) {
                        try {
                            JSONObject jsonObj = new JSONObject(message);
                            String balance = jsonObj.getString("balance");
                            balanceView.setText(balance);
                            userInfo.setBalance(balance);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onStart() {
                }

                @Override
                public void onError(int code, String message) {
                    LogUtil.i(tag, "请求钱包失败");
                }
            });
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Pending red-dot state is cleared after the screen is closed with back.
        RedDotManager.getInstance().clearPending();
    }

    public void refreshRedDots() {
        // Each dot follows RedDotManager's unread flags, so coming back from the message or gift
        // screens updates them on resume.
        if (RedDotManager.getInstance().hasUnreadMessage()) {
            msgTipView.setVisibility(View.VISIBLE);
        } else {
            msgTipView.setVisibility(View.GONE);
        }
        if (RedDotManager.getInstance().hasUnreadGift()) {
            giftTipView.setVisibility(View.VISIBLE);
        } else {
            giftTipView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshRedDots();
    }

    @Override
    public void showRealNameVerified() {
        // Switches the label to the verified text and background.
        realNameView.setText(getString("already_real_name"));
        realNameView.setBackgroundDrawable(getResources().
                getDrawable(ResourceUtil.getDrawableId(this, "bg_real_name")));
    }
}

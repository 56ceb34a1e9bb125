/*
 * Central singleton that a game calls to set up the SDK, log a player in, take payments and send
 * analytics events. A static initializer turns logging and debug on from marker files.
 * `initAppsFlyer` stores the `Application` that `getContext` and the lifecycle hook depend on, so
 * it has to run before `init`. `init` stores the current activity, wraps the game's listener,
 * loads app id, key and channel into `HttpClient` statics, and checks permissions. `autoLogin`
 * chooses a login route; a silent token login ends in `onSdkReady`, which shows the floating ball,
 * the welcome toast, and then the bind-phone, real-name and notice prompts in turn. `pay` creates
 * an order and fills `GamePayActivity` statics before launching that screen.
 */
package com.zenvono.pay;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvono.net.SdkEntry;
import com.zenvono.net.callback.RequestHelper;
import com.zenvono.net.util.ConfigReader;
import com.zenvono.net.util.DeviceIdentity;
import com.zenvono.net.util.HttpClient;
import com.zenvono.pay.activity.BaseActivity;
import com.zenvono.pay.activity.CheckPermissionActivity;
import com.zenvono.pay.activity.GamePayActivity;
import com.zenvono.pay.activity.LoginActivity;
import com.zenvono.pay.activity.LoginOneKeyActivity;
import com.zenvono.pay.activity.LoginUseTokenActivity;
import com.zenvono.pay.db.AccountStore;
import com.zenvono.pay.callback.ResponseHandler;
import com.zenvono.pay.dialog.BaseDialog;
import com.zenvono.pay.dialog.BoundPhoneDialog;
import com.zenvono.pay.dialog.QuitDialog;
import com.zenvono.pay.dialog.RealNameDialog;
import com.zenvono.pay.dialog.UpdateDialog;
import com.zenvono.pay.entity.OrderInfo;
import com.zenvono.pay.entity.PayConfig;
import com.zenvono.pay.entity.PayMethod;
import com.zenvono.pay.entity.RoleInfo;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.inter.ZenvoNoSDKListener;
import com.zenvono.pay.inter.LifecycleCallback;
import com.zenvono.pay.inter.PendingCallback;
import com.zenvono.pay.inter.RealNameCallback;
import com.zenvono.pay.utils.CommonUtil;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.PrefUtils;
import com.zenvono.pay.utils.ResourceUtil;
import com.zenvono.pay.utils.StorageUtil;
import com.zenvono.pay.utils.ToastUtils;
import com.zenvono.pay.view.LoadingDialog;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * User一定在Login后出现
 * */
public class ZenvoNoPaySdk {

    /**
     * Set to true only by `ListenerDelegate.onInitSuccess`; `autoLogin` returns at once while it
     * is false.
     */
    public static boolean initialized;
    /**
     * Filled by the static initializer from the presence of a `debug.en` file; read through
     * `isDebugEnabled`.
     */
    private static boolean debugEnabled;
    @SuppressLint("StaticFieldLeak")
    private static Activity currentActivity;
    @SuppressLint("StaticFieldLeak")
    private static AppEventsLogger appEventsLogger;
    @SuppressLint("StaticFieldLeak")
    private static Application application;
    /** The callbacks that onSdkReady registered last; the next login's replace them. */
    private static Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    /**
     * Created eagerly when the class loads; the private constructor makes this the only instance,
     * reached through `getInstance`.
     */
    private static ZenvoNoPaySdk instance = new ZenvoNoPaySdk();
    private static String logTag = "";
    /**
     * Drives the floating-ball checks in `onSdkReady` and in its lifecycle callback; within this
     * class it is only read, and reset to false on destroy.
     */
    public static boolean floatingBallShown = false;
    /**
     * Logged-in player; `setUser` stamps login type 1 on it, and `logout`/`changeUser` set that
     * type back to 0 without clearing the field.
     */
    private UserInfo user;
    /**
     * `pay` does nothing while this is null; it is set only when the APK comment or manifest
     * metadata could be read.
     */
    private PayConfig appConfig;
    /**
     * After `init` this always holds a `ListenerDelegate`, never the game's listener directly.
     */
    private ZenvoNoSDKListener listener;
    private RealNameCallback realNameCallback;
    private PendingCallback pendingCallback;


    /**
     * Needs `initAppsFlyer` to have run first, because the logger is built from `getContext()`,
     * which is null before then.
     */
    public static AppEventsLogger getAppEventsLogger() {
        if (appEventsLogger == null) {
            appEventsLogger = AppEventsLogger.newLogger(getContext());
        }
        return appEventsLogger;
    }


    static {
        // Runs once when the class loads. It tries to create the storage directory, then enables
        // logging only if `log.en` exists there and debug only if `debug.en` exists. If the
        // directory still does not exist, both flags stay false.
        boolean logEnabled;
        boolean debugEnabled;
        if (!StorageUtil.dir.exists()) {
            StorageUtil.createDir();
        }
        if (StorageUtil.dir.exists()) {
            logEnabled = new File(StorageUtil.dir, "log.en").exists();
            debugEnabled = new File(StorageUtil.dir, "debug.en").exists();
        } else {
            logEnabled = false;
            debugEnabled = false;
        }
        LogUtil.setLogEnabled(logEnabled);
        setDebugEnabled(debugEnabled);
    }

    /**
     * Stores the `Application` first, because later `getContext`, `getLocalizedString` and
     * `registerLifecycleCallbacks` calls all depend on it. It then activates Facebook app events
     * and logs `start_game` through `EventReporter`. The device's IMEI and Android ID are passed
     * to AppsFlyer before AppsFlyer is initialised and starts tracking.
     */
    public void initAppsFlyer(final Application application, String appsFlyerKey) {
        ZenvoNoPaySdk.application = application;
        //facebook初始化
        AppEventsLogger.activateApp(application);
        EventReporter.logEvent(application, "start_game");

        AppsFlyerLib.getInstance().setImeiData(DeviceIdentity.getImei(application));
        AppsFlyerLib.getInstance().setAndroidIdData(DeviceIdentity.getAndroidId(application));

        // Each attribution callback only writes a log line; conversion data is not stored or
        // forwarded.
        AppsFlyerConversionListener conversionDataListener =
                new AppsFlyerConversionListener() {
                    @Override
                    public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
                        LogUtil.e("ZenvoNoPaySDK", "onInstallConversionDataLoaded");
                    }

                    @Override
                    public void onInstallConversionFailure(String errorMessage) {
                        LogUtil.e("ZenvoNoPaySDK", "onInstallConversionFailure");
                    }

                    @Override
                    public void onAppOpenAttribution(Map<String, String> conversionData) {
                        LogUtil.e("ZenvoNoPaySDK", "onAppOpenAttribution");
                    }


                    @Override
                    public void onAttributionFailure(String errorMessage) {
                        LogUtil.e("ZenvoNoPaySDK", "onAttributionFailure");
                    }
                };

        // The key and listener are given to `init` before `startTracking`; tracking runs against
        // the same `Application` stored above.
        AppsFlyerLib.getInstance().init(appsFlyerKey, conversionDataListener);
        AppsFlyerLib.getInstance().startTracking(application);
    }

    /**
     * Config can come from two places. It tries the JSON text in the APK comment first and falls
     * back to manifest metadata when the comment is empty or does not parse. On API 23 and later
     * it then checks storage and phone-state permissions. Because `this.listener` was just set to
     * a `ListenerDelegate`, `onInitSuccess` runs at the end of every call.
     */
    public void init(final Activity activity, final ZenvoNoSDKListener listener) {
        //应用当前Activity
        currentActivity = activity;
        // Wrapping lets `onInitSuccess` set `initialized` and lets `onLoginSuccess` send analytics
        // before the game's own listener is called.
        setListener(new ListenerDelegate(listener));
        ConfigReader.load(activity);
        EventReporter.logEvent(activity, "init_sdk");
        //SDK初始化的两种方法
        String comment = CommonUtil.getApkComment(activity);
        //为空时 直接走清单文件
        if (TextUtils.isEmpty(comment)) {
            // Only a missing package raises this exception; a manifest with no metadata bundle
            // returns normally and leaves the config unset.
            try {
                loadConfigFromMetaData(currentActivity);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                if (this.listener != null) {
                    this.listener.onInitFailure("metaData" + getLocalizedString("af_msg_exception"));
                }
            }
        } else {
            //不为空时尝试解析
            try {
                Log.e(getClass().getSimpleName(), "comment:" + comment);
                // If any required key is missing or the text is not JSON, `JSONException` moves
                // control to the manifest fallback. Static fields already assigned before the
                // failing key are then overwritten by the metadata values.
                loadConfigFromComment(comment);
            } catch (JSONException e) {
                //解析失败时改走清单文件
                try {
                    loadConfigFromMetaData(currentActivity);
                } catch (PackageManager.NameNotFoundException ex) {
                    ex.printStackTrace();
                    if (this.listener != null) {
                        this.listener.onInitFailure("metaData" + getLocalizedString("af_msg_exception"));
                    }
                }
                // The parse error is logged after the fallback, whether or not the fallback
                // succeeded.
                LogUtil.e(getClass().getSimpleName(), "json" + getLocalizedString("af_parse_exception"));
            }
        }
        if (this.listener != null) {

            // Below API 23, permissions are granted at install time, so the `else` branch
            // initialises device identity and app info directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Only the storage check passes a message, so a toast appears only for a missing
                // storage permission; the empty message for phone state shows nothing.
                boolean write = checkPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, activity.getString(ResourceUtil.getStringId(activity, "missing_sd_permssion")));
                boolean read = checkPermission(activity, Manifest.permission.READ_PHONE_STATE, "");
                // `DeviceIdentity` and `AppInfo` are initialised here only when both permissions
                // are already held; otherwise that step is not taken in this method.
                if (write && read) {
                    DeviceIdentity.init(activity);
                    AppInfo.init(activity);
                } else {
                    // The array always has two slots, and a granted permission leaves its slot
                    // null. For example, storage granted but phone state denied gives {null,
                    // READ_PHONE_STATE}.
                    String[] permissions = new String[2];
                    if (!write) {
                        permissions[0] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    }
                    if (!read) {
                        permissions[1] = Manifest.permission.READ_PHONE_STATE;
                    }
                    // `CheckPermissionActivity` receives the array under the extra key
                    // "permissions".
                    Intent intent = new Intent(activity, CheckPermissionActivity.class);
                    intent.putExtra("permissions", permissions);
                    activity.startActivity(intent);
                }
            } else {
                DeviceIdentity.init(activity);
                AppInfo.init(activity);
            }
            // Reached in every branch above, including after a config failure has already reported
            // `onInitFailure`.
            this.listener.onInitSuccess();
        }
    }

    /**
     * Example comment text: {"AF_APPID":123,"AF_APPKEY":"k","AF_CHANNELID":7} gives productId
     * "123", appKey "k" and channelId "7". `getInt` also accepts a numeric string, and
     * `get(...).toString()` accepts a channel given as either a number or a string. A missing key
     * throws `JSONException` for `init` to catch.
     */
    private void loadConfigFromComment(String comment) throws JSONException {
        JSONObject config = new JSONObject(comment);
        HttpClient.productId = String.valueOf(config.getInt("AF_APPID"));
        String appKey = config.getString("AF_APPKEY");
        HttpClient.appKey = appKey;
        HttpClient.channelId = config.get("AF_CHANNELID").toString();

        PayConfig payConfig = new PayConfig();
        payConfig.setAppId(HttpClient.productId);
        payConfig.setAppKey(appKey);
        this.setAppConfig(payConfig);
        LogUtil.e("ZenvoNoPaySDK", "Comment:productid:" + HttpClient.productId);
        LogUtil.e("ZenvoNoPaySDK", "Comment:appkey:" + appKey);
        LogUtil.e("ZenvoNoPaySDK", "Comment:retailer::" + HttpClient.channelId);
    }

    /**
     * `Bundle.getInt` returns 0 when `AF_APPID` is absent or not an int, so productId becomes "0"
     * in that case. When the metadata bundle is null, nothing is assigned and `appConfig` keeps
     * its previous value.
     */
    private void loadConfigFromMetaData(Activity activity) throws PackageManager.NameNotFoundException {
        //清单文件读取
        ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
                PackageManager.GET_META_DATA);
        Bundle bundle = appInfo.metaData;
        if (bundle != null) {
            HttpClient.productId = String.valueOf(bundle.getInt("AF_APPID"));
            String appKey = bundle.getString("AF_APPKEY");
            HttpClient.appKey = appKey;
            LogUtil.e("ZenvoNoPaySDK", "meta:id" + HttpClient.productId);
            LogUtil.e("ZenvoNoPaySDK", "meta:appKey" + appKey);
            HttpClient.channelId = bundle.get("AF_CHANNELID").toString();
            LogUtil.e("ZenvoNoPaySDK", "meta:channelId::" + HttpClient.channelId);
            // The two-argument `PayConfig` constructor is used here, while the comment path sets
            // the same two values through setters.
            this.setAppConfig(new PayConfig(HttpClient.productId, appKey));
        }
    }


    /**
     * 显示浮标与欢迎提示，
     * 判定是否需要绑定手机和实名认证弹窗
     */
    public void onSdkReady() {
        //浮标初始化
        RedDotManager.getInstance().init();
        // `onSdkReady` is called after a successful silent token login, because the toast and
        // prompts read the `user` field. The callback is registered on `currentActivity` only,
        // replacing any earlier registration. While that activity resumes with a logged-in user,
        // the ball is shown again; on pause it is hidden.
        registerLifecycleCallbacks(currentActivity, new LifecycleCallback() {
            @Override
            public void onCreate(Bundle savedInstanceState) {
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onResume() {
                LogUtil.e("ZenvoNoPaySDK", "activityOnResume");
                // `isUserLoggedIn` keeps the ball from returning after `logout`, which leaves the
                // user object in place but sets its login type to 0.
                if (!floatingBallShown && ZenvoNoPaySdk.getInstance().isUserLoggedIn()) {
                    LogUtil.e("ZenvoNoPaySDK", "增加浮动球");
                    RedDotManager.getInstance().showFloatingBall(currentActivity);
                }
            }

            @Override
            public void onPause() {
                LogUtil.e("ZenvoNoPaySDK", "activityOnPause");
                if (floatingBallShown) {
                    LogUtil.e("ZenvoNoPaySDK", "移除浮动球");
                    RedDotManager.getInstance().hideFloatingBall(currentActivity);
                }

            }

            @Override
            public void onStop() {
            }

            @Override
            public void onSaveInstanceState(Bundle outState) {
            }

            @Override
            public void onDestroy() {
                // Resetting the flag lets the next `onSdkReady` show the ball again, after the
                // manager has released its resources.
                floatingBallShown = false;
                RedDotManager.getInstance().release();
            }
        });
        //显示悬浮球
        if (!floatingBallShown) {
            // Skipped when the ball is already up, so repeated calls do not ask for it a second
            // time.
            RedDotManager.getInstance().showFloatingBall(currentActivity);
        }
        // Reads `user.getUsername()`, so it depends on `setUser` having run before this method.
        showWelcomeToast(currentActivity);
        //绑定手机
        long lastTimeStamp = PrefUtils.getLong(currentActivity, "bindtime", 0L);
        // `bindtime` is stored in seconds, with 0 when the prompt has never been shown, so the gap
        // is measured in seconds just like `interval`.
        LogUtil.e("ZenvoNoPaySDK", "上次弹框时间:" + lastTimeStamp);
        long currentTimeStamp = System.currentTimeMillis() / 1000;
        LogUtil.e("ZenvoNoPaySDK", "当前弹框时间:" + currentTimeStamp);
        LogUtil.e("ZenvoNoPaySDK", "时间间隔:" + (currentTimeStamp - lastTimeStamp));

        try {
            // Every key read below is required. One missing key throws `JSONException`, which
            // skips every dialog and the notice; the method only prints the stack trace.
            JSONObject bindPhoneConfig = AppInfo.getBindPhoneConfig();
            LogUtil.e("ZenvoNoPaySDK", "bind_phone:" + bindPhoneConfig.toString());
            boolean bindPhoneNeedShow = bindPhoneConfig.getBoolean("need");
            boolean bindPhoneForce = bindPhoneConfig.getBoolean("enforce");
            long bindPhoneInterval = bindPhoneConfig.getLong("interval");

            JSONObject realNameConfig = AppInfo.getRealNameConfig();
            LogUtil.e("ZenvoNoPaySDK", "real_name:" + realNameConfig.toString());
            boolean realNameNeedShow = realNameConfig.getBoolean("need");
            boolean realNameForce = realNameConfig.getBoolean("enforce");

            BoundPhoneDialog bindPhoneDialog = null;
            // The bind-phone prompt needs all three conditions: the server asks for it, the user
            // has no phone number, and enough time has passed. Example: last 1000, now 4600,
            // interval 3600 gives 3600 >= 3600, so it shows. `Math.abs` also treats a stored time
            // later than now as a gap.
            if (bindPhoneNeedShow && TextUtils.isEmpty(user.getPhone()) && Math.abs(currentTimeStamp - lastTimeStamp) >= bindPhoneInterval) {
                LogUtil.e("ZenvoNoPaySDK", "可以弹框");
                if (!currentActivity.isFinishing()) {//绑定手机
                    // The second argument is the opposite of `enforce`.
                    bindPhoneDialog = new BoundPhoneDialog(currentActivity, !bindPhoneForce);
                    bindPhoneDialog.show();
                    // The time is saved only when the prompt is actually shown, so the interval is
                    // counted from the last display.
                    PrefUtils.putLong(currentActivity, "bindtime", currentTimeStamp);
                } else {
                    // A finishing activity ends the method here, so neither the real-name prompt
                    // nor the notice appears.
                    return;
                }
            }
            RealNameDialog realNameDialog = null;
            if (realNameNeedShow && !user.realNameBound) {
                if (!currentActivity.isFinishing()) {
                    // The dialog is only created here. It is shown either right away below, or
                    // after the bind-phone dialog is dismissed.
                    realNameDialog = new RealNameDialog(currentActivity, !realNameForce, true);
                } else {
                    return;
                }
            }


            // The prompts run in a fixed order: bind phone, then real name, then the notice. Each
            // later step starts from the dismiss listener of the earlier one. If the activity is
            // finishing when bind-phone closes, the real-name dialog and the notice are both
            // skipped.
            if (bindPhoneDialog != null) {//如果规定了绑定手机弹框就将实名认证的弹框在绑定手机弹框消失后触发
                RealNameDialog pendingRealName = realNameDialog;
                bindPhoneDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (pendingRealName != null) {
                            //当绑定手机弹窗结束后，触发实名认证弹窗
                            if (!currentActivity.isFinishing()) {
                                pendingRealName.show();
                                // This listener is attached after `show()`; the notice appears
                                // only once the real-name dialog is dismissed.
                                pendingRealName.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        NoticeManager.getInstance().showNotice(currentActivity);
                                    }
                                });
                            }
                        } else {
                            NoticeManager.getInstance().showNotice(currentActivity);
                        }
                    }
                });
            } else {
                if (realNameDialog != null) { //如果仅仅实名认证弹框则直接触发弹窗
                    if (!currentActivity.isFinishing()) {
                        realNameDialog.show();
                        realNameDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                NoticeManager.getInstance().showNotice(currentActivity);
                            }
                        });
                    }
                } else {
                    // With neither prompt needed, the notice is shown straight away.
                    NoticeManager.getInstance().showNotice(currentActivity);

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds a custom toast shown at the top centre for a long duration.
     */
    private void showWelcomeToast(Activity activity) {
        //欢迎消息展示
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(ResourceUtil.getLayoutId(activity, "view_login_toast"), null);
        TextView msg = view.findViewById(ResourceUtil.getId(activity, "tv_msg"));
        // The string is formatted with `Locale.ENGLISH`, and the first `username.length()`
        // characters are coloured #4080ff. For username "amy", characters 0 to 3 are highlighted.
        // The colouring matches the name only when `welcome_game` puts the name first.
        CharSequence highlightText = CommonUtil.highlightText(String.format(Locale.ENGLISH, activity.getString(ResourceUtil.getStringId(activity, "welcome_game")), user.getUsername()), Color.parseColor("#4080ff"), 0, user.getUsername().length());
        msg.setText(highlightText);
        Toast toast = new Toast(activity);
        toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 0);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }


    /**
     * 如果有User信息，自动登录
     */
    public void autoLogin(Activity activity) {
        // Does nothing until `ListenerDelegate.onInitSuccess` has set `initialized`, so the call
        // must come after init success.
        if (!initialized) {
            return;
        }
        // Writes the static field even though it is reached through `this`; every later step in
        // this method uses this activity as its host.
        this.currentActivity = activity;
        LogUtil.e("ZenvoNoPaySDK", "user from memory:" + user);
        EventReporter.logEvent(activity, "start_sdk");
        // A player already logged in this session with a sub-account id is switched by sub-account
        // token instead of going through stored accounts.
        if (isUserLoggedIn() && !TextUtils.isEmpty(user.getUserSubId())) {
            switchUser(activity, user.getUserSubId());
        } else {
            // Only the first stored account is tried. A blank username opens one-key login; a
            // blank token opens the password screen. Otherwise the `isMemory` preference (default
            // true) together with login type 1 allows a silent token login; if either is missing,
            // the token login screen opens instead.
            List<UserInfo> savedUsers = AccountStore.getInstance(currentActivity).getAllUsers();
            if (!savedUsers.isEmpty()) {
                //自动登录
                UserInfo savedUser = savedUsers.get(0);
                if (savedUser != null) {
                    LogUtil.e("ZenvoNoPaySDK", "user--from database:" + savedUser.toString());
                    if (!TextUtils.isEmpty(savedUser.username)) {
                        if (!TextUtils.isEmpty(savedUser.token)) {
                            if (PrefUtils.getBoolean(currentActivity, "isMemory", true) && savedUser.getLoginType() == 1) {
                                loginWithSavedUser(activity, savedUser);
                            } else {
                                loginWithToken(activity, savedUser);
                            }
                        } else {
                            //需要输入密码登录
                            loginWithPassword(savedUser);
                        }
                    } else {
                        LogUtil.e("ZenvoNoPaySDK", "找到在线用户但username为空");
                        startOneKeyLogin();
                    }
                }
            } else {
                LogUtil.e("ZenvoNoPaySDK", "没找到在线用户2");
                // With no stored accounts, one-key login is the only route left.
                startOneKeyLogin();
            }
        }
    }

    /**
     * Starts the screen from `currentActivity`, not from an activity passed in, so `init` or
     * `autoLogin` must have set that field.
     */
    private void startOneKeyLogin() {
        Intent intent = new Intent(currentActivity, LoginOneKeyActivity.class);
        currentActivity.startActivity(intent);
    }

    /**
     * On a result code of 1 the reply is parsed as a `UserInfo`, made current through `setUser`,
     * and saved. Any other code, or a reply that does not parse, goes through `onError`, which
     * shows the message and reports `onLoginFailure`. Unlike `loginWithSavedUser`, this path does
     * not call `onSdkReady`.
     */
    private void switchUser(Activity activity, String userSubId) {
        //自动登录
        final LoadingDialog loadingDialog = new LoadingDialog(activity);
        loadingDialog.setMessage(getLocalizedString("af_sub_id_switching"));
        SdkEntry.getAccountApi().subAccountTokenLogin(activity, userSubId, new ResponseHandler(activity) {
            @Override
            public void onStart() {
                if (!activity.isFinishing()) {
                    loadingDialog.show();
                }
            }

            @Override
            public void onError(int code, String message) {
                if (!activity.isFinishing() && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                if (listener != null) {
                    listener.onLoginFailure(message);
                }
            }

            @Override
            public void onResult(int code, String message) {
                if (!activity.isFinishing() && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                if (code == 1) {
                    UserInfo user = UserInfo.parse(message);
                    if (user != null) {
                        ZenvoNoPaySdk.getInstance().setUser(user);
                        AccountStore.getInstance(activity).saveUser(user);
                        // The username is cleared after `saveUser`, so the stored account keeps it
                        // while the in-memory user holds null.
                        user.setUsername(null);
                        Toast.makeText(activity, ZenvoNoPaySdk.getLocalizedString("af_switch_succ"), Toast.LENGTH_SHORT).show();
                        if (listener != null) {
                            listener.onLoginSuccess(user.getUserId(), user.getToken());
                        }
                    } else {
                        // An unreadable success reply is treated like a server error, with a
                        // localised message.
                        onError(code, "json" + getLocalizedString("af_parse_exception"));
                    }
                } else {
                    onError(code, message);
                }
            }
        });
    }

    /**
     * The loading dialog is shown at once and cannot be closed by touching outside it. `onStart`
     * shows it again only if the activity is alive.
     */
    private void loginWithSavedUser(final Activity activity, UserInfo userInfo) {
        final LoadingDialog loading = new LoadingDialog(activity);
        loading.setMessage(activity.getString(ResourceUtil.getStringId(activity, "af_loading")));
        loading.setCanceledOnTouchOutside(false);
        loading.show();
        // 令牌过期(102)时 ResponseHandler 只为当前令牌的回复显示会话过期提示，先把保存的令牌设为当前令牌
        SdkEntry.getAccountApi().setToken(userInfo.getToken());
        SdkEntry.getAccountApi().tokenLogin(activity, userInfo.getToken(), new ResponseHandler(activity) {
            @Override
            public void onStart() {
                if (!activity.isFinishing()) {
                    loading.show();
                }
            }

            // Any failure reports `onLoginFailure`, shows a toast, and then opens one-key login,
            // so the player always gets another login screen.
            @Override
            public void onError(int code, String message) {
                LogUtil.e(logTag, "登录失败");
                if (!activity.isFinishing() && loading.isShowing()) {
                    loading.dismiss();
                }
                if (listener != null) {
                    listener.onLoginFailure(message);
                }
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(currentActivity, LoginOneKeyActivity.class);
                currentActivity.startActivity(intent);
            }

            @Override
            public void onResult(int code, String message) {
                if (!activity.isFinishing() && loading.isShowing()) {
                    loading.dismiss();
                }
                if (code == 1) {
                    UserInfo user = UserInfo.parse(message);
                    if (user != null) {
                        ZenvoNoPaySdk.getInstance().setUser(user);
                        AccountStore.getInstance(activity).saveUser(user);
                        if (listener != null) {
                            // `onSdkReady` runs before the game hears of success, so its welcome
                            // toast and prompts read the user set just above. `listener` is
                            // non-null whenever `init` has run.
                            ZenvoNoPaySdk.getInstance().onSdkReady();
                            listener.onLoginSuccess(user.getUserId(), user.getToken());
                        }
                    } else {
                        onError(code, "json" + getLocalizedString("af_parse_exception"));
                    }
                } else {
                    onError(code, message);
                }
            }
        });
    }

    /**
     * Opens the token login screen. It shows the phone number when one is stored and the username
     * otherwise, and passes the stored token.
     */
    private void loginWithToken(Activity activity, UserInfo user) {
        Intent intent = new Intent(activity, LoginUseTokenActivity.class);
        if (TextUtils.isEmpty(user.phone)) {
            intent.putExtra("username", user.getUsername());
        } else {
            intent.putExtra("username", user.getPhone());
        }
        intent.putExtra("token", user.getToken());
        activity.startActivity(intent);
    }

    private void loginWithPassword(UserInfo user) {
        //需要输入密码登录
        Intent intent = new Intent(currentActivity, LoginActivity.class);
        // Like the token screen, this prefills the phone number when one is stored and falls back
        // to the username.
        if (!TextUtils.isEmpty(user.phone)) {
            intent.putExtra("username", user.getPhone());
        } else {
            intent.putExtra("username", user.getUsername());
        }
        // A stored password is passed only when it is not empty, so the screen may open with only
        // the name filled in.
        if (!TextUtils.isEmpty(user.password)) {
            intent.putExtra("password", user.password);
        }
        currentActivity.startActivity(intent);
    }

    /**
     * Unlike `logout`, this deletes the stored account, so `autoLogin` will not pick it again. It
     * also releases the ball manager and dismisses every SDK dialog along with the SDK activities,
     * then tells the game through `onChangeUser`.
     */
    public void changeUser(Activity activity) {
        if (user != null) {
            user.setLoginType(0);
            AccountStore.getInstance(activity).deleteUser(user.getAccountKey());
        }
        hideFloatingBall();
        RedDotManager.getInstance().release();
        BaseActivity.finishAll();
        BaseDialog.dismissAll();
        //留给游戏端。切换帐号成功
        if (listener != null) {
            listener.onChangeUser();
        }
    }

    //调起充值页面
    public void pay(final Activity activity, OrderInfo orderInfo) {
        // Returns without any callback to the game when config is missing, when the order is null,
        // or when no user has been set.
        if (this.appConfig == null) {
            return;
        }
        if (orderInfo == null) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        if (user != null) {
            if (user.getRole() != null) {
                // Role fields are sent only after `reportRole` has cached a role on the user;
                // otherwise the order is created with an empty map.
                map.put("zone_id", user.getRole().zoneId);
                map.put("zone_name", user.getRole().zoneName);
                map.put("role_id", user.getRole().roleId);
                map.put("role_name", user.getRole().roleName);
                map.put("role_level", String.valueOf(user.getRole().level));
            }
            createOrder(activity, map, orderInfo);
        }
    }

    /**
     * On a result code of 1, `pay_methods` fill the static `GamePayActivity.payMethods`, keyed by
     * type. The map is cleared first so methods from earlier orders do not remain; with duplicate
     * types, the later entry wins. Any other code shows a toast with the raw result. Both that
     * case and any exception report `onPayFailure` with the order's generated id.
     */
    private void createOrder(final Activity activity, HashMap<String, String> map, final OrderInfo orderInfo) {
        final LoadingDialog loadingDialog = new LoadingDialog(activity);
        // The loading message is a fixed literal rather than a localised resource.
        loadingDialog.setMessage("提交中...");
        SdkEntry.getRealNameApi().createOrder(activity, orderInfo, map, new ResponseHandler(activity) {

            @Override
            public void onStart() {
                LogUtil.i(logTag, "创建订单....");
                if (!activity.isFinishing()) {
                    loadingDialog.show();
                }
            }

            @Override
            public void onError(int code, String error) {
                LogUtil.i(logTag, "error.... " + error);
                Log.e("pay_dev", "failedOnError: " + error);
                if (!activity.isFinishing() && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                listener.onPayFailure(orderInfo.getGenerateOrderId());
            }

            @Override
            public void onResult(int code, String result) {
                if (!activity.isFinishing() && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                try {
                    LogUtil.e(logTag, "订单内容：" + result);
                    if (code == 1) {
                        //成功
                        GamePayActivity.payMethods.clear();
                        JSONObject obj = new JSONObject(result);

                        JSONArray array = obj.getJSONArray("pay_methods");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            String type = object.getString("type");
                            String api = object.getString("api");
                            int payType = object.getInt("pay_type");
                            PayMethod payMethod = new PayMethod(type, api, payType);
                            //收集该游戏支持的充值方式
                            GamePayActivity.payMethods.put(type, payMethod);
                            //默认第一种充值方式为选中方式
                            if (i == 0) {
                                GamePayActivity.selectedPayMethod = payMethod;
                                GamePayActivity.selectedPayIndex = 0;
                            }
                        }
                        // A missing `iap` key throws here, before the screen opens, and the catch
                        // block below reports pay failure.
                        GamePayActivity.hidePayOptions = obj.getBoolean("iap");
                        Intent intent = new Intent(activity, GamePayActivity.class);
                        intent.putExtra("orderInfo", orderInfo);
                        // The raw response goes with the order, so the pay screen receives both
                        // the parsed statics and the original text.
                        intent.putExtra("orderResponse", result);
                        activity.startActivity(intent);
                        LogUtil.i(logTag, "创建订单成功");
                    } else {
                        //失败
                        ToastUtils.showToast(activity, result);
                        listener.onPayFailure(orderInfo.getGenerateOrderId());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onPayFailure(orderInfo.getGenerateOrderId());
                }
            }
        });
    }


    public ZenvoNoSDKListener getListener() {
        return listener;
    }

    public void setListener(ZenvoNoSDKListener listener) {
        this.listener = listener;
    }

    public RealNameCallback getRealNameCallback() {
        return realNameCallback;
    }

    public void setRealNameCallback(RealNameCallback realNameCallback) {
        this.realNameCallback = realNameCallback;
    }

    public PendingCallback getPendingCallback() {
        return pendingCallback;
    }

    public void setPendingCallback(PendingCallback pendingCallback) {
        this.pendingCallback = pendingCallback;
    }

    /**
     * Private so `getInstance` is the only way to reach the SDK.
     */
    private ZenvoNoPaySdk() {
    }

    public static ZenvoNoPaySdk getInstance() {
        return instance;
    }

    public UserInfo getUser() {
        return user;
    }

    /**
     * Marks the user logged in by setting login type 1, and gives the account API the user's token
     * for later requests. A null argument throws `NullPointerException` on the first line.
     */
    public void setUser(UserInfo user) {
        user.setLoginType(1);
        instance.user = user;
        SdkEntry.getAccountApi().setToken(user.getToken());
    }

    public PayConfig getAppConfig() {
        return appConfig;
    }

    public void setAppConfig(PayConfig appConfig) {
        instance.appConfig = appConfig;
    }

    /**
     * 用户Sdk状态判定
     *
     * @return 用户是否登录
     */
    public boolean isUserLoggedIn() {
        // Requires both a user object and login type 1. After `logout` or `changeUser` the object
        // stays in place but this returns false.
        return user != null && user.getLoginType() == 1;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean checkPermission(Activity activity, String permission, String msg) {
        int permissionCheck = activity.checkSelfPermission(permission);
        LogUtil.e("ZenvoNoPaySDK", "Permission---" + permissionCheck);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (!TextUtils.isEmpty(msg)) {
                LogUtil.e("ZenvoNoPaySDK", msg);
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
            return false;
        }
        return true;
    }

    public static Resources getResources() {
        // Before `initAppsFlyer`, `getContext` returns null, so this call throws
        // `NullPointerException`. `getLocalizedString` and `getLocalizedStringArray` do the same.
        return getContext().getResources();
    }

    /**
     * Logs a warning but still returns null when the `Application` has not been stored yet.
     */
    public static Context getContext() {
        if (application == null) {
            Log.e("ZenvoNoSdk", "please complete sdk_plugin  initialization first");
        }
        return application;
    }

    public static String getLocalizedString(String name) {
        // Looks up the resource id by name at runtime through `ResourceUtil`, then reads the
        // string from the application's resources.
        return getResources().getString(ResourceUtil.getStringId(getContext(), name));
    }

    public static String[] getLocalizedStringArray(String name) {
        return getResources().getStringArray(ResourceUtil.getArrayId(getContext(), name));
    }

    public static boolean isDebugEnabled() {
        return ZenvoNoPaySdk.debugEnabled;
    }

    public static void setDebugEnabled(boolean debugEnabled) {
        ZenvoNoPaySdk.debugEnabled = debugEnabled;
    }

    /**
     * Keeps the user object and the stored account, and only sets login type 0. That makes
     * `isUserLoggedIn` false, so later resumes do not show the ball again. SDK activities are
     * finished, but dialogs are left open.
     */
    public void logout() {
        if (user != null) {
            user.setLoginType(0);
        }
        hideFloatingBall();
        BaseActivity.finishAll();
        if (listener != null) {
            listener.onLogout();
        }
    }


    public void hideFloatingBall() {
        // Uses the static `currentActivity`, whatever activity the ball was shown on.
        RedDotManager.getInstance().hideFloatingBall(currentActivity);
    }

    public void showQuitDialog(Activity activity) {
        // Returns without doing anything for a null or finishing activity, so the dialog is never
        // attached to one that is going away.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        QuitDialog quitDialog = new QuitDialog(activity);
        quitDialog.show();
    }

    /**
     * 角色上传接口
     */
    public void reportRole(final Activity activity, String roleId, final String roleName, final int level, final String serverId, final String serverName) {
        // Sends the role to `api/user/report_role`. Only a result code of 1 caches a `RoleInfo` on
        // the current user, which `pay` later copies into the order map. Errors and other codes
        // are ignored, and with no user nothing is cached.
        HashMap<String, String> map = new HashMap<>();
        map.put("zone_id", serverId);
        map.put("zone_name", serverName);
        map.put("role_id", roleId);
        map.put("role_level", String.valueOf(level));
        map.put("role_name", roleName);
        RequestHelper.send(activity, "api/user/report_role", map, new ResponseHandler(currentActivity) {
            @Override
            public void onStart() {

            }

            @Override
            public void onError(int code, String message) {

            }

            @Override
            public void onResult(int code, String message) {
                if (code == 1) {
                    RoleInfo role = new RoleInfo();
                    role.zoneId = serverId;
                    role.zoneName = serverName;
                    role.roleId = roleId;
                    role.roleName = roleName;
                    role.level = level;
                    if (user != null) {
                        user.setRole(role);
                    }
                    LogUtil.e(logTag, "角色上传成功");
                }
            }
        });
    }

    /**
     * update(dialog) 升级弹框Json JSONObject
     */
    void showUpdateDialog(JSONObject update) {
        // Package-private. It needs `down_url`, `version` and `force_update`; a missing key is
        // only printed, and no dialog appears.
        try {
            LogUtil.e("ZenvoNoPaySDK", "UPDATE");
            if (currentActivity != null && !currentActivity.isFinishing()) {
                LogUtil.e("ZenvoNoPaySDK", "UPDATE:" + update);
                UpdateDialog updateDialog = new UpdateDialog(currentActivity, update.getString("down_url"), update.getString("version"), update.getBoolean("force_update"));
                updateDialog.show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 统计玩家等级信息
     */
    public void reportLevelUp(Activity activity, int level, String levelName) {
        // Sends again the cached role's ids, names and zone with the new level; `levelName` is
        // only logged. Without a cached role nothing is sent.
        LogUtil.e("ZenvoNoPaySDK", "newest_level:" + level + ",level_name:" + levelName);
        UserInfo info = ZenvoNoPaySdk.getInstance().getUser();
        if (info != null && info.getRole() != null) {
            RoleInfo role = info.getRole();
            reportRole(activity, role.roleId, role.roleName, level, role.zoneId, role.zoneName);
        }
    }

    public String getOpenId() {
        // Returns an empty string, never null, when no user is logged in.
        if (isUserLoggedIn()) {
            return user.getUserId();
        }
        return "";
    }


    /**
     * 追踪事件函数
     */
    public void trackEvent(final Activity context, String event, Map<String, String> valueMap) {
        // Sends the same event name and values to Facebook and Firebase as a `Bundle`, and to
        // AppsFlyer as a `Map`. For example, {"level":"5"} becomes level=5 in all three. The
        // Firebase and AppsFlyer calls use `currentActivity`, not the `context` argument.
        LogUtil.e("ZenvoNoPaySDK", "onEvent,action:" + event);
        Bundle params = new Bundle();
        Map<String, Object> eventValues = new HashMap<>();
        if (valueMap.size() > 0) {
            for (Map.Entry<String, String> entry : valueMap.entrySet()) {
                params.putString(entry.getKey(), entry.getValue());
                eventValues.put(entry.getKey(), entry.getValue());
            }
        }
        // Facebook
        getAppEventsLogger().logEvent(event, params);
        // Firebase
        FirebaseAnalytics.getInstance(currentActivity).logEvent(event, params);
        //AppsFlyer
        AppsFlyerLib.getInstance().trackEvent(currentActivity, event, eventValues);
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * 注册Activity生命周期回调
     * 参数一：需要监听的Activity对象
     * 参数二：LifecycleCallback接口
     */

    private static void registerLifecycleCallbacks(Activity targetActivity, LifecycleCallback callback) {
        // Only one set of callbacks is kept. The previous set is unregistered before the new one
        // is registered, so earlier target activities stop getting events. Without a stored
        // `Application`, this logs and returns.
        if (application == null) {
            Log.e("ZenvoNoSdk", "please complete sdk_plugin  initialization first");
            return;
        }
        if (lifecycleCallbacks != null) {
            application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        }
        lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                // Each callback compares by identity, so only the exact target activity instance
                // reaches `callback`; every other activity is ignored.
                if (targetActivity == activity) {
                    callback.onCreate(bundle);
                }

            }

            @Override
            public void onActivityStarted(Activity activity) {
                if (targetActivity == activity) {
                    callback.onStart();
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                if (targetActivity == activity) {
                    callback.onResume();
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (targetActivity == activity) {
                    callback.onPause();
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (targetActivity == activity) {
                    callback.onStop();
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                if (targetActivity == activity) {
                    callback.onSaveInstanceState(bundle);
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (targetActivity == activity) {
                    callback.onDestroy();
                }
            }
        };
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);

    }

    /**
     * Passes each event on to the game's listener, adding SDK work only for init success and login
     * success.
     */
    private class ListenerDelegate implements ZenvoNoSDKListener {
        ZenvoNoSDKListener delegate;

        ListenerDelegate(ZenvoNoSDKListener listenerToDelegate) {
            this.delegate = listenerToDelegate;
        }

        @Override
        public void onInitSuccess() {
            // The flag is set before the game's callback runs, so the game can call `autoLogin`
            // from within `onInitSuccess`.
            initialized = true;
            delegate.onInitSuccess();
        }

        @Override
        public void onInitFailure(String error) {
            delegate.onInitFailure(error);
        }

        @Override
        public void onLoginSuccess(String userId, String token) {
            // The analytics read the outer `user` field, not the arguments, so `setUser` must come
            // first. Register type 1 is logged as a sign-up (Firebase `SIGN_UP`, AppsFlyer
            // `af_complete_registration`); every other type is logged as a login.
            EventReporter.logEvent(currentActivity, "sdk_login_succ");
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_ID, user.getUserId());
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, user.getUsername());
            if (user.getRegisterType() == 1) {
                FirebaseAnalytics.getInstance(currentActivity).logEvent(FirebaseAnalytics.Event.SIGN_UP, params);
            } else {
                FirebaseAnalytics.getInstance(currentActivity).logEvent(FirebaseAnalytics.Event.LOGIN, params);
            }
            Map<String, Object> eventValue = new HashMap<>();
            eventValue.put("username", user.getUsername());
            eventValue.put("openId", user.getUserId());
            if (user.getRegisterType() == 1) {
                AppsFlyerLib.getInstance().trackEvent(currentActivity, "af_complete_registration", eventValue);
            } else {
                AppsFlyerLib.getInstance().trackEvent(currentActivity, "af_login", eventValue);
            }

            // The game's listener is called only after all analytics events have been sent.
            delegate.onLoginSuccess(userId, token);
        }

        @Override
        public void onLoginFailure(String error) {
            delegate.onLoginFailure(error);
        }

        @Override
        public void onLoginCancel() {
            delegate.onLoginCancel();
        }

        @Override
        public void onChangeUser() {
            delegate.onChangeUser();
        }

        @Override
        public void onLogout() {
            delegate.onLogout();
        }

        @Override
        public void onPreventWallowQuery(String state) {
            delegate.onPreventWallowQuery(state);
        }

        @Override
        public void onRealNameRegister(String state) {
            delegate.onRealNameRegister(state);
        }

        @Override
        public void onPaySuccess(String orderNo) {
            delegate.onPaySuccess(orderNo);
        }

        @Override
        public void onPayFailure(String orderNo) {
            delegate.onPayFailure(orderNo);
        }

        @Override
        public void onPayCancel() {
            delegate.onPayCancel();
        }

        @Override
        public void onPayUnderway(String orderNo) {
            delegate.onPayUnderway(orderNo);
        }


    }


}

/*
 * A portrait, keep-screen-on Cocos2d-x activity that installs the shared NewGameHandler and
 * AndroidUtils.gActivity in onCreate and then runs a permission flow. On the first launch,
 * recorded by a preferences flag, an explanation dialog comes before checkPermission; later
 * launches check at once. checkPermission and its callbacks (the dialog buttons,
 * onRequestPermissionsResult, onActivityResult) keep calling one another until both permissions
 * are held. After that, initSuccess checks the expansion file, starts game data sending and
 * initializes the SDK, or the game restarts instead. Lifecycle events are forwarded to
 * CommonSDK_Utils, and onDestroy ends the process.
 */
package com.selvozo.jwdmwapp;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.vending.expansion.downloader.Helpers;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;

public class ZuoYaoJi extends Cocos2dxActivity {

    /**
     * Static so that other classes can post to it; each onCreate replaces it with a handler bound
     * to the new activity.
     */
    public static NewGameHandler mainHandler = null;

    public static String TAG = "com.selvozo.jwdmwapp";
    public Context context;

    public static String APP_ID = "YOUR_MI_APP_ID";
    public static String APP_KEY = "YOUR_MI_APP_KEY";

    public boolean permissionCheckSuccess = false;

    public static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 11;
    public static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 12;

    /**
     * Holds the builder, not the dialog, and is non-null only while a permission dialog is open.
     */
    AlertDialog.Builder openPermissionDialog = null;
    /**
     * Request code for the app settings page, matched in onActivityResult.
     */
    private int appSettingsRequestCode = 11111;
    /**
     * Set when a grant is seen, either by a live check or by a result callback, and never reset
     * during this activity's life.
     */
    boolean phoneStateGranted = false;
    boolean storageGranted = false;
    boolean startupDone = false;

    /**
     * Stays true only if the very first checkPermission found both permissions held; any pass
     * through the missing branch clears it for good.
     */
    boolean isFirstAllAllow = true;

    /**
     * Android returns false from shouldShowRequestPermissionRationale both before the first
     * request and after "don't ask again". These flags tell the two cases apart: unrequested means
     * ask the system, requested means send the user to settings.
     */
    boolean phoneStateRequested = false;
    boolean storageRequested = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before permissionCheck, because initSuccess hands mainHandler to GameSendDataPT
        // and CommonSDK_Utils.
        mainHandler = new NewGameHandler(ZuoYaoJi.this);
        context = this;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        Log.d(TAG, "StartActivityGame 4");
        AndroidUtils.gActivity = this;

        permissionCheck();

    }

    // 初始化成功  开始打渠道啊啊
    public void initSuccess(){

        // A missing or wrong-sized expansion file only shows a toast, and startup goes on.
        if (!obbCheck()){
            Toast.makeText(this, "本地文件不完整，请去谷歌商店重新下载", Toast.LENGTH_LONG).show();
        }

        // 开始游戏
        GameSendDataPT.SendGameStart(mainHandler);
        // 调启动SDK
        CommonSDK_Utils.init(ZuoYaoJi.this,mainHandler);

    }

    public void buglyReportSetting(Context con){
    }

    /**
     * /proc/<pid>/cmdline holds NUL-separated arguments, so readLine returns the name with
     * trailing NUL bytes; trim strips them because they sort below space. An empty file or any
     * error gives null.
     */
    private String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return null;
    }

    private void xiaoMIPushSetting(){
    }

    /**
     * True only when this pid's entry in the running-process list carries the package name
     * exactly, so a secondary process named like "package:sub" returns false.
     */
    private boolean shouldInit() {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo appProcess : processInfos) {
            if ((appProcess.pid == myPid) && (mainProcessName.equals(appProcess.processName))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the first down event of a press opens the dialog, so holding the key does not stack
        // confirmations. The event still goes on to super either way.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setTitle("提示：").setMessage("确定退出游戏吗?");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    // finish leads to onDestroy, which kills the process.
                    finish();
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            });
            builder.create().show();
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onStart(){
        super.onStart();
        // 这里加上SDK的onStart
        CommonSDK_Utils.SDKonStart();
    }

    @Override
    protected void onResume(){
        super.onResume();
        // 这里加上SDK的onResume
        CommonSDK_Utils.SDKonResume();

    }

    @Override
    protected void onPause(){
        super.onPause();
        // 这里加上SDK的onPause
        CommonSDK_Utils.SDKonPause();
    }

    /**
     * Forwarded before super.onStop, the reverse of onStart, where the SDK call follows super.
     */
    @Override
    protected void onStop(){
        // 这里加上SDK的onStop
        CommonSDK_Utils.SDKonStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // 这里加上SDK的onDestroy
        CommonSDK_Utils.SDKdestory();
        // Ends the whole process, so static fields such as mainHandler and the permission state
        // start fresh on the next launch.
        Process.killProcess(Process.myPid());
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the app settings page opened with appSettingsRequestCode. The user may have
        // changed grants there, so the check is run again.
        if(requestCode == appSettingsRequestCode) {
            Log.d(TAG, TAG + "授权成功回来！");
            checkPermission();
            return;

        }

    }

    /**
     * Version and exact byte length the main expansion file must match; xAPKS copies both when the
     * class is initialized.
     */
    private static int mainVersionCode = 55;
    private static long mainFileSize = 200758170L;
    /**
     * Describes an expansion APK file that is expected to be present.
     */
    private static class XAPKFile {
        public final boolean mIsMain;
        public final int mFileVersion;
        public final long mFileSize;

        XAPKFile(boolean isMain, int fileVersion, long fileSize) {
            mIsMain = isMain;
            mFileVersion = fileVersion;
            mFileSize = fileSize;
        }
    }

    /**
     * Data used to check whether the expansion file was delivered correctly.
     */
    private static final XAPKFile[] xAPKS = {
            new XAPKFile(
                    true, // true signifies a main file
                    mainVersionCode, // the version of the APK that the file was uploaded
                    // against
                    mainFileSize // the length of the file in bytes
            )
    };
    public boolean obbCheck(){
        // This assignment reaches only the log line. The check reads xAPKS, whose version was
        // copied from this field at class initialization.
        mainVersionCode = 55;
        Log.d("mainVersionCode",mainVersionCode + "");
        boolean delivered = false;
        if(!expansionFilesDelivered())
        {
            Log.d("判断obb文件是否存在", "不存在，去下载");
            delivered = false;

        }
        else{
            Log.d("判断obb文件是否存在","存在");
            delivered = true;
        }

        return delivered;

    }


    boolean expansionFilesDelivered() {

        boolean delivered = false;
        for (XAPKFile xf : xAPKS) {

            // The downloader library builds names as "main." + version + "." + package name +
            // ".obb", giving main.55.com.selvozo.jwdmwapp.obb here when getPackageName returns
            // this package.
            String fileName = Helpers.getExpansionAPKFileName(this, xf.mIsMain, xf.mFileVersion);
            Log.d("obb文件是否存在",fileName);
            // With false as the last argument, a file whose size differs from mFileSize counts as
            // missing and is not deleted. The first failing entry returns false, so true means
            // every listed file passed.
            if (!Helpers.doesFileExist(this, fileName, xf.mFileSize, false)) {
                return delivered;

            }

        }
        delivered = true;
        return delivered;
    }

    public boolean permissionCheck(){

        // The flag is written before the dialog appears, so if the app is killed while the dialog
        // is up, the next launch goes straight to checkPermission.
        SharedPreferences settings = getSharedPreferences("Cocos2dxPrefsFile", MODE_PRIVATE);

        boolean isFirstOpen = settings.getBoolean("isfirstOpenApp", true);

        // 如果是第一次打开游戏就需要弹出提示
        if (isFirstOpen) {
            Log.d(TAG, TAG + "permissionCheck: first dialog");
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("isfirstOpenApp", false);
            // commit writes synchronously, so the flag is stored before the dialog is built.
            editor.commit();
            showFirstPermissionAllow();
            return true;

        } else {
            // 直接判断权限

            Log.d(TAG, TAG + "permissionCheck: second come in");
            checkPermission();
        }


       // Both branches return true, so callers learn nothing from the result.
       return true;
    }

    /**
     * Cannot be cancelled, so the flow continues only when its single button runs checkPermission.
     */
    public void showFirstPermissionAllow(){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.permission_first_title);
        builder.setCancelable(false);
        builder.setMessage(R.string.permission_first_content);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Log.d(TAG, TAG + "first 权限提示 ");
                checkPermission();
            }

        });
        builder.show();
    }


    /**
     * openPermissionDialog stops a second dialog from stacking and is cleared by either button.
     * When openAppSettings is true, OK opens the app settings page and the result comes back
     * through onActivityResult. Otherwise OK asks the system again with requestCode.
     */
    public void showPermissionDialog(final String permission, final int requestCode, final boolean openAppSettings){
        Log.d(TAG, TAG + "showPermissionDialog isalwarRF:" + openAppSettings);
        // A call made while a dialog is open does nothing, and its permission and request code are
        // dropped rather than queued.
        if (openPermissionDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.permission_first_title);
            builder.setCancelable(false);
            builder.setMessage(R.string.permission_request_content);
            builder.setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    openPermissionDialog = null;
                    Log.d(TAG, TAG + "showPermissionDialog 拒绝");
                    // Refusing does not end the flow: checkPermission finds the same permission
                    // missing with its requested flag set, so a dialog appears again.
                    checkPermission();
                }
            });
            builder.setPositiveButton("去允许", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    openPermissionDialog = null;
                    if(openAppSettings){

                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", SystemUtils.getPackageName(), null);
                        intent.setData(uri);
                        // When the user returns, onActivityResult sees appSettingsRequestCode and
                        // runs the check again.
                        startActivityForResult(intent, appSettingsRequestCode);

                    }else {

                        Log.d(TAG, TAG + "showPermissionDialog 请求权限");
                        ActivityCompat.requestPermissions(ZuoYaoJi.this, new String[]{permission},
                                requestCode);

                    }

                    Log.d(TAG, TAG + "showPermissionDialog 允许");

                }
            });

            builder.show();
            // Stored after show, so the guard above blocks further dialogs until a button clears
            // it.
            openPermissionDialog = builder;

        }

    }

    /**
     * Phone state is handled first, then storage. Each call either recurses after a grant or stops
     * and waits for a callback. startupDone makes the granted branch act only once. If any
     * permission was missing during this launch, full approval restarts the game instead of
     * calling initSuccess.
     */
    public void checkPermission() {

        Log.d(TAG,TAG+"checkPermission: come in");


        // Passes either on a live system check or on both flags set by earlier results.
        if(( ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) ==
                PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED)||(phoneStateGranted && storageGranted)){

            // Guards the branch below against a second checkPermission from a later callback.
            if (!startupDone) {

                if (isFirstAllAllow){
                    Log.d(TAG, TAG + "启动的时候权限已经全部允许了");
                    initSuccess();

                }else {
                    // 第二次认证所有权限 重启游戏
                    Log.d(TAG, TAG + "授权完成，重启游戏");
                    // gActivity is set again before RestartGame is called.
                    AndroidUtils.gActivity = this;
                    AndroidUtils.RestartGame();

                }

            }

            startupDone = true;

        }else{


            // From here on, reaching full approval in this activity takes the restart path instead
            // of initSuccess.
            isFirstAllAllow = false;

            Log.d(TAG,TAG+" checkPermission: permission errpr");

            // Trace on a fresh install: no rationale and not requested, so the system asks. A
            // denial returns through onRequestPermissionsResult, rationale is now true, and
            // showPermissionDialog explains. After "don't ask again", rationale is false and the
            // flag is set, so the settings variant opens.
            if (!phoneStateGranted) {
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.READ_PHONE_STATE)
                        == PackageManager.PERMISSION_GRANTED) {
                    Log.i(TAG, TAG + "user has the permission already! 11111111111");


                    phoneStateGranted = true;

                    // The flag is set before recursing, so the next pass skips this block and
                    // moves on to storage.
                    checkPermission();


                } else {
                    Log.i(TAG, TAG + "==request the permission==44444444444");

                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.READ_PHONE_STATE)) {

                        Log.i(TAG, TAG + "==request the permission==44444444444 show a explan 请开启READ_PHONE_STATE权限");

                        showPermissionDialog(Manifest.permission.READ_PHONE_STATE,
                                MY_PERMISSIONS_REQUEST_READ_PHONE_STATE, false);

                        // Marks this permission as asked, so a later false rationale means "don't
                        // ask again" and leads to the settings variant.
                        phoneStateRequested = true;

                    } else {

                        Log.i(TAG, TAG + "==request the permission==44444444444 request permission");

                        if (!phoneStateRequested){
                            ActivityCompat.requestPermissions(this,
                                    new String[]{Manifest.permission.READ_PHONE_STATE},
                                    MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
                            phoneStateRequested = true;
                        }else {
                            showPermissionDialog(Manifest.permission.READ_PHONE_STATE,
                                    MY_PERMISSIONS_REQUEST_READ_PHONE_STATE,true);
                        }


                    }

                }

            } else if (!storageGranted) {

                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    Log.i(TAG, TAG + "user has the permission already!555555555555");

                    storageGranted = true;

                    // With both flags now set, this pass enters the granted branch above.
                    checkPermission();

                } else {
                    Log.i(TAG, TAG + "user do not have this permission!6666666666666");

                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                        Log.i(TAG, TAG + "user do not have this permission!6666666666666 show a explan 请开启WRITE_EXTERNAL_STORAGE权限");

                        showPermissionDialog(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE,false);
                        storageRequested = true;

                    } else {

                        Log.i(TAG, TAG + "user do not have this permission!6666666666666 request permission");
                        if (!storageRequested) {
                            ActivityCompat.requestPermissions(this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);

                            storageRequested = true;

                        }else {
                            showPermissionDialog(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE,true);
                        }

                    }

                }

            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        // Codes 11 and 12 map to the two permissions. Both cases rerun checkPermission whatever
        // the result, so a denial leads straight to the next dialog.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_PHONE_STATE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, TAG + "onRequestPermissionsResult: permission allowed 11");
                    phoneStateGranted = true;
                } else {
                    Log.d(TAG, TAG + "onRequestPermissionsResult: permission denied");

                }
                checkPermission();
                return;
            }
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE:{

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, TAG + "onRequestPermissionsResult: permission allowed 12");
                    storageGranted = true;
                }
                // A storage denial is not logged, but it reruns the check just like the
                // phone-state case.
                checkPermission();
                return;

            }
            // Results for any other request code are ignored.
            default: {

            }
        }
    }


}

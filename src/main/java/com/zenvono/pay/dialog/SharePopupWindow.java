/*
 * Shows a share sheet over an anchor view, sized to that anchor, with options to send one fixed
 * share text by WeChat, QQ, SMS or the clipboard. The text is built once in the constructor from a
 * localized format, the app's label and AppInfo's share link. WeChat and QQ are reached by
 * querying the package manager for a text ACTION_SEND activity in each app's package and starting
 * the first match explicitly. When nothing matches, a toast says the app wasn't found. The popup
 * closes on the close button or on a tap above the inner pop_layout.
 */
package com.zenvono.pay.dialog;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.zenvono.pay.ZenvoNoPaySdk;
import com.zenvono.pay.AppInfo;
import com.zenvono.pay.utils.CommonUtil;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.ResourceUtil;

import java.util.List;

public class SharePopupWindow extends PopupWindow implements View.OnClickListener {

    private LinearLayout weixinLayout;
    private LinearLayout qqLayout;
    private LinearLayout smsLayout;
    private LinearLayout copyLayout;
    private ImageView closeButton;

    private View anchorView;
    private View contentView;

    private Context context;
    private String shareContent;
    /**
     * Static, so the localized format is resolved once when the class initializes, not for each
     * popup.
     */
    private final static String shareText = ZenvoNoPaySdk.getLocalizedString("af_share_text");

    @SuppressLint("InflateParams")
    public SharePopupWindow(Context context, View anchorView) {
        super(context);
        this.context = context;
        this.anchorView = anchorView;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(ResourceUtil.getLayoutId(context, "ppw_sharesdk"), null);
        weixinLayout = contentView.findViewById(ResourceUtil.getId(context,"ll_weixin"));
        qqLayout = contentView.findViewById(ResourceUtil.getId(context,"ll_qq"));
        smsLayout = contentView.findViewById(ResourceUtil.getId(context,"ll_dx"));
        copyLayout = contentView.findViewById(ResourceUtil.getId(context,"ll_copy"));
        closeButton = contentView.findViewById(ResourceUtil.getId(context,"iv_close"));
        closeButton.setOnClickListener(this);
        weixinLayout.setOnClickListener(this);
        qqLayout.setOnClickListener(this);
        smsLayout.setOnClickListener(this);
        copyLayout.setOnClickListener(this);
        setContentView(contentView);

        // 弹窗宽高与锚点视图一致
        setWidth(anchorView.getWidth());
        // The anchor must already be laid out, since an unmeasured view reports a width and height
        // of 0.
        setHeight(anchorView.getHeight());
        // Lets the popup window extend past the screen edges instead of being clipped.
        setClippingEnabled(false);
        // Two arguments fill the format: the app label from getApplicationName and the share link.
        shareContent = String.format(shareText, getApplicationName(context),
                AppInfo.getShareLink());// 获取游戏名称
        // Focusable so the popup takes key input such as Back.
        setFocusable(true);
        setBackgroundDrawable(this.context.getResources().getDrawable(ResourceUtil.getDrawableId(this.context, "bg_ppw_share")));

        // 点击弹窗内容区域上方时关闭
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // pop_layout's top is read on each touch; e.g. with a top of 400, a finger lifted
                // at y 250 closes the popup and one lifted at 500 does not.
                int popupTop = contentView.findViewById(
                        ResourceUtil.getId(context,"pop_layout")).getTop();
                int touchY = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (touchY < popupTop) {
                        dismiss();
                    }
                }
                // Returning true consumes every touch that reaches this listener, including ones
                // that don't dismiss.
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (smsLayout == v) {
            shareBySms();
        } else if (weixinLayout == v) {
            shareToWeChat();
        } else if (qqLayout == v) {
            shareToQq();
        } else if (copyLayout == v) {
            copyToClipboard();
        } else if (closeButton == v) {
            dismiss();
        }

    }

    void shareToWeChat() {
        // This intent only serves to find WeChat's share activity and is never started.
        Intent intent = new Intent(Intent.ACTION_SEND, null);
        intent.setPackage("com.tencent.mm");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType("text/*");
        List<ResolveInfo> resInfos = context.getPackageManager()
                .queryIntentActivities(intent, 0);
        if (resInfos == null || resInfos.isEmpty()) {
            Toast.makeText(context, ZenvoNoPaySdk.getLocalizedString("af_not_find_wechart"), Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        ComponentName componentName = new ComponentName("com.tencent.mm",
                resInfos.get(0).activityInfo.name);
        shareIntent.setComponent(componentName);
        shareIntent.setType("text/*");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareContent);
        // NEW_TASK lets the share start from a context that isn't an Activity.
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(shareIntent);
    }

    void shareToQq() {
        Intent intent = new Intent(Intent.ACTION_SEND, null);
        intent.setPackage("com.tencent.mobileqq");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType("text/*");
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resInfos = packageManager
                .queryIntentActivities(intent, 0);
        // Mobile QQ is tried first, and the same query intent is reused with its package switched.
        if (resInfos != null && !resInfos.isEmpty()) {
            shareToComponent(new ComponentName("com.tencent.mobileqq",
                    resInfos.get(0).activityInfo.name));
        } else {
            // 未安装手机QQ时尝试QQ HD
            intent.setPackage("com.tencent.minihd.qq");
            resInfos = packageManager.queryIntentActivities(intent, 0);
            if (resInfos != null && !resInfos.isEmpty()) {
                shareToComponent(new ComponentName("com.tencent.minihd.qq",
                        resInfos.get(0).activityInfo.name));
            } else {
                Toast.makeText(context, ZenvoNoPaySdk.getLocalizedString("af_not_find_qq"), Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    /**
     * Shared by both QQ variants; sends shareContent as plain text to the given component.
     */
    void shareToComponent(ComponentName componentName) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setComponent(componentName);
        shareIntent.setType("text/*");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareContent);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(shareIntent);
    }

    void copyToClipboard() {
        CommonUtil.copyText(shareContent, context);
        Toast.makeText(context, ZenvoNoPaySdk.getLocalizedString("af_copy2"), Toast.LENGTH_SHORT).show();
    }

    void shareBySms() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SENDTO);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("sms_body", shareContent);
        // SENDTO with a bare "sms:" URI opens a messaging app with the body filled in and no
        // recipient.
        intent.setData(Uri.parse("sms:"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The resolve check shows a toast instead of starting an intent that no app can handle.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            Toast.makeText(context, ZenvoNoPaySdk.getLocalizedString("af_not_find_sms"), Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        context.startActivity(intent);
    }

    public void show(View anchorView) {
        LogUtil.e("ddd", this.anchorView.getBottom() + "bottom");
        // With bottom gravity the y value lifts the popup from the screen bottom so its bottom
        // lines up with the anchor's; e.g. a screen height of 1920 and an anchor bottom of 1800
        // give 120. The offset uses the anchor given to the constructor, and the argument only
        // supplies the window.
        showAtLocation(anchorView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, context.getResources().getDisplayMetrics().heightPixels - this.anchorView.getBottom());
    }

    /**
     * Returns the first WeChat activity that accepts a text ACTION_SEND, using the same query as
     * shareToWeChat.
     */
    public ResolveInfo getShareApps(Context context) {
                Intent intent = new Intent(Intent.ACTION_SEND, null);
        intent.setPackage("com.tencent.mm");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType("text/*");
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> apps = packageManager.queryIntentActivities(intent, 0);
        return apps.get(0);
    }

    public String getApplicationName(Context context) {
        // Stays "" if the label lookup throws, so the share text can still be built.
        String applicationName = "";
        try {
            PackageManager packageManager = context.getApplicationContext()
                    .getPackageManager();
            applicationName = packageManager.getApplicationLabel(
                    packageManager.getApplicationInfo(context.getPackageName(), 0)).toString();
        } catch (Exception e) {
        }
        return applicationName;
    }

}

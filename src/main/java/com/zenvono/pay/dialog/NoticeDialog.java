package com.zenvono.pay.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvono.pay.activity.WebActivity;
import com.zenvono.pay.entity.Notice;
import com.zenvono.pay.utils.AgreementUtil;
import com.zenvono.pay.utils.DensityUtil;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.ResourceUtil;

import java.lang.reflect.Method;

public class NoticeDialog extends BaseDialog implements View.OnClickListener {

    private WebView webView;
    private Activity activity;
    private Button confirmButton;
    private Notice notice;
    private TextView titleView;
    private RelativeLayout closeLayout;

    public NoticeDialog(Context context, Notice notice) {
        super(context);
        // The context must be an Activity, since it is cast here and used to start activities.
        this.activity = (Activity) context;
        this.notice = notice;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View root = getLayoutInflater().inflate(ResourceUtil.getLayoutId(getContext(), "dialog_notice"), null);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(root);
        webView = findViewById(ResourceUtil.getId(activity, "webView_content"));
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        // The HTML is loaded with no base URL.
        webView.loadDataWithBaseURL(null, notice.getContent(), "text/html", "utf-8", null);
        confirmButton = findViewById(ResourceUtil.getId(activity, "anfan_btn_confirm"));
        closeLayout = findViewById(ResourceUtil.getId(activity, "rl_notice_close"));
        confirmButton.setOnClickListener(this);
        closeLayout.setOnClickListener(this);
        if (!TextUtils.isEmpty(notice.getButtonText())) {
            confirmButton.setText(notice.getButtonText());
        }
        titleView = findViewById(ResourceUtil.getId(activity, "tv_notice_title"));
        if (!TextUtils.isEmpty(notice.getTitle())) {
            titleView.setText(notice.getTitle());
        }
        Window dialogWindow = getWindow();
        android.view.WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // 287 dp converted to pixels for the current screen density.
        lp.width = DensityUtil.dip2px(activity.getBaseContext(), 287);// 宽度
        dialogWindow.setAttributes(lp);
        setCanceledOnTouchOutside(false);

        if ("zy://go_finish".equals(notice.getGotoUrl())) {
            closeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (confirmButton == v) {
            // null becomes "" so the prefix checks below can't fail on it.
            String gotoUrl = TextUtils.isEmpty(notice.getGotoUrl()) ? "" : notice.getGotoUrl();
            if (TextUtils.isEmpty(gotoUrl)) {
                dismiss();
            } else if (gotoUrl.startsWith("zy://")) {
                // zy://方法名 通过反射调用本类同名的公开方法
                String methodName = gotoUrl.substring(gotoUrl.lastIndexOf("/") + 1);
                LogUtil.e(WebActivity.TAG, "使用反射方法名：" + methodName);
                try {
                    Method method = getClass().getMethod(methodName);
                    method.invoke(this);
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e(WebActivity.TAG, "异常情况不能启动的方法名" + e.getMessage());
                    dismiss();
                }
            } else if (gotoUrl.startsWith("http:") || gotoUrl.startsWith("https:")) {
                // The page opens in WebActivity with the link passed under the "url" extra; a URL
                // with any other scheme matches no branch and leaves the dialog open.
                Intent intent = new Intent(activity, WebActivity.class);
                intent.putExtra("url", gotoUrl);
                activity.startActivity(intent);
                dismiss();
            }
        } else if (closeLayout == v) {
            dismiss();
        }
    }


    public void go_charge() {
        AgreementUtil.openRecharge(activity);
    }

    public void go_message() {
        AgreementUtil.openMessage(activity);
    }

    public void go_coupon() {
        AgreementUtil.openCoupon(activity);
    }

    public void go_gift() {
        AgreementUtil.openGift(activity);
    }

    public void go_finish() {
        // Kills the whole app process, not just the dialog.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void onBackPressed() {
        // Back is ignored only for the go_finish notice.
        if (!"zy://go_finish".equals(notice.getGotoUrl()))
            super.onBackPressed();
    }


}

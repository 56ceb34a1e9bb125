/*
 * A two-button confirmation dialog built from the dialog_confirm layout. The constructor hides the
 * title when it is empty and fills in default button labels. The message defaults to the agreement
 * prompt, in which the agreement name is a clickable span that opens the agreement. setMessage and
 * setContentLayout replace that default content. Button clicks go to the ConsentListener, or
 * dismiss the dialog when none is set, and touches outside do not close it.
 */
package com.zenvono.pay.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenvono.pay.inter.ConsentListener;
import com.zenvono.pay.utils.AgreementUtil;
import com.zenvono.pay.utils.ResourceUtil;

/**
 * 说明：通用确认框。标题为 null 时不显示标题；按钮文字为 null 时为“取消”/“确定”；
 * 未设置内容时显示请玩家阅读并同意用户协议的默认提示。
 * 按钮只通知 ConsentListener，是否关闭由监听者决定（未设置监听时直接关闭）。
 */
public class ConfirmDialog extends BaseDialog implements View.OnClickListener {

    private TextView titleText;
    private TextView messageText;
    private FrameLayout contentLayout;
    private Button negativeButton;
    private Button positiveButton;
    private ConsentListener consentListener;

    public ConfirmDialog(Context context, String title, String negativeText, String positiveText) {
        super(context);
        setContentView(ResourceUtil.getLayoutId(context, "dialog_confirm"));
        titleText = findViewById(ResourceUtil.getId(context, "tv_title"));
        messageText = findViewById(ResourceUtil.getId(context, "tv_message"));
        contentLayout = findViewById(ResourceUtil.getId(context, "fl_content"));
        negativeButton = findViewById(ResourceUtil.getId(context, "af_btn_cancel"));
        positiveButton = findViewById(ResourceUtil.getId(context, "af_btn_affirm"));
        // TextUtils.isEmpty hides the title for an empty string as well as for null.
        if (TextUtils.isEmpty(title)) {
            titleText.setVisibility(View.GONE);
        } else {
            titleText.setText(title);
        }
        // Only null gets the default label; an empty string gives a blank button.
        negativeButton.setText(negativeText == null ? getString("zv_cancel") : negativeText);
        positiveButton.setText(positiveText == null ? getString("zv_affirm") : positiveText);
        negativeButton.setOnClickListener(this);
        positiveButton.setOnClickListener(this);
        showConsentMessage();
        setCanceledOnTouchOutside(false);
    }

    /**
     * 默认内容：请阅读并同意《用户协议》，协议名可点击查看
     */
    private void showConsentMessage() {
        String agreement = getString("zv_consent_agreement");
        String text = String.format(getString("zv_consent_message"), agreement);
        SpannableString span = new SpannableString(text);
        // The span starts at the first place the agreement name appears in the formatted text, so
        // the zv_consent_message format must contain that name.
        int start = text.indexOf(agreement);
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Context context = getContext();
                // The owner activity is preferred. The dialog's context is used only when it is
                // itself an Activity, and with neither available the click does nothing.
                Activity activity = getOwnerActivity();
                if (activity == null && context instanceof Activity) {
                    activity = (Activity) context;
                }
                if (activity != null) {
                    AgreementUtil.openAgreement(activity);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#3792E3"));
                ds.setUnderlineText(false);
            }
        }, start, start + agreement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        messageText.setText(span);
        // LinkMovementMethod is what lets the ClickableSpan receive taps; without it the agreement
        // name would not respond.
        messageText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setMessage(CharSequence message) {
        // Clearing the movement method removes the link handling that only the default consent
        // text needed.
        messageText.setMovementMethod(null);
        messageText.setText(message);
    }

    public void setNegativeText(String text) {
        negativeButton.setText(text);
    }

    /**
     * 用自定义布局替换内容区
     */
    public void setContentLayout(View view) {
        // Any earlier custom view is removed first. The new view is detached from its old parent
        // because a view that already has a parent cannot be added again. It fills the width and
        // wraps its height.
        contentLayout.removeAllViews();
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        contentLayout.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setConsentListener(ConsentListener listener) {
        this.consentListener = listener;
    }

    @Override
    public void onClick(View v) {
        // When a listener is set, neither button dismisses the dialog; the listener has to call
        // dismiss itself.
        if (v == positiveButton) {
            if (consentListener != null) {
                consentListener.onConfirm();
            } else {
                dismiss();
            }
        } else if (v == negativeButton) {
            if (consentListener != null) {
                consentListener.onCancel();
            } else {
                dismiss();
            }
        }
    }
}

/*
 * Static helpers: regex input checks, phone and date formatting, text colouring, clipboard copy,
 * dialog sizing and reading the installed APK's zip comment.
 */
package com.zenvono.pay.utils;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Window;
import android.view.WindowManager;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipFile;

/**
 * 说明：通用工具
 */
public class CommonUtil {

    /**
     * 11 位数字，以 1 开头
     */
    public static boolean isPhoneNumber(String phone) {
        // The whole string must match. "13812345678" passes, while "+8613812345678" and
        // "1381234567" fail.
        return phone != null && phone.matches("1\\d{10}");
    }

    /**
     * 4 到 6 位数字
     */
    public static boolean isVerificationCode(String code) {
        // "1234" and "123456" pass; "123" and "1234567" fail.
        return code != null && code.matches("\\d{4,6}");
    }

    public static boolean isAllDigits(String text) {
        // Null or empty gives false. isDigitsOnly accepts any Unicode digit, not only ASCII 0-9.
        return !TextUtils.isEmpty(text) && TextUtils.isDigitsOnly(text);
    }

    public static String getCodeSentMessage() {
        return "验证码已发送，请注意查收";
    }

    /**
     * 将 [start, end) 的文字设为 color
     */
    public static CharSequence highlightText(String text, int color, int start, int end) {
        SpannableString span = new SpannableString(text);
        // start and end must lie within text, or setSpan throws. EXCLUSIVE_EXCLUSIVE keeps text
        // later inserted at either edge uncoloured.
        span.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /**
     * 13812345678 显示为 138****5678
     */
    public static String formatPhone(String phone) {
        // Null or shorter strings come back unchanged. Longer strings keep everything from index
        // 7, so a 12-character input shows its first 3 characters, "****" and its last 5.
        if (phone == null || phone.length() < 11) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    /**
     * 秒转为 yyyy-MM-dd
     */
    public static String formatDate(long seconds) {
        // Seconds times 1000 is computed in long, giving epoch milliseconds, and the result is
        // formatted in the device's default time zone. For example, 0 gives "1970-01-01" in a UTC
        // zone.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(seconds * 1000));
    }

    /**
     * 客服提示，保留原号码以便点击拨打
     */
    public static String formatServiceText(String serviceNumber) {
        return "支付遇到问题请联系客服：" + serviceNumber;
    }

    public static void copyText(String text, Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // "text" is only the clip's description label; the copied content is the text argument.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /**
     * 对话框宽度为屏幕宽度的 85%
     */
    public static void adjustDialogWindow(Context context, Dialog dialog) {
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        // Only the width is changed. For example, a screen 1080 px wide gives 918 px. This has no
        // effect when the dialog has no window yet, because of the early return.
        lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85f);
        window.setAttributes(lp);
    }

    /**
     * 读取安装包 zip 注释中的配置，没有时返回空字符串
     */
    public static String getApkComment(Context context) {
        // The package code path is the installed APK, which is opened as a zip and closed by
        // try-with-resources. A missing comment and any I/O failure both give "".
        try (ZipFile zip = new ZipFile(context.getPackageCodePath())) {
            String comment = zip.getComment();
            return comment == null ? "" : comment;
        } catch (IOException e) {
            return "";
        }
    }
}

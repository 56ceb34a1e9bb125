/*
 * Base for the SDK's dialogs. The constructor removes the title bar and makes the window
 * background transparent. Every shown, not yet dismissed instance is tracked in a static list
 * guarded by its own lock: show adds to it and dismiss removes from it. dismissAll snapshots and
 * clears the list, then dismisses each entry, newest first.
 */
package com.zenvono.pay.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.zenvono.pay.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 说明：SDK 对话框基类。无标题栏、透明窗口背景（由各自布局提供背景），
 * 并记录所有已显示且未关闭的对话框，切换账号时可一次全部关闭。
 */
public class BaseDialog extends Dialog {

    /**
     * 已显示、尚未 dismiss 的对话框
     */
    private static final List<BaseDialog> showingDialogs = new ArrayList<>();

    public BaseDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void show() {
        super.show();
        synchronized (showingDialogs) {
            // The contains check keeps a dialog that is shown twice from being listed twice.
            if (!showingDialogs.contains(this)) {
                showingDialogs.add(this);
            }
        }
    }

    @Override
    public void dismiss() {
        synchronized (showingDialogs) {
            showingDialogs.remove(this);
        }
        super.dismiss();
    }

    /**
     * 关闭所有正在显示的 SDK 对话框（切换账号时调用）
     */
    public static void dismissAll() {
        List<BaseDialog> dialogs;
        synchronized (showingDialogs) {
            // The list is copied and cleared under the lock, and the dismiss calls run outside it.
            // Each dismiss takes the lock again to remove itself from the now empty list, which
            // finds nothing to remove.
            dialogs = new ArrayList<>(showingDialogs);
            showingDialogs.clear();
        }
        // 从最上层开始关闭
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            BaseDialog dialog = dialogs.get(i);
            try {
                dialog.dismiss();
            } catch (Exception e) {
                // 所在页面已销毁时 dismiss 会抛异常，忽略即可
                e.printStackTrace();
            }
        }
    }

    /**
     * 按资源名取字符串
     */
    public String getString(String name) {
        return ResourceUtil.getString(getContext(), name);
    }
}

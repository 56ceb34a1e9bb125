/*
 * Quit confirmation dialog with two buttons handled by one click listener that compares the
 * clicked view by identity. Affirm dismisses the dialog, finishes the host activity, then kills
 * the app's own process. Cancel only dismisses.
 */
package com.zenvono.pay.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.zenvono.pay.utils.ResourceUtil;

/**
 * 说明：退出游戏确认。确定：结束页面并结束进程；取消：关闭对话框
 */
public class QuitDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Kept so the affirm branch can finish the activity that owns this dialog.
     */
    private Activity activity;
    private Button affirmButton;
    private Button cancelButton;

    public QuitDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        setContentView(ResourceUtil.getLayoutId(activity, "dialog_quit"));
        affirmButton = findViewById(ResourceUtil.getId(activity, "af_btn_affirm"));
        cancelButton = findViewById(ResourceUtil.getId(activity, "af_btn_cancel"));
        affirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == affirmButton) {
            dismiss();
            activity.finish();
            // finish() runs first so the activity has begun closing before the process is killed
            // by its own pid, which ends every component of the app at once.
            android.os.Process.killProcess(android.os.Process.myPid());
        } else if (v == cancelButton) {
            dismiss();
        }
    }
}

/*
 * New-version prompt that puts the version into a format string. Update opens downUrl with an
 * ACTION_VIEW intent, and if launching throws, a toast reports it. When force is true, the dialog
 * cannot be cancelled, has no cancel button and stays open even after update is tapped.
 */
package com.zenvono.pay.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenvono.pay.utils.ResourceUtil;
import com.zenvono.pay.utils.ToastUtils;

/**
 * 说明：新版本提示。“更新”用浏览器打开下载地址；强制更新时不可取消，也没有取消按钮
 */
public class UpdateDialog extends BaseDialog implements View.OnClickListener {

    private Activity activity;
    private String downUrl;
    /**
     * Read both when building the dialog and in onClick, where it decides whether tapping update
     * closes the dialog.
     */
    private boolean force;
    private Button updateButton;
    private Button cancelButton;

    public UpdateDialog(Activity activity, String downUrl, String version, boolean force) {
        super(activity);
        this.activity = activity;
        this.downUrl = downUrl;
        this.force = force;
        setContentView(ResourceUtil.getLayoutId(activity, "dialog_update"));
        TextView messageText = findViewById(ResourceUtil.getId(activity, "tv_message"));
        // The version string is substituted into the zv_update_message format; that resource's
        // placeholder has to accept a String.
        messageText.setText(String.format(getString("zv_update_message"), version));
        updateButton = findViewById(ResourceUtil.getId(activity, "af_btn_affirm"));
        cancelButton = findViewById(ResourceUtil.getId(activity, "af_btn_cancel"));
        updateButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        setCanceledOnTouchOutside(false);
        if (force) {
            setCancelable(false);
            cancelButton.setVisibility(View.GONE);
            findViewById(ResourceUtil.getId(activity, "v_btn_divider")).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == updateButton) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downUrl));
                // NEW_TASK lets the viewer for the link start in its own task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.showToast(activity, getString("zv_update_open_fail"));
            }
            // 强制更新时保持显示，玩家无法继续游戏
            if (!force) {
                dismiss();
            }
        } else if (v == cancelButton) {
            dismiss();
        }
    }
}

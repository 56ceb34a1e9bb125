/*
 * A Dialog with no title and a transparent window background, whose content is the view_loading
 * layout found by name. setMessage fills the layout's single line of text.
 */
package com.zenvono.pay.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zenvono.pay.utils.ResourceUtil;

/**
 * 说明：加载中对话框，一个加载圈与一行提示文字
 */
public class LoadingDialog extends Dialog {

    private TextView messageText;

    public LoadingDialog(Context context) {
        super(context);
        // Must come before setContentView; the platform throws if a window feature is requested
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        if (window != null) {
            // Clearing the window background leaves only what the layout draws.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setContentView(ResourceUtil.getLayoutId(context, "view_loading"));
        // Looked up once and reused by every setMessage call.
        messageText = findViewById(ResourceUtil.getId(context, "tv_loading_message"));
    }

    /**
     * 设置提示文字，为空时只显示加载圈
     */
    public void setMessage(String message) {
        messageText.setText(message);
        messageText.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }
}

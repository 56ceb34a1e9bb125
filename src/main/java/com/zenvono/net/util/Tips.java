/*
 * Shows a message as a long-duration Toast on the given context.
 */
package com.zenvono.net.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 说明：提示信息
 */
public class Tips {

    public static void show(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }
}

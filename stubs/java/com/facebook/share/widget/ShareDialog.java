// Stand-in for the Facebook Android SDK's ShareDialog: shares nothing; remembers the content and answers "cancel".
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {

    private static ShareLinkContent lastShown;

    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    /** Test hook: the content passed to the latest show() call, or null. */
    public static ShareLinkContent getLastShown() {
        return lastShown;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
        if (callbackManager instanceof CallbackManager.Factory.Holder) {
            ((CallbackManager.Factory.Holder) callbackManager).callbacks.add(callback);
        }
    }

    public void show(ShareLinkContent content) {
        lastShown = content;
        final FacebookCallback<Sharer.Result> target = callback;
        if (target == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onCancel();
            }
        });
    }
}

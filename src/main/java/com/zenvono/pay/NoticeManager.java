/*
 * Singleton that fetches notices for an activity and shows them one dialog at a time. showNotice
 * requests the list through the user API. On success, showFrom opens the dialog at an index, and
 * that dialog's dismiss listener opens the next one, so notices appear in list order and never
 * overlap.
 */
package com.zenvono.pay;

import android.app.Activity;
import android.content.DialogInterface;

import com.zenvono.net.SdkEntry;
import com.zenvono.pay.callback.ResponseHandler;
import com.zenvono.pay.dialog.NoticeDialog;
import com.zenvono.pay.entity.Notice;
import com.zenvono.pay.utils.LogUtil;

import org.json.JSONException;

import java.util.List;

/**
 * 说明：登录后拉取公告，逐条用 NoticeDialog 显示
 */
public class NoticeManager {

    private static final NoticeManager instance = new NoticeManager();

    public static NoticeManager getInstance() {
        return instance;
    }

    private NoticeManager() {
    }

    public void showNotice(final Activity activity) {
        SdkEntry.getUserApi().getNotices(activity, new ResponseHandler(activity) {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(int code, String data) {
                // Any code other than 1 is dropped silently; transport errors are logged in
                // onError.
                if (code != 1) {
                    return;
                }
                try {
                    showFrom(activity, Notice.parseList(data), 0);
                } catch (JSONException e) {
                    LogUtil.e("NoticeManager", "公告解析失败");
                }
            }

            @Override
            public void onError(int code, String error) {
                LogUtil.e("NoticeManager", "获取公告失败：" + error);
            }
        });
    }

    private void showFrom(final Activity activity, final List<Notice> notices, final int index) {
        // Stops after the last notice, or earlier if the activity is finishing. With three notices
        // it shows indices 0, 1 and 2 and then returns at index 3.
        if (index >= notices.size() || activity.isFinishing()) {
            return;
        }
        NoticeDialog dialog = new NoticeDialog(activity, notices.get(index));
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                showFrom(activity, notices, index + 1);
            }
        });
        dialog.show();
    }
}

/*
 * Shows the messages list by giving the list base class the message request, row layout and empty
 * text, and fills each row from one JSON object.
 */
package com.zenvono.pay.activity;

import android.view.View;
import android.widget.TextView;

import com.zenvono.net.SdkEntry;
import com.zenvono.pay.callback.ResponseHandler;
import com.zenvono.pay.utils.CommonUtil;

import org.json.JSONObject;

/**
 * 我的消息：列出服务器上的消息（标题、内容、时间），未读的标题前有红点。
 */
public class MessageActivity extends ServerListActivity {

    @Override
    public String getAnfanTitle() {
        return getString("zs_message_title");
    }

    @Override
    protected String getEmptyText() {
        return getString("zs_message_empty");
    }

    @Override
    protected String getItemLayout() {
        return "item_message";
    }

    @Override
    protected void request(ResponseHandler handler) {
        SdkEntry.getUserApi().getMessages(this, handler);
    }

    @Override
    protected void bindItem(View view, JSONObject item) {
        // optLong gives 0 when the time is missing or not a number, and the time > 0 test then
        // leaves the time label blank.
        long time = item.optLong("time");
        ((TextView) findViewByName(view, "tv_title")).setText(item.optString("title"));
        ((TextView) findViewByName(view, "tv_content")).setText(item.optString("content"));
        ((TextView) findViewByName(view, "tv_time")).setText(time > 0 ? CommonUtil.formatDate(time) : "");
        // optBoolean gives false when the read flag is missing, so such messages show the unread
        // dot.
        findViewByName(view, "iv_unread").setVisibility(item.optBoolean("read") ? View.GONE : View.VISIBLE);
    }
}

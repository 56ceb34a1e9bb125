package com.zenvono.pay.entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 说明：公告，gotoUrl 为按钮跳转地址（zy://方法名 或 http 链接）
 */
public class Notice {

    private String title;
    private String content;
    private String buttonText;
    private String gotoUrl;

    public static List<Notice> parseList(String json) throws JSONException {
        // Text that is not a JSON array, or an element that is not an object, throws JSONException
        // to the caller.
        JSONArray array = new JSONArray(json);
        List<Notice> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            Notice notice = new Notice();
            // optString turns missing keys into empty strings, so a notice without goto_url still
            // parses, with an empty target.
            notice.title = obj.optString("title");
            notice.content = obj.optString("content");
            notice.buttonText = obj.optString("button_text");
            notice.gotoUrl = obj.optString("goto_url");
            list.add(notice);
        }
        return list;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getGotoUrl() {
        return gotoUrl;
    }
}

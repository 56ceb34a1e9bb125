/*
 * Shows the gifts list by giving the list base class the gift request, row layout and empty text.
 * bindItem fills one row from one JSON object. Every copy button stores its row's code in its tag,
 * so a single click handler serves all rows.
 */
package com.zenvono.pay.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zenvono.net.SdkEntry;
import com.zenvono.pay.callback.ResponseHandler;
import com.zenvono.pay.utils.CommonUtil;
import com.zenvono.pay.utils.ResourceUtil;

import org.json.JSONObject;

/**
 * 游戏礼包：列出领到的礼包（名称、内容、礼包码），点"复制"把礼包码复制到剪贴板。
 */
public class GameGiftBagActivity extends ServerListActivity {

    @Override
    public String getAnfanTitle() {
        return getString("zs_gift_title");
    }

    @Override
    protected String getEmptyText() {
        return getString("zs_gift_empty");
    }

    @Override
    protected String getItemLayout() {
        return "item_gift";
    }

    @Override
    protected void request(ResponseHandler handler) {
        SdkEntry.getUserApi().getGifts(this, handler);
    }

    @Override
    protected void bindItem(View view, JSONObject item) {
        // optString gives an empty string when the key is missing, so a gift without a code shows
        // an empty code label and a disabled copy button.
        String code = item.optString("code");
        ((TextView) findViewByName(view, "tv_gift_name")).setText(item.optString("name"));
        ((TextView) findViewByName(view, "tv_gift_content")).setText(item.optString("content"));
        ((TextView) findViewByName(view, "tv_gift_code")).setText(String.format(getString("zs_gift_code"), code));
        View copyButton = findViewByName(view, "btn_copy");
        copyButton.setTag(code);
        // A copy button with no code cannot be pressed.
        copyButton.setEnabled(!TextUtils.isEmpty(code));
        copyButton.setOnClickListener(this);
    }

    @Override
    protected void onMyClick(View v) {
        // 列表项里的"复制"按钮，tag 是礼包码
        if (v.getId() == ResourceUtil.getId(this, "btn_copy")) {
            String code = (String) v.getTag();
            // Checks again for an empty tag, so nothing is copied and no toast appears when there
            // is no code.
            if (!TextUtils.isEmpty(code)) {
                CommonUtil.copyText(code, this);
                showShortToast(getString("zs_gift_copied"));
            }
        }
    }
}

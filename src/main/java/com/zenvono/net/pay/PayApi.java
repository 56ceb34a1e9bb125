/*
 * Singleton that requests the user's card list page by page through RequestHelper.
 */
package com.zenvono.net.pay;

import android.content.Context;

import com.zenvono.net.BaseApi;
import com.zenvono.net.callback.ApiCallback;
import com.zenvono.net.callback.RequestHelper;

/**
 * 说明：支付接口
 */
public final class PayApi extends BaseApi {

    private static final PayApi INSTANCE = new PayApi();

    public static PayApi getInstance() {
        return INSTANCE;
    }

    private PayApi() {
    }

    /**
     * 我的卡券，page 从 1 开始
     */
    public void getCards(Context context, int page, int pageSize, ApiCallback<String> callback) {
        // Paging numbers go out as decimal strings, e.g. page 2 with size 20 sends page=2 and
        // page_size=20.
        RequestHelper.send(context, "api/user/cards",
                params("page", String.valueOf(page), "page_size", String.valueOf(pageSize)), callback);
    }
}

/*
 * One card or voucher entry read from the card API's JSON array. parseList builds one instance per
 * array element and fills every field leniently, and the getters expose them read-only.
 * Serializable, so lists of cards can be put into an Intent or Bundle.
 */
package com.zenvono.pay.entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 说明：卡券。type 1 为游戏代金券，type 2 为赠送游戏的礼券；时间为秒
 */
public class CardInfo implements Serializable {

    private String name;
    private int type;
    private double amount;
    private String gameName;
    private String giftGameName;
    private String rule;
    /**
     * Both times are in seconds, the unit CommonUtil.formatDate expects.
     */
    private long startTime;
    private long endTime;
    private boolean permanent;
    private String useMethod;

    /**
     * json 为卡券接口返回的 data（数组）
     */
    public static List<CardInfo> parseList(int result, String json) throws JSONException {
        // Text that is not a JSON array throws JSONException to the caller, and so does an element
        // that is not an object. An empty array yields an empty list.
        JSONArray array = new JSONArray(json);
        List<CardInfo> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            CardInfo card = new CardInfo();
            // The opt getters mean a missing key gives an empty string, 0 or false instead of
            // failing, so a partial entry still parses.
            card.name = obj.optString("name");
            card.type = obj.optInt("type");
            // The explicit 0 default matters because optDouble without one returns NaN for a
            // missing amount.
            card.amount = obj.optDouble("amount", 0);
            card.gameName = obj.optString("game_name");
            card.giftGameName = obj.optString("gift_game_name");
            card.rule = obj.optString("rule");
            card.startTime = obj.optLong("start_time");
            card.endTime = obj.optLong("end_time");
            card.permanent = obj.optBoolean("permanent");
            card.useMethod = obj.optString("use_method");
            list.add(card);
        }
        return list;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public double getAmount() {
        return amount;
    }

    public String getGameName() {
        return gameName;
    }

    public String getGiftGameName() {
        return giftGameName;
    }

    public String getRule() {
        return rule;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public boolean isPermanent() {
        return permanent;
    }

    public String getUseMethod() {
        return useMethod;
    }

    @Override
    public String toString() {
        return "CardInfo{name=" + name + ", type=" + type + ", amount=" + amount + "}";
    }
}

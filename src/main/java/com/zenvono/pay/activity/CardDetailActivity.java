/*
 * Shows one card received in the intent as a Serializable extra: its validity period, the game it
 * applies to, the usage rule, name, rounded amount and method of use. The views are bound in
 * onCreateView and filled in initData, which BaseActivity calls afterwards, so the fields are
 * already set.
 */
package com.zenvono.pay.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvono.pay.ZenvoNoPaySdk;
import com.zenvono.pay.entity.CardInfo;
import com.zenvono.pay.utils.CommonUtil;
import com.zenvono.pay.utils.LogUtil;

import java.util.Locale;

public class CardDetailActivity extends BaseActivity {
    //状态
    private ImageView stateIcon;
    //面额
    private TextView sumText;
    //使用游戏
    private TextView gameText;
    //使用说明
    private TextView ruleText;
    private TextView nameText;
    //使用时间
    private TextView timeText;
    //使用方法
    private TextView methodText;
    private CardInfo card;

    @Override
    public View onCreateView() {
        View view = inflateViewByXML("activity_card_detail");
        stateIcon = (ImageView) findViewByName(view, "iv_state");
        sumText = (TextView) findViewByName(view, "af_card_sum");
        gameText = (TextView) findViewByName(view, "af_card_game");
        ruleText = (TextView) findViewByName(view, "af_card_rule");
        nameText = (TextView) findViewByName(view, "af_card_name");
        timeText = (TextView) findViewByName(view, "af_card_time");
        methodText = (TextView) findViewByName(view, "af_card_method");
        return view;
    }

    @Override
    public String getAnfanTitle() {
        return ZenvoNoPaySdk.getLocalizedString("af_card_content1");
    }

    @Override
    protected void initData() {
        card = (CardInfo) getIntent().getSerializableExtra("CardDetailActivity");
        LogUtil.e("CardDetailActivity", "卡券详情:" + card);
        if (card != null) {
            //时间
            if (card.isPermanent() || card.getStartTime() == 0 || card.getEndTime() == 0) {
                // Used when the card is permanent or when either timestamp is 0; only a card with
                // both times set gets a formatted date range.
                timeText.setText(ZenvoNoPaySdk.getLocalizedString("af_date_used2"));
            } else {
                // Locale.ENGLISH keeps the formatting of the two dates independent of the device
                // locale.
                timeText.setText(String.format(Locale.ENGLISH, ZenvoNoPaySdk.getLocalizedString("af_date_used"), CommonUtil.formatDate(card.getStartTime()), CommonUtil.formatDate(card.getEndTime())));

            }
            // Type 1 names the card's game and shows the state icon. Type 2 names the gift game
            // and shows the rule text. Any other type leaves these three views as laid out.
            if (card.getType() == 1) {
                gameText.setText(ZenvoNoPaySdk.getLocalizedString("af_gift_game") + card.getGameName());
                ruleText.setVisibility(View.GONE);
                stateIcon.setVisibility(View.VISIBLE);
            } else if (card.getType() == 2) {
                gameText.setText(ZenvoNoPaySdk.getLocalizedString("af_gift_game") + card.getGiftGameName());
                ruleText.setVisibility(View.VISIBLE);
                stateIcon.setVisibility(View.GONE);
                ruleText.setText(card.getRule());
            }


            // The amount below passes through Math.round, so 49.5 is shown as ¥50.
            nameText.setText(card.getName());
            //面额
            sumText.setText("¥" + Math.round(card.getAmount()));
            //使用方法
            methodText.setText(card.getUseMethod());
        }
    }

}

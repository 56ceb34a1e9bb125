/*
 * Counts a button down for 60 seconds. start disables the button and runs a CountDownTimer whose
 * ticks write the remaining seconds as the label. onFinish is called by the timer at zero or
 * directly by callers; it cancels any timer and restores the text and enabled state captured at
 * construction.
 */
package com.zenvono.pay.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 说明：获取验证码按钮的 60 秒倒计时
 */
public class CountDownHelper {

    private static final long TOTAL = 60 * 1000L;

    private final Button button;
    private final CharSequence originalText;
    private CountDownTimer timer;

    public CountDownHelper(Context context, Button button) {
        this.button = button;
        this.originalText = button.getText();
    }

    public void start() {
        // Cancelling first keeps a second start from leaving two timers writing the same label.
        if (timer != null) {
            timer.cancel();
        }
        button.setEnabled(false);
        timer = new CountDownTimer(TOTAL, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up, so 59,001 ms left shows 60s and 1 ms left shows 1s rather than 0s.
                button.setText((millisUntilFinished + 999) / 1000 + "s");
            }

            @Override
            public void onFinish() {
                CountDownHelper.this.onFinish();
            }
        };
        timer.start();
    }

    /**
     * 结束倒计时，恢复按钮
     */
    public void onFinish() {
        if (timer != null) {
            timer.cancel();
            // Clearing the reference lets a later start or onFinish skip the cancel.
            timer = null;
        }
        button.setText(originalText);
        button.setEnabled(true);
    }
}

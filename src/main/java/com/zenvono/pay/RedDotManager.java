/*
 * Singleton that runs a periodic heartbeat on a main-thread Handler and keeps a floating ball view
 * in the current activity; the unread and pending flags link the two. Each successful heartbeat
 * response updates the flags and calls refreshRedDot, which shows or hides the dot view kept from
 * the last showFloatingBall. The ball and dot references are shared state: showFloatingBall sets
 * them, removeBall clears them, and release stops the heartbeat and removes the ball.
 */
package com.zenvono.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zenvono.net.SdkEntry;
import com.zenvono.net.callback.ApiCallback;
import com.zenvono.pay.activity.UCenterActivity;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.utils.DensityUtil;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.ResourceUtil;

import org.json.JSONObject;

/**
 * 说明：悬浮球与红点。
 * init() 开始心跳（立即一次，之后每 60 秒），读取未读消息/礼包数；有未读时悬浮球显示红点。
 * 玩家进入个人中心后 clearPending() 隐藏红点，下次心跳仍有未读时再次显示。
 */
public class RedDotManager {

    private static final String TAG = "RedDotManager";
    /**
     * In seconds; it is both the interval reported to the server and, times 1000, the Handler
     * delay.
     */
    private static final int HEARTBEAT_INTERVAL = 60;

    private static final RedDotManager instance = new RedDotManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean running;
    /**
     * Counts heartbeats sent since the last init, starting at 1 for the first request.
     */
    private int heartbeatNum;
    private boolean unreadMessage;
    private boolean unreadGift;
    /**
     * 有未读且玩家还没进过个人中心
     */
    private boolean pending;
    private View ballView;
    private View redDotView;

    private final Runnable heartbeatRunnable = new Runnable() {
        @Override
        public void run() {
            // Once release() clears running, a run that still executes neither sends nor
            // reschedules, which ends the loop.
            if (!running) {
                return;
            }
            sendHeartbeat();
            // Rescheduled after sendHeartbeat whether or not that call skipped the request, so the
            // loop continues while no user is logged in.
            handler.postDelayed(this, HEARTBEAT_INTERVAL * 1000L);
        }
    };

    private RedDotManager() {
    }

    public static RedDotManager getInstance() {
        return instance;
    }

    /**
     * 开始心跳，已在运行时重新开始
     */
    public void init() {
        // Removing the queued run first keeps a repeated init() from starting a second loop.
        handler.removeCallbacks(heartbeatRunnable);
        running = true;
        heartbeatNum = 0;
        handler.post(heartbeatRunnable);
    }

    private void sendHeartbeat() {
        UserInfo user = ZenvoNoPaySdk.getInstance().getUser();
        Activity activity = ZenvoNoPaySdk.getInstance().getCurrentActivity();
        // Skipped calls do not advance heartbeatNum.
        if (user == null || activity == null || TextUtils.isEmpty(user.getToken())) {
            return;
        }
        heartbeatNum++;
        SdkEntry.getAccountApi().heartbeat(activity, HEARTBEAT_INTERVAL, heartbeatNum, new String[]{user.getToken()},
                new ApiCallback<String>() {
                    @Override
                    public void onResponse(String result) {
                        try {
                            JSONObject json = new JSONObject(result);
                            // A missing code or data field throws JSONException, which is caught
                            // below and only logged; the flags keep their earlier values.
                            if (json.getInt("code") == 1) {
                                JSONObject data = json.getJSONObject("data");
                                unreadMessage = data.optInt("unread_message") > 0;
                                unreadGift = data.optInt("unread_gift") > 0;
                                pending = unreadMessage || unreadGift;
                                refreshRedDot();
                            }
                        } catch (Exception e) {
                            LogUtil.e(TAG, "心跳数据解析失败：" + e.getMessage());
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        LogUtil.e(TAG, "心跳失败：" + code + " " + msg);
                    }
                });
    }

    public boolean hasUnreadMessage() {
        return unreadMessage;
    }

    public boolean hasUnreadGift() {
        return unreadGift;
    }

    /**
     * 玩家已看过个人中心，隐藏悬浮球红点
     */
    public void clearPending() {
        pending = false;
        refreshRedDot();
    }

    private void refreshRedDot() {
        if (redDotView != null) {
            // Visible only while pending and at least one unread flag are both true; otherwise the
            // dot is GONE and takes no space.
            redDotView.setVisibility(pending && (unreadMessage || unreadGift) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 在页面内容左侧加上悬浮球，点击打开个人中心
     */
    public void showFloatingBall(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        FrameLayout content = activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        // The ball is already in this activity's content view, so nothing is rebuilt.
        if (ballView != null && ballView.getParent() == content) {
            ZenvoNoPaySdk.floatingBallShown = true;
            return;
        }
        // Detaches a ball still attached to a previous activity before building a new one.
        removeBall();
        // The 48 dp ball and 10 dp dot are converted to pixels for this screen's density.
        int size = DensityUtil.dip2px(activity, 48);
        int dotSize = DensityUtil.dip2px(activity, 10);
        FrameLayout ball = new FrameLayout(activity);
        ImageView ballImage = new ImageView(activity);
        ballImage.setImageResource(ResourceUtil.getDrawableId(activity, "zv_float_ball"));
        ballImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ball.addView(ballImage, new FrameLayout.LayoutParams(size, size));
        View dot = new View(activity);
        dot.setBackgroundResource(ResourceUtil.getDrawableId(activity, "af_red_dot"));
        ball.addView(dot, new FrameLayout.LayoutParams(dotSize, dotSize, Gravity.TOP | Gravity.RIGHT));
        ball.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view was created with the activity passed in, so its context is that
                // activity.
                Activity from = (Activity) v.getContext();
                from.startActivity(new Intent(from, UCenterActivity.class));
            }
        });
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL);
        content.addView(ball, lp);
        ballView = ball;
        redDotView = dot;
        // Applies the current unread state at once instead of waiting for the next heartbeat.
        refreshRedDot();
        ZenvoNoPaySdk.floatingBallShown = true;
    }

    /**
     * 移除悬浮球；未显示或 activity 为 null 时也可调用
     */
    public void hideFloatingBall(Activity activity) {
        removeBall();
        ZenvoNoPaySdk.floatingBallShown = false;
    }

    private void removeBall() {
        if (ballView != null && ballView.getParent() instanceof ViewGroup) {
            ((ViewGroup) ballView.getParent()).removeView(ballView);
        }
        ballView = null;
        redDotView = null;
    }

    /**
     * 停止心跳并移除悬浮球
     */
    public void release() {
        running = false;
        handler.removeCallbacks(heartbeatRunnable);
        hideFloatingBall(null);
    }
}

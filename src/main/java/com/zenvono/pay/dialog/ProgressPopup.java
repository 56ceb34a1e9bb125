/*
 * A PopupWindow over the activity that shows either a centered spinner or a slider check.
 * show(anchor, ...) resets the slider, and once the popup is up it runs onShown and, in auto mode,
 * posts stepRunnable. stepRunnable advances the bar on the main looper until it reaches max. In
 * manual mode, releasing the thumb at the end counts as done, and releasing it anywhere else snaps
 * it back to 0. Both paths end in onProgressFinish, which acts once per show: it sets the done
 * text, dismisses if requested and calls the finish listener. dismiss and both show methods cancel
 * any pending step.
 */
package com.zenvono.pay.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenvono.pay.utils.ResourceUtil;

/**
 * 说明：页面上方的浮层。
 * show()：居中的加载圈；
 * show(anchor, ...)：“滑块验证”进度条，自动模式下约 1.5 秒从 0 走到 100，
 * 否则由玩家拖到最右端；完成后（按需关闭浮层）回调 ProgressFinishListener。
 */
public class ProgressPopup extends PopupWindow {

    /**
     * 每步前进 2，间隔 30 毫秒，共 50 步约 1.5 秒
     */
    private static final int STEP = 2;
    private static final long STEP_DELAY = 30;

    private final Activity activity;
    private final View loadingView;
    private final View verifyLayout;
    private final TextView verifyText;
    private final SeekBar seekBar;
    /**
     * Bound to the main looper, so each step touches the SeekBar on the UI thread whichever thread
     * made the call.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ProgressFinishListener finishListener;
    private boolean autoProgress;
    private boolean dismissOnFinish;
    private boolean finished;

    private final Runnable stepRunnable = new Runnable() {
        @Override
        public void run() {
            // Math.min clamps the last step: with max 100 and progress 99, the bar stops at 100
            // rather than 101.
            int progress = Math.min(seekBar.getMax(), seekBar.getProgress() + STEP);
            seekBar.setProgress(progress);
            if (progress >= seekBar.getMax()) {
                onProgressFinish();
            } else {
                // Each run reposts itself until the bar is full, so at most one step is pending at
                // a time; removeCallbacks in show and dismiss breaks the chain.
                handler.postDelayed(this, STEP_DELAY);
            }
        }
    };

    public ProgressPopup(Activity activity) {
        super(activity);
        this.activity = activity;
        View root = ResourceUtil.inflateLayout(activity, "popup_progress");
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFocusable(false);
        setOutsideTouchable(false);
        loadingView = root.findViewById(ResourceUtil.getId(activity, "pb_loading"));
        verifyLayout = root.findViewById(ResourceUtil.getId(activity, "ll_verify"));
        verifyText = root.findViewById(ResourceUtil.getId(activity, "tv_verify"));
        seekBar = root.findViewById(ResourceUtil.getId(activity, "sb_verify"));
        // 自动模式下进度条不接受拖动
        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the touch, which blocks dragging in auto mode or after
                // finishing; in manual mode, false lets the SeekBar handle the drag.
                return autoProgress || finished;
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // 手动模式：拖到最右端才算验证通过，否则回到起点
                if (bar.getProgress() >= bar.getMax()) {
                    onProgressFinish();
                } else {
                    bar.setProgress(0);
                }
            }
        });
    }

    /**
     * 在页面中央显示加载圈
     */
    public void show() {
        handler.removeCallbacks(stepRunnable);
        loadingView.setVisibility(View.VISIBLE);
        verifyLayout.setVisibility(View.GONE);
        // The spinner path passes no after-shown action and leaves finished and autoProgress as
        // they were.
        showOver(activity.getWindow().getDecorView(), null);
    }

    /**
     * 显示滑块验证进度条
     *
     * @param anchor          显示在其中央，为 null 时用页面的 DecorView
     * @param onShown         浮层显示后执行
     * @param autoProgress    是否自动走完进度
     * @param dismissOnFinish 走完后是否关闭浮层
     */
    public void show(View anchor, final Runnable onShown, boolean autoProgress, boolean dismissOnFinish) {
        handler.removeCallbacks(stepRunnable);
        this.autoProgress = autoProgress;
        this.dismissOnFinish = dismissOnFinish;
        // Resetting finished lets onProgressFinish act again for this new run.
        this.finished = false;
        loadingView.setVisibility(View.GONE);
        verifyLayout.setVisibility(View.VISIBLE);
        verifyText.setText(ResourceUtil.getString(activity, autoProgress ? "zv_verifying" : "zv_verify_drag"));
        seekBar.setProgress(0);
        View parent = anchor != null ? anchor : activity.getWindow().getDecorView();
        showOver(parent, new Runnable() {
            @Override
            public void run() {
                if (onShown != null) {
                    onShown.run();
                }
                // The field is read when this runs, not the parameter, so a later show call made
                // before this runs decides whether stepping starts.
                if (ProgressPopup.this.autoProgress) {
                    handler.postDelayed(stepRunnable, STEP_DELAY);
                }
            }
        });
    }

    private void showOver(final View parent, final Runnable afterShown) {
        if (activity.isFinishing()) {
            return;
        }
        // A view that is not attached has no window token and cannot host the popup. The retry is
        // posted to the view's queue once, and nothing is shown if the token is still missing
        // then.
        if (parent.getWindowToken() == null) {
            // 页面还未附加到窗口，等附加后再显示
            parent.post(new Runnable() {
                @Override
                public void run() {
                    if (parent.getWindowToken() != null) {
                        showOver(parent, afterShown);
                    }
                }
            });
            return;
        }
        // An already showing popup is not shown again, but afterShown still runs, so switching
        // from the spinner to the slider restarts the slider in place.
        if (!isShowing()) {
            showAtLocation(parent, Gravity.CENTER, 0, 0);
        }
        if (afterShown != null) {
            afterShown.run();
        }
    }

    private void onProgressFinish() {
        // Keeps a completion reported by both the auto steps and a manual release from running the
        // finish steps twice.
        if (finished) {
            return;
        }
        finished = true;
        verifyText.setText(ResourceUtil.getString(activity, "zv_verify_done"));
        // With dismissOnFinish set, the popup is already closed when the listener is called.
        if (dismissOnFinish && isShowing()) {
            dismiss();
        }
        if (finishListener != null) {
            finishListener.onFinish();
        }
    }

    @Override
    public void dismiss() {
        handler.removeCallbacks(stepRunnable);
        try {
            super.dismiss();
        } catch (Exception e) {
            // 页面已销毁时忽略
            e.printStackTrace();
        }
    }

    public void setFinishListener(ProgressFinishListener listener) {
        this.finishListener = listener;
    }

    public interface ProgressFinishListener {
        void onFinish();
    }
}

/*
 * Mirrors the Activity lifecycle steps, including onSaveInstanceState, so implementers can receive
 * each event forwarded from the game's activity.
 */
package com.zenvono.pay.inter;

import android.os.Bundle;

/**
 * 说明：游戏 Activity 的生命周期回调
 */
public interface LifecycleCallback {

    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onSaveInstanceState(Bundle outState);

    void onDestroy();
}

package com.zenvono.net.callback;

/**
 * 说明：请求回调。RequestHelper 在请求前调用 onStart，之后调用 onSuccess 或 onFailure。
 * 未重写时，onSuccess 交给 onResponse，onFailure 交给 onError。
 */
public interface ApiCallback<T> {

    default void onStart() {
    }

    default void onSuccess(T data) {
        onResponse(data);
    }

    default void onFailure(int code, String msg) {
        onError(code, msg);
    }

    default void onResponse(T data) {
    }

    void onError(int code, String msg);
}

// Stand-in for the Facebook Android SDK's FacebookCallback: the result listener of login and share.
package com.facebook;

public interface FacebookCallback<T> {

    void onSuccess(T result);

    void onCancel();

    void onError(FacebookException error);
}

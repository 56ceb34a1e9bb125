// Stand-in for the Facebook Android SDK's LoginManager: no network; answers "cancel" unless a test sets a user id.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

/**
 * Unlike the Facebook SDK, no login screen opens and no token is kept; callers get only what
 * logInWithReadPermissions posts.
 */
public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();
    private static String testUserId;

    private FacebookCallback<LoginResult> callback;
    private DefaultAudience defaultAudience = DefaultAudience.FRIENDS;
    private LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** Test hook: the next logins succeed with this user id; null makes them cancel again. */
    public static void setTestUserId(String userId) {
        testUserId = userId;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
        if (callbackManager instanceof CallbackManager.Factory.Holder) {
            ((CallbackManager.Factory.Holder) callbackManager).callbacks.add(callback);
        }
    }

    public DefaultAudience getDefaultAudience() {
        return defaultAudience;
    }

    public void setDefaultAudience(DefaultAudience defaultAudience) {
        this.defaultAudience = defaultAudience;
    }

    public LoginBehavior getLoginBehavior() {
        return loginBehavior;
    }

    public void setLoginBehavior(LoginBehavior loginBehavior) {
        this.loginBehavior = loginBehavior;
    }

    /**
     * The activity and permissions are ignored. The callback and user id are read when the call is
     * made. The result is posted to the main looper, so it arrives only once a test runs that
     * looper.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final FacebookCallback<LoginResult> target = callback;
        final String userId = testUserId;
        if (target == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (userId == null) {
                    target.onCancel();
                } else {
                    target.onSuccess(new LoginResult(new AccessToken(userId)));
                }
            }
        });
    }
}

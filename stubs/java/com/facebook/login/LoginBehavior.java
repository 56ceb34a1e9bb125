// Stand-in for the Facebook Android SDK's LoginBehavior: how the login screen is opened (unused by the stand-in).
package com.facebook.login;

public enum LoginBehavior {
    NATIVE_WITH_FALLBACK, NATIVE_ONLY, WEB_ONLY
}

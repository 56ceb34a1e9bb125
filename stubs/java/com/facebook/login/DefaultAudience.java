// Stand-in for the Facebook Android SDK's DefaultAudience: who can see posts made through the app.
package com.facebook.login;

public enum DefaultAudience {
    NONE, ONLY_ME, FRIENDS, EVERYONE
}

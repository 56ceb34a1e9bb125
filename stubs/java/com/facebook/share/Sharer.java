// Stand-in for the Facebook Android SDK's Sharer: only the share result type.
package com.facebook.share;

public interface Sharer {

    class Result {
    }
}

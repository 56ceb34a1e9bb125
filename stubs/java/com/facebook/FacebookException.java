// Stand-in for the Facebook Android SDK's FacebookException: a plain unchecked exception.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException() {
    }

    public FacebookException(String message) {
        super(message);
    }
}

// Stand-in for the Google Play billing wrapper's BillingResult: a response code and message.
package com.zenvono.pay.google.billing;

public class BillingResult {

    private final int responseCode;
    private final String message;

    public BillingResult(int responseCode, String message) {
        this.responseCode = responseCode;
        this.message = message;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return responseCode == 0;
    }

    @Override
    public String toString() {
        return "BillingResult{" + responseCode + ", " + message + "}";
    }
}

/*
 * Builds a request URL by appending the relative path, such as api/app/init, to the configured
 * debug_url base in debug mode or to a fixed HTTPS base otherwise, with no separator added.
 */
package com.zenvono.net.callback;

import com.zenvono.net.util.ConfigReader;
import com.zenvono.pay.ZenvoNoSDK;

public class UrlBuilder {

    public static String buildUrl(String uri) {
        String result = "";
        if (ZenvoNoSDK.isDebugMode()) {
            result = ConfigReader.get("debug_url")+uri;
        } else {
            result = "https://sdkapi.sdk-service.example/"+uri;
        }
        return result;
    }
}

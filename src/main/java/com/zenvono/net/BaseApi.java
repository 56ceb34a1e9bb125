/*
 * Gives the API classes one helper that turns alternating key and value arguments into a parameter
 * map.
 */
package com.zenvono.net;

import java.util.HashMap;
import java.util.Map;

/**
 * 说明：接口基类
 */
public abstract class BaseApi {

    /**
     * 按 key, value, key, value... 的顺序组成请求参数
     */
    protected static Map<String, String> params(String... keyValues) {
        Map<String, String> params = new HashMap<>();
        // A trailing key without a value is dropped: ("a","1","b") gives {a=1}. A repeated key
        // keeps its last value.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        return params;
    }
}

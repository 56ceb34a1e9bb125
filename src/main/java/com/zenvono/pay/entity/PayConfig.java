/*
 * Holds an app id and key pair, set through either the two-argument constructor or the setters.
 */
package com.zenvono.pay.entity;

/**
 * 说明：应用配置（产品 id 与密钥）
 */
public class PayConfig {

    private String appId;
    private String appKey;

    public PayConfig() {
    }

    public PayConfig(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }
}

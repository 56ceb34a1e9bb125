/*
 * Immutable description of one payment option: its name, the API it submits to and a numeric pay
 * type, all fixed at construction.
 */
package com.zenvono.pay.entity;

/**
 * 说明：支付方式，type 为方式名，api 为提交接口，payType 为支付类型
 */
public class PayMethod {

    private final String type;
    private final String api;
    private final int payType;

    public PayMethod(String type, String api, int payType) {
        this.type = type;
        this.api = api;
        this.payType = payType;
    }

    public String getType() {
        return type;
    }

    public String getApi() {
        return api;
    }

    public int getPayType() {
        return payType;
    }
}

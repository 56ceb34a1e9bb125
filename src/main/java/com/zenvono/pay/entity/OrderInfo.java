/*
 * Mutable order description that crosses component boundaries as a Parcelable. writeToParcel and
 * the Parcel constructor handle the same six strings in the same fixed order, and CREATOR rebuilds
 * instances from that stream. The game's order number and the server-generated one travel side by
 * side.
 */
package com.zenvono.pay.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 说明：游戏下单信息。orderId 为游戏订单号，generateOrderId 为 SDK 服务器生成的订单号
 */
public class OrderInfo implements Parcelable {

    private String orderId;
    private String goodsName;
    private String goodsDesc;
    private String productId;
    /**
     * Kept as the caller's string and never parsed here, so no rounding or format check happens in
     * this class.
     */
    private String payAmount;
    private String generateOrderId;

    public OrderInfo() {
    }

    /**
     * Reads must follow writeToParcel's order exactly. Adding a field means adding it at the same
     * position in both methods, or the values shift into the wrong fields.
     */
    protected OrderInfo(Parcel in) {
        orderId = in.readString();
        goodsName = in.readString();
        goodsDesc = in.readString();
        productId = in.readString();
        payAmount = in.readString();
        generateOrderId = in.readString();
    }

    /**
     * Android requires this public static field to recreate instances from a Parcel. newArray
     * supports typed arrays of orders.
     */
    public static final Creator<OrderInfo> CREATOR = new Creator<OrderInfo>() {
        @Override
        public OrderInfo createFromParcel(Parcel in) {
            return new OrderInfo(in);
        }

        @Override
        public OrderInfo[] newArray(int size) {
            return new OrderInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is the contract read back by the Parcel constructor.
        dest.writeString(orderId);
        dest.writeString(goodsName);
        dest.writeString(goodsDesc);
        dest.writeString(productId);
        dest.writeString(payAmount);
        dest.writeString(generateOrderId);
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getGoodsDesc() {
        return goodsDesc;
    }

    public void setGoodsDesc(String goodsDesc) {
        this.goodsDesc = goodsDesc;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(String payAmount) {
        this.payAmount = payAmount;
    }

    public String getGenerateOrderId() {
        return generateOrderId;
    }

    public void setGenerateOrderId(String generateOrderId) {
        this.generateOrderId = generateOrderId;
    }

    @Override
    public String toString() {
        // Leaves out goodsDesc and productId.
        return "OrderInfo{orderId=" + orderId + ", goodsName=" + goodsName + ", payAmount=" + payAmount
                + ", generateOrderId=" + generateOrderId + "}";
    }
}

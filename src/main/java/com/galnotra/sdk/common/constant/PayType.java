package com.galnotra.sdk.common.constant;

/**
 * Payment channels, each with the channel id the game passes to startPay.
 */
public enum PayType {
    TYPE_GOOGLE_PAY(1, "gp");

    private final int payType;
    private final String channel;

    PayType(int payType, String channel) {
        this.payType = payType;
        this.channel = channel;
    }

    public int getPayType() { return payType; }

    public static PayType fromChannel(String channel) {
        for (PayType type : values()) {
            if (type.channel.equals(channel)) {
                return type;
            }
        }
        return null;
    }
}

package com.galnotra.sdk.base.strategy.pay;

import android.os.Bundle;

import com.galnotra.sdk.PayRunnable;
import com.galnotra.sdk.SdkContext;
import com.galnotra.sdk.ServerRequest;
import com.galnotra.sdk.common.constant.PayType;

import java.util.HashMap;
import java.util.Map;

/**
 * One purchase: the account server makes the order, PayRunnable tells the callback it started,
 * and billing answers whether it was paid.
 */
public class BasePayStrategy {

    public interface PayStrategyCallback {
        void onStart(BasePayStrategy strategy);

        void onFinish(BasePayStrategy strategy, boolean success, int price);
    }

    private final String mItemId;
    private final String mChannel;
    private final PayType mPayType;
    private final PayStrategyCallback mCallback;

    public BasePayStrategy(String itemId, String channel, PayType payType, PayStrategyCallback callback) {
        mItemId = itemId;
        mChannel = channel;
        mPayType = payType;
        mCallback = callback;
    }

    public String getItemId() {
        return mItemId;
    }

    public PayType getPayType() {
        return mPayType;
    }

    public static PayStrategyCallback getCallback(BasePayStrategy strategy) {
        return strategy.mCallback;
    }

    public void startPay() {
        final SdkContext context = SdkContext.getInstance();
        final Map<String, String> params = new HashMap<>();
        context.addCommonParams(params);
        params.put("item_id", mItemId);
        params.put("pay_channel", mChannel);
        context.getServerRequest().post("/api/sdk/pay/order", params, new Failure() {
            @Override
            public void onSuccess(int state, String content, Bundle extras) {
                ServerRequest.ServerResponse order = ServerRequest.ServerResponse.parse(content);
                if (!order.isSuccess()) {
                    mCallback.onFinish(BasePayStrategy.this, false, 0);
                    return;
                }
                final int price = order.data.optInt("price");
                params.put("order_id", order.data.optString("order_id"));
                new PayRunnable(BasePayStrategy.this, 0, params).run();
                context.getServerRequest().post("/api/sdk/pay/verify", params, new Failure() {
                    @Override
                    public void onSuccess(int state, String content, Bundle extras) {
                        ServerRequest.ServerResponse paid = ServerRequest.ServerResponse.parse(content);
                        mCallback.onFinish(BasePayStrategy.this, paid.isSuccess() && paid.data.optBoolean("paid"), price);
                    }
                });
            }
        });
    }

    private abstract class Failure implements ServerRequest.Callback {
        @Override
        public void onFailure(int retCode, Exception e, Bundle extras) {
            mCallback.onFinish(BasePayStrategy.this, false, 0);
        }
    }
}

package com.galnotra.sdk;

import com.galnotra.sdk.base.strategy.pay.BasePayStrategy;

import java.util.Map;

/**
 * Tells the strategy's pay callback that payment has started.
 */
public final class PayRunnable implements Runnable {
    /**
     * The Strategy.
     */
    final BasePayStrategy strategy;
    /**
     * The Code.
     */
    final int code;
    /**
     * The Params.
     */
    final Map params;

    /**
     * Instantiates a new Pay runnable.
     *
     * @param strategy the strategy
     * @param code     the code
     * @param params   the params
     */
    public PayRunnable(BasePayStrategy strategy, int code, Map params) {
        this.strategy = strategy;
        this.code = code;
        this.params = params;
    }

    @Override
    public final void run() {
        BasePayStrategy.PayStrategyCallback callback = BasePayStrategy.getCallback(strategy);
        // onStart is called without a null check, so the pay callback must be set before this
        // runs.
        callback.onStart(strategy);

    }
}

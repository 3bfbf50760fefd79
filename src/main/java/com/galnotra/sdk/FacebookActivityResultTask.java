/*
 * Forwards each activity result of a Facebook flow to the callback manager held by the strategy,
 * then, for request code 1001, hands the returned intent to a background runnable that loads a
 * bitmap. On release it unregisters the strategy's receiver from the SDK context. Callback
 * manager, logger and receiver are read from the strategy at each call.
 */
package com.galnotra.sdk;

import android.content.Intent;

import com.galnotra.sdk.base.strategy.login.facebook.FacebookLoginStrategy;
import com.galnotra.sdk.common.util.LogUtils;

public final class FacebookActivityResultTask extends LoginTask {
    /**
     * The Strategy.
     */
    final FacebookLoginStrategy strategy;

    /**
     * Instantiates a new Facebook activity result task.
     *
     * @param strategy the strategy
     * @param threadId the thread id
     */
    public FacebookActivityResultTask(FacebookLoginStrategy strategy, String threadId) {
        super(threadId);
        this.strategy = strategy;
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (FacebookLoginStrategy.getCallbackManager(strategy) != null) {
            // 处理fb sdk自身的逻辑
            try {
                FacebookLoginStrategy.getCallbackManager(strategy).onActivityResult(requestCode, resultCode, data);
            } catch (Exception e) {
                // A failure in the callback manager is swallowed so the request code routing below
                // still runs; it is logged only when the strategy has a logger.
                if (FacebookLoginStrategy.getLogger(strategy) != null) {
                    LogUtils.re(FacebookLoginStrategy.getLoginType(strategy).name(), "callback handle failed...", e);
                }
            }


        }

        // This runs whether or not a callback manager exists; request codes other than 1001 are
        // ignored here.
        switch (requestCode) {
            case 1001:
                // Bitmap loading runs on the background executor so the caller's thread is not
                // blocked; FacebookResultRunnable passes the result back to the strategy.
                SdkContext.getInstance().getThreadPool().getBackgroundExecutor().execute(new FacebookResultRunnable(this, data));
                break;
        }
    }

    @Override
    protected final void release() {
        if (FacebookLoginStrategy.getReceiver(strategy) != null) {
            SdkContext.getInstance().unregister(FacebookLoginStrategy.getReceiver(strategy));
        }
    }
}

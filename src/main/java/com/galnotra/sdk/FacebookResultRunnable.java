/*
 * Loads a bitmap from an activity result intent and passes it to the strategy's bitmap handler;
 * FacebookActivityResultTask runs it on the background executor.
 */
package com.galnotra.sdk;

import android.content.Intent;

import com.galnotra.sdk.base.strategy.login.facebook.FacebookLoginStrategy;

final class FacebookResultRunnable implements Runnable {

    final FacebookActivityResultTask owner;
    final Intent data;

    FacebookResultRunnable(FacebookActivityResultTask owner, Intent data) {
        this.owner = owner;
        this.data = data;
    }

    @Override
    public final void run() {
        // 加载位图
        FacebookLoginStrategy.onBitmapLoaded(owner.strategy, BitmapLoader.load(owner.strategy.getActivity(), data));
    }
}

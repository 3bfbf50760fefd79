/*
 * Background worker that registers the device once for each queued UserInfo after that item's
 * delay runs out. The loop runs DeviceRegisterTask.register with false, logs errors and keeps
 * going, and stops only when interrupted.
 */
package com.galnotra.sdk;

import android.content.Context;

import com.teldevo.support.model.UserInfo;

/**
 * A DelayedWorker that runs a DeviceRegisterTask for each queued item
 */
public final class ImmediateSendWorker extends DelayedWorker<UserInfo> {

	public static String mode = "immediate";
	private final Context context;

	public ImmediateSendWorker(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public final void runLoop() {
		while (true) {
			try {
				final UserInfo userInfo = takeNext();
				final DeviceRegisterTask task = new DeviceRegisterTask(context, userInfo, false);
				task.register();
			} catch (InterruptedException ie) {
				ie.printStackTrace();
				return;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}

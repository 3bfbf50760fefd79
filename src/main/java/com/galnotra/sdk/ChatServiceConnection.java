/*
 * Binds the chat screen to its local service. On connect, the activity stores the service taken
 * from the binder; on disconnect, it resets the service to null.
 */
package com.galnotra.sdk;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.teldevo.support.activity.ChatActivity;
import com.teldevo.support.service.Service;

public final class ChatServiceConnection implements ServiceConnection {
    final ChatActivity activity;

    public ChatServiceConnection(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder iBinder) {
        // The cast requires the binder to be the service's LocalBinder; any other binder throws
        // ClassCastException.
        ChatActivity.setChatService(this.activity, ((Service.LocalBinder) iBinder).getService());
        // Device login starts only when chat is not yet connected and the device is online.
        if (!ChatActivity.getChatService(this.activity).isChatConnected() && ChatActivity.getChatService(this.activity).isOnline()) {
            Service.startDeviceLogin(this.activity);
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        ChatActivity.setChatService(this.activity, null);
    }
}

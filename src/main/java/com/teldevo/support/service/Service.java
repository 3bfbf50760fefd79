/*
 * Runs as an Android service that takes commands as start intents, built by its static helpers and
 * routed in onStartCommand, and sends them to a login worker and a ticket chat channel. The worker
 * and channel each run on a thread started in onCreate, which Android calls before any
 * onStartCommand, so the fields are set before an intent arrives. The online flag caches network
 * availability. A change seen on a connectivity intent disconnects the chat when going offline and
 * queues a data-less login when coming back online. Foreground and background callbacks from the
 * lifecycle tracker register the connectivity receiver while the app is visible and unregister it
 * otherwise. Bound clients in the same process reach the instance through LocalBinder and call the
 * chat methods directly.
 */
package com.teldevo.support.service;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.teldevo.support.model.UserInfo;
import com.teldevo.support.receiver.ServiceStartReceiver;
import com.galnotra.sdk.ActivityLifecycleTracker;
import com.galnotra.sdk.DeviceUtils;
import com.galnotra.sdk.ImmediateSendWorker;
import com.galnotra.sdk.MetricsLogger;
import com.galnotra.sdk.NamedThreadFactory;
import com.galnotra.sdk.SendMetricsTask;
import com.galnotra.sdk.TaskRunner;
import com.galnotra.sdk.TicketChannel;

import org.json.JSONException;
import org.json.JSONObject;

public class Service extends android.app.Service implements ActivityLifecycleTracker.ForegroundListener {
    private boolean online;
    private ImmediateSendWorker connectionWorker;
    private TicketChannel chatManager;
    private ServiceStartReceiver connectivityReceiver = new ServiceStartReceiver();
    private boolean receiverRegistered;
    private final IBinder binder = new LocalBinder();
    private NamedThreadFactory threadCreator = new NamedThreadFactory();
    private Thread connectionThread;
    private Thread chatThread;

    /**
     * handleIntent has no case for ACTION_START, so it falls to the default branch; its only
     * effect is to create the service, which runs onCreate if it is not already running.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, Service.class).setAction("com.teldevo.support.service.ACTION_START");
        context.startService(intent);
    }

    public static void startChat(Context context, String ticketId) {
        // The ticket id travels in the "ticket_id" extra, and handleIntent reads it back for
        // openChat.
        Intent intent = new Intent(context, Service.class).setAction("com.teldevo.support.service.ACTION_START_CHAT").putExtra("ticket_id", ticketId);
        context.startService(intent);
    }

    /**
     * Uses the same action and "data" extra as deviceLoginWithData, but fills the user fields and
     * leaves the JSON null; handleIntent casts the extra back to UserInfo.
     */
    public static void deviceLogin(Context context, String userId, String name, String email) {
        UserInfo userInfo = new UserInfo(userId, name, email, null);
        Intent intent = new Intent(context, Service.class).setAction("com.teldevo.support.service.ACTION_DEVICE_LOGIN").putExtra("data", userInfo);
        context.startService(intent);
    }

    public static void deviceLoginWithData(Context context, JSONObject data) {
        UserInfo userInfo = new UserInfo(null, null, null, data);
        Intent intent = new Intent(context, Service.class).setAction("com.teldevo.support.service.ACTION_DEVICE_LOGIN").putExtra("data", userInfo);
        context.startService(intent);
    }

    /**
     * Every helper here sets an action, which matters because a switch on a null String throws
     * NullPointerException.
     */
    private void handleIntent(Intent intent) {
        boolean isNetworkAvailable;
        switch (intent.getAction()) {
            case "com.teldevo.support.service.ACTION_DEVICE_LOGIN":
                login((UserInfo) intent.getParcelableExtra("data"));
                return;
            case "com.teldevo.support.service.ACTION_START_CHAT":
                openChat(intent.getStringExtra("ticket_id"));
                return;
            case "com.teldevo.support.service.ACTION_STOP_CHAT":
                stopChatSession();
                return;
            case "com.teldevo.support.service.ACTION_CONNECTIVITY_CHANGE":
                isNetworkAvailable = DeviceUtils.isNetworkAvailable(this);
                // Acts only on a change of state; for example, with online true and the network
                // now down, online becomes false and the chat disconnects, and a repeat of the
                // same state does nothing.
                if (isNetworkAvailable != online) {
                    online = isNetworkAvailable;
                    if (!online) {
                        stopChatSession();
                        return;
                    } else {
                        // After reconnecting, a login is queued with no user info.
                        login(null);
                        return;
                    }
                }
                return;
            default:
                return;
        }
    }

    private void stopChatSession() {
        chatManager.disconnect();
    }

    public static void startDeviceLogin(Context context) {
        // Sends no "data" extra, so getParcelableExtra returns null in handleIntent and
        // login(null) is queued.
        Intent intent = new Intent(context, Service.class).setAction("com.teldevo.support.service.ACTION_DEVICE_LOGIN");
        context.startService(intent);
    }

    private void login(UserInfo userInfo) {
        connectionWorker.enqueue(userInfo, 0L);
    }

    public static void stopChat(Context context) {
        Intent intent = new Intent(context, Service.class).setAction("com.teldevo.support.service.ACTION_STOP_CHAT");
        context.startService(intent);
    }

    public static void notifyConnectivityChange(Context context) {
        Intent intent = new Intent(context, Service.class).setAction("com.teldevo.support.service.ACTION_CONNECTIVITY_CHANGE");
        context.startService(intent);
    }

    private void openChat(String ticketId) {
        chatManager.connectTicket(ticketId);
    }

    private void checkConnectivity() {
        boolean isNetworkAvailable = DeviceUtils.isNetworkAvailable(this);
        if (isNetworkAvailable != online) {
            online = isNetworkAvailable;
            if (!online) {
                stopChatSession();
            } else {
                login(null);
            }
        }
    }

    @Override
    public final synchronized void onBackground() {
        if (online) {
            // Metrics are submitted only while the cached state is online.
            TaskRunner.wrap(new SendMetricsTask()).submit();
        }
        if (receiverRegistered) {
            receiverRegistered = false;
            unregisterReceiver(connectivityReceiver);
        }
    }

    public final void sendChatMessage(String text) {
        chatManager.sendMessage(text);
    }

    @Override
    public final synchronized void onForeground() {
        try {
            MetricsLogger.getInstance();
            MetricsLogger.log(new JSONObject().put("name", "app.started"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Registers only once per foreground period, matched by the unregister in onBackground or
        // onDestroy.
        if (!receiverRegistered) {
            receiverRegistered = true;
            registerReceiver(connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        }
        // Re-queues a data-less login on each return to the foreground, but only if the network
        // was last seen as up.
        if (online) {
            login(null);
        }
    }

    public final void deleteMessage(long messageId) {
        chatManager.ackMessage(messageId);
    }

    public final void resendMessage(long messageId) {
        chatManager.resendQueued(messageId);
    }

    public final boolean isChatConnected() {
        // Reports connected only when the cached network state and the channel both agree, so a
        // stale channel state reads as disconnected while offline.
        return online && chatManager.isConnected();
    }

    public final void markConfirmed() {
        chatManager.markConfirmed();
    }

    public final void markWaitingForUser() {
        chatManager.markWaitingForUser();
    }

    public final boolean isOnline() {
        return online;
    }

    public final String getTicketId() {
        return chatManager.getTicketId();
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Seeds the cached state so the first connectivity intent compares against the real
        // starting value.
        online = DeviceUtils.isNetworkAvailable(this);
        connectionWorker = new ImmediateSendWorker(this);
        chatManager = new TicketChannel(this);
        // The threads are created after both objects exist, and the listener is added last, so an
        // early onForeground callback finds connectionWorker set when it calls login.
        connectionThread = threadCreator.newThread(connectionWorker);
        connectionThread.start();
        chatThread = threadCreator.newThread(chatManager);
        chatThread.start();
        ActivityLifecycleTracker.peekInstance().addListener(this);
    }

    @Override
    public void onDestroy() {
        // Releases what onCreate and onForeground took: the tracker listener, the receiver, the
        // chat socket and both worker threads, whose loops end when interrupted.
        ActivityLifecycleTracker.peekInstance().removeListener(this);
        if (receiverRegistered) {
            receiverRegistered = false;
            unregisterReceiver(connectivityReceiver);
        }
        stopChatSession();
        connectionThread.interrupt();
        chatThread.interrupt();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleIntent(intent);
        // START_NOT_STICKY means the system does not recreate the service after killing it unless
        // new start intents are pending.
        return START_NOT_STICKY;
    }

    /**
     * getService returns the live instance, so it works only for clients in the same process.
     */
    public final class LocalBinder extends Binder {
        public final Service getService() {
            return Service.this;
        }
    }
}

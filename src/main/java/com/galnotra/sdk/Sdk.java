package com.galnotra.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.teldevo.support.R;
import com.teldevo.support.service.Service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * The support SDK's internal entry, called by LilithSdk.
 */
public final class Sdk {
    private static final Map<LilithSdk.MessageListener, EventStore.Listener> listeners = new HashMap<>();

    /**
     * Sets up the caches, the API client, the workers, the lifecycle tracker, and logs the device
     * in through the background Service.
     */
    static void init(Application application, String appId, String userId, String username) {
        AppCache.init(application);
        ApiClient.init(application, application.getString(R.string.dk__app_token), application.getString(R.string.dk__app_secret), appId);
        TaskRunner.init(application, Executors.newCachedThreadPool(new NamedThreadFactory()));
        ImageDownloader.init();
        MetricsLogger.init(application);
        ActivityLifecycleTracker.init(application);
        AppCache.putBoolean("start_with_reloading", true);
        Service.deviceLogin(application, userId, username, null);
    }

    // The screens are started by class name, as this class compiles before them.
    static void startHome(Activity activity) {
        activity.startActivity(new Intent().setClassName(activity, "com.teldevo.support.activity.HomeActivity"));
    }

    /**
     * The chat when a ticket is ongoing, else the ticket form.
     */
    static void openHelp(Activity activity) {
        if (AppCache.getBoolean("has_ongoing_ticket")) {
            activity.startActivity(new Intent().setClassName(activity, "com.teldevo.support.activity.ChatActivity")
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        } else {
            activity.startActivity(new Intent().setClassName(activity, "com.teldevo.support.activity.TicketActivity"));
        }
    }

    /**
     * The listener hears each message the agent sends, with the unread count.
     */
    public static synchronized void addListener(final LilithSdk.MessageListener listener) {
        EventStore.Listener storeListener = new EventStore.Listener() {
            @Override
            public void onEventAdded(HistoryItem item) {
                if (item.getSender() == HistoryItem.Origin.REMOTE && item.isConversational()) {
                    listener.onMessageReceived(new LilithSdk.Message(item.json.optString("sender"), item.getText()), getUnreadCount());
                }
            }

            @Override
            public void onEventUpdated(HistoryItem item) {
            }

            @Override
            public void onEventDeleted(HistoryItem item) {
            }

            @Override
            public void onEventsCleared() {
            }
        };
        listeners.put(listener, storeListener);
        EventStore.addListener(storeListener);
    }

    public static synchronized void removeListener(LilithSdk.MessageListener listener) {
        EventStore.removeListener(listeners.remove(listener));
    }

    static void setProperties(JSONObject properties) {
        Service.deviceLoginWithData(LilithSdk.getContext(), properties);
    }

    static void login(String userId, String username, String token) {
        Service.deviceLogin(LilithSdk.getContext(), userId, username, token);
    }

    public static int getUnreadCount() {
        return new EventStore(LilithSdk.getContext()).listPending().size();
    }

    static List<LilithSdk.Message> getPreviews() {
        List<LilithSdk.Message> messages = new ArrayList<>();
        for (HistoryItem item : new EventStore(LilithSdk.getContext()).listPending()) {
            messages.add(new LilithSdk.Message(item.json.optString("sender"), item.getText()));
        }
        return messages;
    }

    /**
     * The ticket of the last stored event, which is the chat session's id.
     */
    static String getLastTicketId() {
        return new EventStore(LilithSdk.getContext()).getLastTicketId();
    }
}

package com.galnotra.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.teldevo.support.service.Service;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import stub.support.SupportServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SupportServiceTest extends SupportTestBase {
    private static final String ACTION = "com.teldevo.support.service.ACTION_";

    private int logins() throws Exception {
        JSONObject info = server.devices.get(device);
        return info == null ? 0 : info.getInt("logins");
    }

    @Test
    public void serviceLogsInChatsFollowsConnectivityAndUploadsMetricsInBackground() throws Exception {
        SupportServer.Ticket ticket = server.createTicket(device, "The game crashes at start");
        Service.deviceLogin(app, "u7", "Bea", "bea@example.com");
        ServiceController<Service> service = Robolectric.buildService(Service.class, nextServiceIntent(ACTION + "DEVICE_LOGIN")).create().startCommand(0, 1);
        await(() -> logins() == 1);
        assertEquals("u7", server.devices.get(device).getString("user_id"));

        Intent startChat = nextServiceIntent(ACTION + "START_CHAT");
        assertEquals(ticket.id, startChat.getStringExtra("ticket_id"));
        service.withIntent(startChat).startCommand(0, 2);
        await(() -> service.get().isChatConnected() && ticket.id.equals(service.get().getTicketId()));
        assertEquals(ticket.id, new EventStore(app).getLastTicketId());

        Service.stopChat(app);
        service.withIntent(nextServiceIntent(ACTION + "STOP_CHAT")).startCommand(0, 3);
        await(() -> !server.isConnected(device));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        Service.notifyConnectivityChange(app);
        service.withIntent(nextServiceIntent(ACTION + "CONNECTIVITY_CHANGE")).startCommand(0, 4);
        assertTrue(!service.get().isOnline());
        shadowOf(cm).setActiveNetworkInfo(connected);
        Service.notifyConnectivityChange(app);
        service.withIntent(nextServiceIntent(ACTION + "CONNECTIVITY_CHANGE")).startCommand(0, 5);
        await(() -> logins() == 2);

        Activity activity = Robolectric.buildActivity(Activity.class).get();
        ActivityLifecycleTracker.peekInstance().onActivityStarted(activity);
        ActivityLifecycleTracker.peekInstance().onActivityStopped(activity);
        await(() -> server.metrics.stream().anyMatch(m -> "app.started".equals(m.optString("name"))));
    }

    @Test
    public void destroyedServiceLeavesNoListenerReceiverOrThreads() throws Exception {
        String pool = "pool-" + (Integer.parseInt(new NamedThreadFactory().newThread(null).getName().split("-")[1]) + 1) + "-";
        // Offline, so no device login is under way when the service is destroyed.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ServiceController<Service> service = Robolectric.buildService(Service.class).create();
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        ActivityLifecycleTracker.peekInstance().onActivityStarted(activity);
        int registered = shadowOf(app).getRegisteredReceivers().size();
        service.destroy();
        ActivityLifecycleTracker.peekInstance().onActivityStopped(activity);
        ActivityLifecycleTracker.peekInstance().onActivityStarted(activity);
        assertEquals(registered - 1, shadowOf(app).getRegisteredReceivers().size());
        ActivityLifecycleTracker.peekInstance().onActivityStopped(activity);
        await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith(pool)));
    }
}

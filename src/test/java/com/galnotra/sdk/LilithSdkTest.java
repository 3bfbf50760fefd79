package com.galnotra.sdk;

import com.teldevo.support.service.Service;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stub.support.SupportServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class LilithSdkTest extends SupportTestBase {

    @Test
    public void initializedSdkSendsPropertiesWithTheDeviceLogin() throws Exception {
        assertSame(app.getApplicationContext().getPackageName(), LilithSdk.getContext().getPackageName());
        LilithSdk.EventProperties properties = new LilithSdk.EventProperties();
        properties.putString("server", "Europe 3");
        properties.putInt("level", 42);
        LilithSdk.setProperties(properties);

        Robolectric.buildService(Service.class, nextServiceIntent("com.teldevo.support.service.ACTION_DEVICE_LOGIN")).create().startCommand(0, 1);
        await(() -> server.devices.containsKey(device));
        JSONObject sent = server.devices.get(device).getJSONObject("properties");
        assertEquals(42, sent.getInt("level"));
        assertEquals("Europe 3", sent.getString("server"));
    }

    @Test
    public void messageListenerHearsTheAgentWithUnreadCount() throws Exception {
        SupportServer.Ticket ticket = server.createTicket(device, "Lost my sword");
        List<String> heard = new CopyOnWriteArrayList<>();
        LilithSdk.MessageListener listener = (message, unread) -> heard.add(message.getText() + "/" + unread);
        LilithSdk.setMessageListener(listener);
        Service.startChat(app, ticket.id);
        ServiceController<Service> service = Robolectric.buildService(Service.class, nextServiceIntent("com.teldevo.support.service.ACTION_START_CHAT")).create().startCommand(0, 1);
        try {
            // the ticket is imported once the chat opens
            await(() -> service.get().isChatConnected() && new EventStore(app).getLastTicketId() != null);
            agent(ticket.id, "messages", new JSONObject().put("text", "We found it"));
            agent(ticket.id, "messages", new JSONObject().put("text", "It is in your mail"));
            await(() -> heard.size() == 2);
            assertEquals("We found it/1", heard.get(0));
            assertEquals("It is in your mail/2", heard.get(1));
        } finally {
            Sdk.removeListener(listener);
            service.get().markWaitingForUser();
        }
    }

    @Test
    public void debugLogCanBeSwitchedOff() {
        DebugLog.enableDebug(false);
        DebugLog.logDebug("hidden");
        assertTrue(ShadowLog.getLogsForTag("DaiKe").isEmpty());
    }
}

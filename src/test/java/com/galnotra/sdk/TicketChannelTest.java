package com.galnotra.sdk;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stub.support.SupportServer;

import static org.junit.Assert.assertEquals;

public class TicketChannelTest extends SupportTestBase {

    private static String lastText(SupportServer.Ticket ticket) {
        JSONObject event = ticket.events.get(ticket.events.size() - 1);
        return event.optString("text", event.optString("status"));
    }

    private static HistoryItem find(EventStore store, String text) {
        for (HistoryItem item : store.listAll()) {
            if (text.equals(item.getText())) {
                return item;
            }
        }
        return null;
    }

    @Test
    public void chatReceivesSendsResendsDeletesAndCloses() throws Exception {
        SupportServer.Ticket ticket = server.createTicket(device, "I cannot log in");
        EventStore store = new EventStore(app);
        List<HistoryItem> heard = new CopyOnWriteArrayList<>();
        EventStore.Listener listener = new EventStore.Listener() {
            public void onEventAdded(HistoryItem item) { heard.add(item); }
            public void onEventUpdated(HistoryItem item) { heard.add(item); }
            public void onEventDeleted(HistoryItem item) { }
            public void onEventsCleared() { }
        };
        EventStore.addListener(listener);
        TicketChannel channel = new TicketChannel(app);
        new NamedThreadFactory().newThread(channel).start();
        try {
            channel.connectTicket(ticket.id);
            await(() -> channel.isConnected() && server.isConnected(device) && find(store, "I cannot log in") != null);

            agent(ticket.id, "messages", new JSONObject().put("text", "Which server do you play on?"));
            await(() -> !heard.isEmpty() && heard.get(heard.size() - 1).getSender() == HistoryItem.Origin.REMOTE);
            assertEquals(2, find(store, "Which server do you play on?").getStatus());

            channel.sendMessage("Europe 3");
            await(() -> "Europe 3".equals(lastText(ticket)) && find(store, "Europe 3").getStatus() == 1);

            JSONObject failed = new JSONObject().put("type", "message").put("ticket_id", ticket.id).put("text", "Are you there?");
            long retry = store.saveEvent(new JSONObject(failed.put("timestamp", "2.000").toString()), 3);
            long delete = store.saveEvent(failed.put("timestamp", "3.000"), 3);
            channel.resendQueued(retry);
            await(() -> "Are you there?".equals(lastText(ticket)));
            channel.ackMessage(delete);
            assertEquals(1, ticket.events.stream().filter(e -> "Are you there?".equals(e.optString("text"))).count());
            assertEquals(1, store.listAll().stream().filter(i -> "Are you there?".equals(i.getText())).count());

            channel.markWaitingForUser();
            await(() -> ticket.status.equals("waiting_for_user"));
            channel.markConfirmed();
            await(() -> ticket.status.equals("confirmed") && !channel.isConnected() && channel.getTicketId() == null);
            channel.sendMessage("Thanks"); // closed: nothing to send it on
        } finally {
            EventStore.removeListener(listener);
            channel.disconnect();
        }
    }

    @Test
    public void oneShotListenersAllHearTheEvent() throws Exception {
        int[] heard = new int[1];
        for (int i = 0; i < 2; i++) {
            EventStore.addListener(new EventStore.Listener() {
                public void onEventAdded(HistoryItem item) { heard[0]++; EventStore.removeListener(this); }
                public void onEventUpdated(HistoryItem item) { }
                public void onEventDeleted(HistoryItem item) { }
                public void onEventsCleared() { }
            });
        }
        new EventStore(app).saveEvent(new JSONObject().put("type", "message").put("ticket_id", "t1").put("timestamp", "1.000").put("text", "Hi"), 2);
        assertEquals(2, heard[0]);
    }
}

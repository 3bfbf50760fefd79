package com.galnotra.sdk;

import android.graphics.Bitmap;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;
import com.teldevo.support.model.UserInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import stub.support.SupportServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SupportTasksTest extends SupportTestBase {

    @Test
    public void faqUpdateStoresArticlesThatCanBeListedAndSearched() throws Exception {
        assertTrue(FaqUpdateTask.updateFaq());

        HelpCenterDatabase faq = new HelpCenterDatabase(app);
        assertEquals("en", HelpCenterDatabase.getLocale(faq.database.getReadableDatabase()));
        assertEquals("Recover a lost account", faq.getArticlesInCategory("c1").get(0).getTitle());
        List<Article> found = faq.searchArticles("receipt");
        assertEquals(1, found.size());
        assertEquals("a2", found.get(0).getId());
        assertTrue(faq.getArticleContent("a2", "en").startsWith("<h1>Ask for a refund"));
        assertEquals(2, AppCache.getInt("stored_faq_version"));
        assertFalse(AppCache.getInstance().getHtmlDir().exists());

        Locale.setDefault(new Locale("es", "ES"));
        assertEquals("es", DeviceUtils.getLanguageCode());
    }

    @Test
    public void ticketIsCreatedWithAttachmentAndTakesMoreUploads() throws Exception {
        File file = new File(app.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri image = Uri.fromFile(file);

        assertTrue(new CreateTicketTask(app, "Ann", "ann@example.com", "My items are gone", Collections.singletonList(image)).createTicket());
        SupportServer.Ticket ticket = server.tickets.values().iterator().next();
        assertEquals("My items are gone", ticket.events.get(0).getString("description"));
        assertEquals("attachment", ticket.events.get(1).getString("type"));
        assertEquals(ticket.id, new EventStore(app).getLastTicketId());
        assertEquals(ticket.id, nextServiceIntent("com.teldevo.support.service.ACTION_START_CHAT").getStringExtra("ticket_id"));

        assertTrue(new UploadAttachmentTask(app, image, ticket.id).upload());
        assertEquals(3, ticket.events.size());
        assertEquals(2, server.files.size());
    }

    @Test
    public void articleVoteReachesServer() {
        new VoteArticleTask("a1", false).vote();
        assertEquals(1, server.votes.get("a1")[1]);
    }

    @Test
    public void metricsAreUploadedAndThenDropped() throws Exception {
        MetricsLogger.log(new JSONObject().put("name", "user.viewed.chat"));
        new SendMetricsTask().compute();
        assertEquals("user.viewed.chat", server.metrics.get(server.metrics.size() - 1).getString("name"));
        assertTrue(MetricsLogger.getInstance().getAll().isEmpty());
    }

    @Test
    public void ticketSyncKeepsOnlyTheServersTickets() throws Exception {
        EventStore store = new EventStore(app);
        store.saveEvent(new JSONObject().put("type", "message").put("ticket_id", "gone").put("timestamp", "1.000").put("text", "old"), 4);
        SupportServer.Ticket ticket = server.createTicket(device, "Where is my refund?");

        assertTrue(new SyncTicketsTask(app).sync());
        List<HistoryItem> items = store.listAll();
        assertEquals(1, items.size());
        assertEquals("Where is my refund?", items.get(0).getText());
        assertEquals(ticket.id, nextServiceIntent("com.teldevo.support.service.ACTION_START_CHAT").getStringExtra("ticket_id"));
    }

    @Test
    public void deviceLoginIsSkippedUntilTheUserChanges() throws Exception {
        UserInfo user = new UserInfo("u9", "Cid", "cid@example.com", null);
        assertTrue(new DeviceRegisterTask(app, user, false).register());
        assertTrue(new DeviceRegisterTask(app, user, false).register());
        assertEquals(1, server.devices.get(device).getInt("logins"));
        assertTrue(new DeviceRegisterTask(app, new UserInfo("u9", "Cid", "cid@mail.example", null), false).register());
        assertEquals("cid@mail.example", server.devices.get(device).getString("email"));
    }

    @Test
    public void getSendsItsParameters() {
        ApiClient.getInstance().get("/api/tickets", Collections.singletonMap("status", "ongoing"));
        assertTrue(server.queries.contains("status=ongoing"));
    }

    @Test
    public void errorWithoutBodyGivesNoResult() throws Exception {
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", ex -> { ex.sendResponseHeaders(404, -1); ex.close(); });
        empty.start();
        ApiClient.baseUrl = "http://127.0.0.1:" + empty.getAddress().getPort();
        try {
            assertNull(ApiClient.getInstance().get("/api/tickets/t9", null));
        } finally {
            empty.stop(0);
        }
    }

    @Test
    public void ticketWithAFileThatIsNoImageFails() throws Exception {
        ShadowBitmapFactory.setAllowInvalidImageData(false); // decodes it to null, as a device does
        File file = new File(app.getCacheDir(), "notes.txt");
        Files.write(file.toPath(), "no image".getBytes());
        assertFalse(new CreateTicketTask(app, "Ann", "ann@example.com", "Help", Collections.singletonList(Uri.fromFile(file))).createTicket());
    }

    @Test
    public void imageLoadLeavesNoCacheFileOpen() throws Exception {
        ImageDownloader.ImageCallback none = new ImageDownloader.ImageCallback() {
            public void onLoadFailed() { }
            public void onImageLoaded(Bitmap result) { }
        };
        // the first load downloads the image, the second finds it cached
        for (int i = 0; i < 2; i++) {
            new ImageLoadTask(ImageDownloader.getInstance(), server.url() + "/faq/avatar.png", none).run();
        }
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertFalse(fd.getCanonicalPath().endsWith(".faq.avatar.png"));
        }
    }
}

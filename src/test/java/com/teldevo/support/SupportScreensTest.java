package com.teldevo.support;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnotra.sdk.ApiClient;
import com.galnotra.sdk.AppCache;
import com.galnotra.sdk.Article;
import com.galnotra.sdk.DeviceRegisterTask;
import com.galnotra.sdk.DeviceUtils;
import com.galnotra.sdk.EventStore;
import com.galnotra.sdk.FaqUpdateTask;
import com.galnotra.sdk.HistoryItem;
import com.galnotra.sdk.HistoryItemFactory;
import com.galnotra.sdk.SupportTestBase;
import com.teldevo.support.activity.ArticleActivity;
import com.teldevo.support.activity.ChatActivity;
import com.teldevo.support.activity.HomeActivity;
import com.teldevo.support.activity.ImageBrowseActivity;
import com.teldevo.support.activity.TicketActivity;
import com.teldevo.support.adapter.TicketImageAdapter;
import com.teldevo.support.dialog.SubmitFailedDialog;
import com.teldevo.support.service.Service;
import com.teldevo.support.widget.DKWebView;
import com.teldevo.support.widget.image.PhotoView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import stub.support.SupportServer;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class SupportScreensTest extends SupportTestBase {

    /** Waits for the condition while the main looper runs what the workers post to it. */
    static void awaitUi(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The texts of a list's rows, laid out at a fixed size. */
    static List<String> texts(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            collect(list.findViewHolderForAdapterPosition(i).itemView, texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static Class<?> nextStarted(Activity activity) throws ClassNotFoundException {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return Class.forName(intent.getComponent().getClassName());
    }

    static String deadUrl() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        }
    }

    @Test
    public void faqHomeLoadsExpandsSearchesClearsRefreshesAndOffersChat() throws Exception {
        AppCache.remove("stored_faq_version");
        AppCache.putBoolean("start_with_reloading", true);
        ApiClient.baseUrl = deadUrl();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        awaitUi(() -> shown(home, R.id.dk__home_refresh_container));
        assertTrue(!shown(home, R.id.dk__home_faq_container));

        ApiClient.baseUrl = server.url();
        home.onRefreshClicked(null);
        assertTrue(shown(home, R.id.dk__home_loading_container));
        RecyclerView list = home.findViewById(R.id.dk__home_faq_list);
        awaitUi(() -> shown(home, R.id.dk__home_faq_container));
        assertEquals(List.of("Account", "+", "Payments", "+"), texts(list));

        list.getChildAt(0).performClick();
        assertEquals(List.of("Account", "−", "Recover a lost account", "Payments", "+"), texts(list));
        list.getChildAt(0).performClick();
        assertEquals(List.of("Account", "+", "Payments", "+"), texts(list));

        EditText search = home.findViewById(R.id.dk__home_search_input);
        search.setText("refund");
        assertEquals(List.of("Ask for a refund"), texts(list));
        assertTrue(shown(home, R.id.dk__home_search_clear));
        search.setText("dragon");
        assertTrue(shown(home, R.id.dk__home_search_no_result_container));
        assertTrue(!shown(home, R.id.dk__home_faq_list));

        home.startChatActivity(null);
        assertEquals(TicketActivity.class, nextStarted(home));

        home.onClearClicked(null);
        assertEquals("", search.getText().toString());
        assertTrue(!shown(home, R.id.dk__home_search_clear));
        assertTrue(!shown(home, R.id.dk__home_search_no_result_container));
        assertEquals(List.of("Account", "+", "Payments", "+"), texts(list));
    }

    @Test
    public void articleShowsStoredContentWithCssAndSendsVotes() throws Exception {
        new DeviceRegisterTask(app, null, true).register();
        assertTrue(FaqUpdateTask.updateFaq());
        Intent intent = new Intent(app, ArticleActivity.class).putExtra("article", new Article("a1", "en", "Recover a lost account"));
        ArticleActivity up = Robolectric.buildActivity(ArticleActivity.class, intent).setup().get();
        DKWebView web = up.findViewById(R.id.dk__faq_article_web);
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(web).getLastLoadDataWithBaseURL();
        assertTrue(page.data.startsWith("<html><head><link rel=\"stylesheet\" type=\"text/css\" href=\"" + server.url() + "/faq/faq.css\"><title>"));
        assertTrue(page.data.contains("<h1>Recover a lost account</h1>"));
        shadowOf(web).getWebViewClient().onPageFinished(web, page.baseUrl);
        assertTrue(shown(up, R.id.dk__article_container));

        up.voteUp(null);
        awaitUi(() -> server.votes.containsKey("a1") && server.votes.get("a1")[0] == 1);
        assertEquals(up.getString(R.string.dk__article_thanks_for_feedback),
                ((TextView) up.findViewById(R.id.dk__faq_notice_content)).getText().toString());

        ArticleActivity down = Robolectric.buildActivity(ArticleActivity.class, intent).setup().get();
        down.voteDown(null);
        awaitUi(() -> server.votes.get("a1")[1] == 1);
        assertTrue(shown(down, R.id.dk__faq_chat_with_us_container));
        down.chatWithUs(null);
        assertEquals(TicketActivity.class, nextStarted(down));
    }

    @Test
    public void articleStartsWithoutArticleExtra() throws Exception {
        ArticleActivity article = Robolectric.buildActivity(ArticleActivity.class).setup().get();
        assertTrue(!shown(article, R.id.dk__article_container));
    }

    private static void pickImage(TicketActivity ticket, Uri image) {
        RecyclerView grid = ticket.findViewById(R.id.dk__ticket_recycler_view);
        texts(grid);
        grid.findViewHolderForAdapterPosition(grid.getAdapter().getItemCount() - 1).itemView
                .findViewById(R.id.dk__ticket_image_added).performClick();
        Intent picker = shadowOf(ticket).getNextStartedActivityForResult().intent;
        shadowOf(ticket).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(image));
    }

    private TicketActivity openTicketForm() throws Exception {
        AppCache.putString("name", "Ann");
        AppCache.putString("email", "ann@example.com");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent picker = new Intent(Intent.ACTION_GET_CONTENT).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        ResolveInfo album = new ResolveInfo();
        album.activityInfo = new ActivityInfo();
        album.activityInfo.packageName = "album";
        album.activityInfo.name = "Album";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(picker, album);
        TicketActivity ticket = Robolectric.buildActivity(TicketActivity.class).setup().get();
        awaitUi(() -> ticket.submitMenuItem != null);
        return ticket;
    }

    @Test
    public void ticketFormPrefillsEnablesSubmitLimitsImagesAndCreatesTicket() throws Exception {
        TicketActivity ticket = openTicketForm();
        EditText name = ticket.findViewById(R.id.dk__ticket_name_input);
        assertEquals("Ann", name.getText().toString());
        assertEquals("ann@example.com", ((EditText) ticket.findViewById(R.id.dk__ticket_email_input)).getText().toString());
        View submit = ticket.submitMenuItem.getActionView();
        assertTrue(!submit.isEnabled());
        ((EditText) ticket.findViewById(R.id.dk__ticket_problem_input)).setText("My gems are gone");
        assertTrue(submit.isEnabled());
        name.setText(" ");
        assertTrue(!submit.isEnabled());
        name.setText("Ann");
        assertTrue(submit.isEnabled());

        TicketImageAdapter images = TicketActivity.getAttachmentAdapter(ticket);
        byte[] png = Files.readAllBytes(new File("src/test/resources/support/avatar.png").toPath());
        for (int i = 0; i < 3; i++) {
            File file = new File(app.getCacheDir(), "shot" + i + ".png");
            Files.write(file.toPath(), png);
            pickImage(ticket, Uri.fromFile(file));
        }
        assertEquals(3, images.getImageUris().size());
        assertEquals(3, images.getItemCount());
        RecyclerView grid = ticket.findViewById(R.id.dk__ticket_recycler_view);
        texts(grid);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.dk__ticket_image_delete).performClick();
        assertEquals(2, images.getImageUris().size());
        assertEquals(3, images.getItemCount());

        submit.performClick();
        awaitUi(() -> {
            Intent next = shadowOf(ticket).getNextStartedActivity();
            return next != null && next.getComponent() != null && next.getComponent().getClassName().equals(ChatActivity.class.getName());
        });
        SupportServer.Ticket created = server.tickets.values().iterator().next();
        assertEquals("My gems are gone", created.events.get(0).getString("description"));
        assertEquals(3, created.events.size());
        assertTrue(AppCache.getBoolean("has_ongoing_ticket"));
    }

    @Test
    public void ticketSubmitShowsFailureWhenServerUnreachable() throws Exception {
        TicketActivity ticket = openTicketForm();
        ((EditText) ticket.findViewById(R.id.dk__ticket_problem_input)).setText("My gems are gone");
        ApiClient.baseUrl = deadUrl();
        ticket.submitMenuItem.getActionView().performClick();
        awaitUi(() -> ticket.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof SubmitFailedDialog));
        assertTrue(server.tickets.isEmpty());
    }

    /** The row of the chat list whose texts include this one. */
    static View row(RecyclerView list, String text) {
        texts(list);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            List<String> texts = new ArrayList<>();
            View view = list.findViewHolderForAdapterPosition(i).itemView;
            collect(view, texts);
            if (texts.contains(text)) {
                return view;
            }
        }
        return null;
    }

    /**
     * The support Service for the ticket, bound as Android would bind it, and the chat screen on it.
     */
    private ChatActivity openChat(SupportServer.Ticket ticket) throws Exception {
        AppCache.putBoolean("has_ongoing_ticket", true);
        ServiceController<Service> service = Robolectric.buildService(Service.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, Service.class), service.get().onBind(null));
        Service.startChat(app, ticket.id);
        service.withIntent(nextServiceIntent("com.teldevo.support.service.ACTION_START_CHAT")).startCommand(0, 1);
        await(() -> service.get().isChatConnected());
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        awaitUi(() -> ChatActivity.getChatService(chat) != null && texts(chat.findViewById(R.id.dk__chat_recycler_view)).contains("My gems are gone"));
        return chat;
    }

    private static String lastText(SupportServer.Ticket ticket) {
        synchronized (ticket) {
            JSONObject event = ticket.events.get(ticket.events.size() - 1);
            return event.optString("text", event.optString("status"));
        }
    }

    private static int status(EventStore store, String text) {
        for (HistoryItem item : store.listAll()) {
            if (text.equals(item.getText())) {
                return item.getStatus();
            }
        }
        return -1;
    }

    @Test
    @Config(qualifiers = "de")
    public void chatShowsHistorySendsReceivesLinksArticlesAndSendsImage() throws Exception {
        SupportServer.Ticket ticket = server.createTicket(device, "My gems are gone");
        ChatActivity chat = openChat(ticket);
        RecyclerView list = chat.findViewById(R.id.dk__chat_recycler_view);
        EditText input = chat.findViewById(R.id.dk__chat_text_input);
        View send = chat.findViewById(R.id.dk__chat_text_send_button);
        assertTrue(!send.isEnabled());
        input.setText("Since yesterday");
        assertTrue(send.isEnabled());
        send.performClick();
        assertTrue(!send.isEnabled());
        EventStore store = new EventStore(app);
        awaitUi(() -> texts(list).contains("Since yesterday") && "Since yesterday".equals(lastText(ticket))
                && status(store, "Since yesterday") != 0);
        String time = ((TextView) row(list, "Since yesterday").findViewById(R.id.dk__chat_time)).getText().toString();
        assertTrue(time, time.startsWith("Today "));

        new DeviceRegisterTask(app, null, true).register();
        assertTrue(FaqUpdateTask.updateFaq());
        String answer = "See https://help.example/articles/a2 for refunds";
        agent(ticket.id, "messages", new JSONObject().put("text", answer));
        awaitUi(() -> texts(list).contains(answer));
        TextView received = row(list, answer).findViewById(R.id.dk__chat_text);
        ((Spanned) received.getText()).getSpans(0, answer.length(), ClickableSpan.class)[0].onClick(received);
        Intent article = shadowOf(chat).getNextStartedActivity();
        assertEquals("a2", ((Article) article.getSerializableExtra("article")).getId());

        File shot = new File(app.getCacheDir(), "shot.png");
        Files.copy(new File("src/test/resources/support/avatar.png").toPath(), shot.toPath(), StandardCopyOption.REPLACE_EXISTING);
        chat.sendImage(Uri.fromFile(shot));
        awaitUi(() -> {
            texts(list);
            RecyclerView.ViewHolder last = list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1);
            return list.getAdapter().getItemViewType(last.getAdapterPosition()) == 2
                    && ((ImageView) last.itemView.findViewById(R.id.dk__chat_image)).getDrawable() instanceof BitmapDrawable;
        });
        texts(list);
        list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1).itemView.findViewById(R.id.dk__chat_image).performClick();
        Intent viewer = shadowOf(chat).getNextStartedActivity();
        assertEquals(ImageBrowseActivity.class.getName(), viewer.getComponent().getClassName());
        assertTrue(viewer.getStringExtra("image_url").startsWith(server.url() + "/files/"));
    }

    /** A message stored as TicketChannel sends it, that AckTask then finds unanswered. */
    private static void failMessage(EventStore store, String ticketId, String text) throws Exception {
        long id = store.saveEvent(new JSONObject().put("type", "message").put("ticket_id", ticketId)
                .put("text", text).put("timestamp", DeviceUtils.currentTimeSeconds()), 0);
        store.markFailed(id);
    }

    private static AlertDialog retryDialog(ChatActivity chat, RecyclerView list, String text) throws Exception {
        awaitUi(() -> row(list, text) != null && row(list, text).findViewById(R.id.dk__icon_send_failed).getVisibility() == View.VISIBLE);
        row(list, text).findViewById(R.id.dk__icon_send_failed).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ((DialogFragment) chat.getSupportFragmentManager().findFragmentByTag("RetryAlertFragment")).getDialog();
    }

    @Test
    public void failedMessageIsRetriedOrDeleted() throws Exception {
        SupportServer.Ticket ticket = server.createTicket(device, "My gems are gone");
        ChatActivity chat = openChat(ticket);
        RecyclerView list = chat.findViewById(R.id.dk__chat_recycler_view);
        EventStore store = new EventStore(app);

        failMessage(store, ticket.id, "Hello?");
        retryDialog(chat, list, "Hello?").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitUi(() -> "Hello?".equals(lastText(ticket)) && row(list, "Hello?") != null
                && row(list, "Hello?").findViewById(R.id.dk__icon_send_failed).getVisibility() != View.VISIBLE);

        failMessage(store, ticket.id, "Anyone?");
        retryDialog(chat, list, "Anyone?").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        awaitUi(() -> row(list, "Anyone?") == null);
        assertEquals(-1, status(store, "Anyone?"));
        assertEquals("Hello?", lastText(ticket));
    }

    @Test
    public void deleteBeforeServiceConnectsShowsWarning() throws Exception {
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).create().get();
        chat.deleteMessage(1);
        assertEquals(chat.getString(R.string.dk__network_unavailable_warning), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void firstMessageShowsInEmptyChat() throws Exception {
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).create().get();
        ChatActivity.getChatAdapter(chat).addMessage(HistoryItemFactory.create(1, 2, new JSONObject()
                .put("type", "message").put("text", "Hi").put("timestamp", DeviceUtils.currentTimeSeconds())));
        assertTrue(texts(chat.findViewById(R.id.dk__chat_recycler_view)).contains("Hi"));
    }

    @Test
    public void solvedNoKeepsChattingAndSolvedYesOffersNewChat() throws Exception {
        SupportServer.Ticket ticket = server.createTicket(device, "My gems are gone");
        ChatActivity chat = openChat(ticket);
        RecyclerView list = chat.findViewById(R.id.dk__chat_recycler_view);

        agent(ticket.id, "status", new JSONObject().put("status", "closed"));
        awaitUi(() -> shown(chat, R.id.dk__chat_close_request) && !shown(chat, R.id.dk__chat_input_container));
        chat.findViewById(R.id.dk__chat_confirm_solved_no).performClick();
        awaitUi(() -> ticket.status.equals("waiting_for_user") && shown(chat, R.id.dk__chat_input_container)
                && texts(list).contains(chat.getString(R.string.dk__chat_waiting_for_user)));

        agent(ticket.id, "status", new JSONObject().put("status", "closed"));
        awaitUi(() -> shown(chat, R.id.dk__chat_close_request));
        chat.findViewById(R.id.dk__chat_confirm_solved_yes).performClick();
        awaitUi(() -> ticket.status.equals("confirmed") && !shown(chat, R.id.dk__chat_close_request)
                && !shown(chat, R.id.dk__chat_input_container) && row(list, chat.getString(R.string.dk__chat_start_new_chat)) != null);
        row(list, chat.getString(R.string.dk__chat_start_new_chat)).findViewById(R.id.dk__chat_start_new_chat).performClick();
        assertEquals(TicketActivity.class, nextStarted(chat));
    }

    @Test
    public void imageViewerShowsDownloadedImageAndZooms() throws Exception {
        Intent intent = new Intent(app, ImageBrowseActivity.class).putExtra("image_url", server.url() + "/faq/avatar.png");
        ImageBrowseActivity viewer = Robolectric.buildActivity(ImageBrowseActivity.class, intent).setup().get();
        PhotoView photo = viewer.findViewById(R.id.dk__image_browser);
        awaitUi(() -> !shown(viewer, R.id.dk__image_browse_progress));
        assertTrue(photo.getDrawable() instanceof BitmapDrawable);
        float fit = scale(photo);

        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 60 * i, actions[i], 100, 100, 0));
        }
        assertEquals(fit * 1.75f, scale(photo), 0.01f);
    }

    private static float scale(PhotoView photo) {
        float[] values = new float[9];
        photo.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }
}

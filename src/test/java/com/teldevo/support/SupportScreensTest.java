package com.teldevo.support;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galnotra.sdk.AppCache;
import com.galnotra.sdk.ApiClient;
import com.galnotra.sdk.SupportTestBase;
import com.galnotra.sdk.Article;
import com.galnotra.sdk.DeviceRegisterTask;
import com.galnotra.sdk.FaqUpdateTask;
import com.teldevo.support.activity.ArticleActivity;
import com.teldevo.support.activity.ChatActivity;
import com.teldevo.support.activity.HomeActivity;
import com.teldevo.support.activity.TicketActivity;
import com.teldevo.support.adapter.TicketImageAdapter;
import com.teldevo.support.dialog.SubmitFailedDialog;
import com.teldevo.support.widget.DKWebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import stub.support.SupportServer;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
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
        album.activityInfo = new android.content.pm.ActivityInfo();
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
}

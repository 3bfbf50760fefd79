package com.galnotra.sdk;

import android.app.Application;
import android.content.Intent;

import com.teldevo.support.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import stub.support.SupportServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the support backend stand-in for each test and points the SDK at it. The SDK's singletons
 * live as long as the test JVM, so only the first test's initialize takes effect.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public abstract class SupportTestBase {
    protected Application app;
    protected SupportServer server;
    protected final String device = DeviceUtils.getDeviceId();

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new SupportServer(new File("src/test/resources/support"), 0,
                app.getString(R.string.dk__app_token), app.getString(R.string.dk__app_secret));
        ApiClient.baseUrl = server.url();
        LilithSdk.initialize(app, "app-1", "u1", "Ann");
        while (shadowOf(app).getNextStartedService() != null) {
            // the device login of the first initialize is for no test in particular
        }
        new EventStore(app).deleteAll();
        AppCache.putBoolean("has_ongoing_ticket", false);
        AppCache.putBoolean("has_tickets", false);
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    protected static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }

    /**
     * The next intent started for the support Service with this action, as Android would deliver it.
     */
    protected Intent nextServiceIntent(String action) throws Exception {
        Intent[] found = new Intent[1];
        await(() -> {
            Intent intent = shadowOf(app).getNextStartedService();
            found[0] = intent;
            return intent != null && action.equals(intent.getAction());
        });
        return found[0];
    }

    /**
     * Plays the agent through the server's plain endpoint, e.g. "messages" with {"text": ...}.
     */
    protected void agent(String ticketId, String what, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + "/agent/tickets/" + ticketId + "/" + what).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        if (connection.getResponseCode() != 201) {
            fail("agent call failed: " + connection.getResponseCode());
        }
    }
}

/*
 * Gives each test a fresh ShowTicketApi server on a free loopback port, loaded from
 * stubs/server/data.tsv and stopped after the test. The helpers drive MainActivity's form, post
 * directly to the server, lay out list rows and count Volley threads. Volley delivers replies
 * through the main looper, so waitFor idles that looper while it polls. Tests must wait this way
 * before reading any state that a reply sets.
 */
package com.example.hakunamatata.shoesticket;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.example.hakunamatata.shoesticket.Activity.MainActivity;
import com.example.hakunamatata.shoesticket.Preferences.DataPreference;
import com.example.hakunamatata.shoesticket.Preferences.SettingsPreference;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import showticketapi.ShowTicketApi;

/**
 * Starts the ShowTicketAPI stand-in on a free loopback port for each test, and waits for Volley's
 * replies on the main looper.
 */
public abstract class AppTestBase {

    protected HttpServer server;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the OS choose a free port; address() reads back the port that was actually
        // bound.
        server = ShowTicketApi.start(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), Paths.get("stubs/server/data.tsv"));
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once. Tests also stop it mid-test so that the app's
        // next request fails.
        server.stop(0);
    }

    protected String address() {
        // Host and port with no scheme, the same text a user types into et_ipaddress.
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    /** Points the app at the stand-in, as MainActivity's log-in form does. */
    protected void useServer() {
        // commit() writes synchronously, so the address is in place before the test builds the
        // next activity.
        SettingsPreference.getInstance(RuntimeEnvironment.getApplication()).edit()
                .putString(SettingsPreference.KEY_IPADDRESS, address()).commit();
    }

    /** Lays the list out and gives the row at that position. */
    protected static View row(RecyclerView list, int position) {
        // The list is measured and laid out at a fixed 1080×1920 so the RecyclerView binds
        // holders. findViewHolderForAdapterPosition returns null for a position that is not laid
        // out, and itemView would then throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Types the server address and the id into MainActivity's form and presses log in, as after a log-out. */
    protected MainActivity logIn(String loginId) {
        // Clearing the stored employee makes the new MainActivity show the log-in form.
        DataPreference.getInstance(RuntimeEnvironment.getApplication()).edit().clear().commit();
        // setup() runs the activity through create, start and resume, so its broadcast receiver is
        // registered.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_ipaddress)).setText(address());
        ((EditText) activity.findViewById(R.id.et_empid)).setText(loginId);
        // The click only queues the request, so logIn returns before any reply; loggedIn is the
        // variant that waits.
        activity.findViewById(R.id.btn_login).performClick();
        return activity;
    }

    protected MainActivity loggedIn(String loginId) {
        MainActivity activity = logIn(loginId);
        View home = activity.findViewById(R.id.layout_home);
        // The home layout becoming visible means the reply was handled and the employee was
        // stored.
        waitFor(() -> home.getVisibility() == View.VISIBLE);
        return activity;
    }

    /** A form-encoded POST straight to the stand-in, for what another user does meanwhile. */
    protected String post(String path, String form) throws IOException {
        // setDoOutput(true) turns the request into a POST. The path is appended under
        // /ShowTicketAPI/api/.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://" + address() + "/ShowTicketAPI/api/" + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws for an error status, which fails the calling test.
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Live Volley network threads: one request queue's worth while the app runs. */
    protected static long volleyThreads() {
        // Counts Volley's NetworkDispatcher threads; a second request queue would add a set of its
        // own.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof com.android.volley.NetworkDispatcher).count();
    }

    protected static void waitFor(BooleanSupplier condition) {
        // Polls at most 500 times with a 10 ms sleep, so roughly 5 s plus looper work. Each round
        // runs the main-looper tasks that carry Volley's replies.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Checked once more after the loop, so a condition that never held fails with "timed out".
        assertTrue("timed out", condition.getAsBoolean());
    }
}

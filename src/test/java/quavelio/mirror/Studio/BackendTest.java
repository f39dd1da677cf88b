/*
 * Runs SplashActivity, MainActivity and ExitActivity under Robolectric against a local HTTP
 * server. The server serves the JSON files each test writes into a temporary folder and records
 * registration posts there. Every test starts a fresh server and resets the static Config links,
 * so results do not leak between tests. waitFor polls while idling the main looper, because
 * replies arrive on other threads and their callbacks are posted back. online toggles the reported
 * network to drive the offline branches.
 */
package quavelio.mirror.Studio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import quavelio.mirror.Studio.activities.ExitActivity;
import quavelio.mirror.Studio.activities.MainActivity;
import quavelio.mirror.Studio.activities.SplashActivity;
import quavelio.mirror.Studio.parser.Config;
import quavelio.mirror.Studio.parser.PrefsStore;

/** The jobs that talk to the backend, against the backend stand-in on data each test writes. */
@RunWith(RobolectricTestRunner.class)
public class BackendTest {
    /**
     * Root the server reads its JSON files from and writes the registrations file into; JUnit
     * deletes it after each test.
     */
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private HttpServer server;
    private static NetworkInfo network;

    @Before
    public void startBackend() throws Exception {
        // Serves the temporary folder for this test; it is stopped after each test so the next one
        // can start on the same port.
        server = BackendServer.start(data.getRoot(), 80);
        // Config fields are static and outlive any activity, so they are cleared here; the
        // failed-request case asserts that privacyLink is still empty afterwards.
        Config.privacyLink = "";
        Config.acLink = "";
        Config.exitApps = new ArrayList<>();
    }

    @After
    public void stopBackend() {
        // A zero delay closes the server without waiting for open exchanges.
        server.stop(0);
    }

    static void write(File folder, String name, String text) throws Exception {
        Files.write(new File(folder, name).toPath(), text.getBytes("UTF-8"));
    }

    /**
     * Builds a JSON array of count entries, each with a name, a store link and an icon link,
     * numbered from 0. For example, apps(2) holds "App 0" and "App 1", so index 1 of the parsed
     * list is named "App 1".
     */
    static String apps(int count) {
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < count; i++) {
            json.append(i == 0 ? "" : ",").append("{\"application_name\":\"App ").append(i)
                    .append("\",\"application_link\":\"market://details?id=app").append(i)
                    .append("\",\"icon_link\":\"http://backend.example/icon").append(i).append(".png\"}");
        }
        return json.append("]").toString();
    }

    /**
     * Checks up to 200 times, 50 ms apart (about 10 seconds), idling the main looper each round so
     * callbacks posted from worker threads run. The final assertion fails the test if the
     * condition never held.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * The first call stores the real active network in the static field, so online(true) can
     * restore it after online(false) has replaced it with null.
     */
    private static void online(boolean online) {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        if (network == null) {
            network = manager.getActiveNetworkInfo();
        }
        shadowOf(manager).setActiveNetworkInfo(online ? network : null);
    }

    @Test
    public void startLoadsTheSplashListAndLinksThenOpensHomeAndOfflineGoesStraightOn() throws Exception {
        write(data.getRoot(), "demo_app_splash.json", "{\"privacy_link\":\"http://backend.example/privacy\","
                + "\"ac_link\":\"market://search?q=pub:Quavelio\",\"data\":" + apps(2) + "}");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash finishes only once the request has answered, so waiting on isFinishing also
        // waits for the list and links.
        waitFor(() -> splash.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals("http://backend.example/privacy", Config.privacyLink);
        assertEquals("market://search?q=pub:Quavelio", Config.acLink);
        assertEquals("App 1", Config.splashApps.get(1).getName());

        // Offline, no request is made: the new splash is already finishing right after setup, with
        // no waiting.
        online(false);
        SplashActivity offline = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(offline.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(offline).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registrationIsPostedOnceAndMarkedDone() throws Exception {
        // File in which the server keeps each posted registration body, one per line.
        File kept = new File(data.getRoot(), "demo_app_studio.registrations");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The "gm" preference reads "1" straight after setup, before the post has reached the
        // server.
        assertEquals("1", home.getSharedPreferences(home.getPackageName(), 0).getString("gm", ""));
        waitFor(() -> kept.exists());
        assertEquals("{\"app_id\":\"YOUR_APP_ID\",\"device_token\":\"Mirror Studio\"}",
                Files.readAllLines(kept.toPath()).get(0));

        // A second home screen must not post again; the sleep gives any such post time to land
        // before the line count is checked.
        Robolectric.buildActivity(MainActivity.class).setup();
        Thread.sleep(500);
        assertEquals(1, Files.readAllLines(kept.toPath()).size());
    }

    /**
     * Returns -1 for a grid that is hidden or has no adapter; otherwise returns the number of apps
     * it holds.
     */
    private static int count(ExitActivity exit, int grid) {
        GridView view = (GridView) exit.findViewById(grid);
        return view.getVisibility() != View.VISIBLE || view.getAdapter() == null ? -1 : view.getAdapter().getCount();
    }

    @Test
    public void exitScreenShowsTheListInSectionsKeepsItAndActsOnTaps() throws Exception {
        // Fourteen apps split into sections of 6, 4 and 4; the third grid reaching 4 signals that
        // the load is done.
        write(data.getRoot(), "demo_app_exit.json", "{\"data\":" + apps(14) + "}");
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
        waitFor(() -> count(exit, R.id.gvAppList2) == 4);
        assertEquals(6, count(exit, R.id.gvAppList));
        assertEquals(4, count(exit, R.id.gvAppList1));
        assertTrue(PrefsStore.getInstance(exit).getValue("exit_json").contains("App 13"));

        GridView awesome = (GridView) exit.findViewById(R.id.gvAppList1);
        // Position 1 in the second section is overall index 6 + 1 = 7, hence app7's link.
        awesome.performItemClick(null, 1, 1);
        assertEquals("market://details?id=app7", shadowOf(exit).getNextStartedActivity().getDataString());
        exit.findViewById(R.id.btnRate).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=quavelio.mirror.Studio",
                shadowOf(exit).getNextStartedActivity().getDataString());
        // btnNo restarts from the splash screen and finishes this one; btnYes, below, only
        // finishes.
        exit.findViewById(R.id.btnNo).performClick();
        assertEquals(SplashActivity.class.getName(), shadowOf(exit).getNextStartedActivity().getComponent().getClassName());
        assertTrue(exit.isFinishing());
        ExitActivity leaving = Robolectric.buildActivity(ExitActivity.class).setup().get();
        leaving.findViewById(R.id.btnYes).performClick();
        assertTrue(leaving.isFinishing());

        // Offline the kept copy shows, and a tap only toasts; back online, a network change reloads.
        online(false);
        // Offline, the screen builds from the copy kept under "exit_json". Three apps fill only
        // the first grid, so the second reports -1.
        PrefsStore.getInstance(exit).setValue("exit_json", "{\"data\":" + apps(3) + "}");
        ExitActivity offline = Robolectric.buildActivity(ExitActivity.class).setup().get();
        assertEquals(3, count(offline, R.id.gvAppList));
        assertEquals(-1, count(offline, R.id.gvAppList1));
        ((GridView) offline.findViewById(R.id.gvAppList)).performItemClick(null, 0, 0);
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        online(true);
        // The connectivity broadcast makes the screen load the backend's fourteen apps, which
        // fills the third grid with 4.
        offline.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> count(offline, R.id.gvAppList2) == 4);
    }

    @Test
    public void sectionSplitKeptJsonAndFailedRequests() throws Exception {
        online(false);
        // Each row is {apps kept, first grid, second grid, third grid}. The first grid takes up to
        // 6 apps, the second up to 4 and the third the rest, and an empty section reports -1; 11
        // apps give 6, 4 and 1.
        int[][] splits = {{5, 5, -1, -1}, {10, 6, 4, -1}, {11, 6, 4, 1}};
        for (int[] split : splits) {
            PrefsStore.getInstance(RuntimeEnvironment.getApplication()).setValue("exit_json", "{\"data\":" + apps(split[0]) + "}");
            ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
            assertEquals(split[1], count(exit, R.id.gvAppList));
            assertEquals(split[2], count(exit, R.id.gvAppList1));
            assertEquals(split[3], count(exit, R.id.gvAppList2));
        }
        // A truncated JSON text and an empty list both hide the whole app area.
        for (String kept : new String[]{"{\"data\":[", "{\"data\":[]}"}) {
            PrefsStore.getInstance(RuntimeEnvironment.getApplication()).setValue("exit_json", kept);
            ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
            assertEquals(View.GONE, exit.findViewById(R.id.loutApps).getVisibility());
        }

        // Online with no list on the backend (404): the splash still opens home, the exit screen shows nothing.
        online(true);
        // No splash file was written, so the request fails; the splash still opens home and
        // privacyLink keeps its reset value.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> splash.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", Config.privacyLink);
        PrefsStore.getInstance(RuntimeEnvironment.getApplication()).setValue("exit_json", "");
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
        // The sleep and idle give the failed exit request time to answer before the test checks
        // that the app area stays hidden.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, exit.findViewById(R.id.loutApps).getVisibility());
    }
}

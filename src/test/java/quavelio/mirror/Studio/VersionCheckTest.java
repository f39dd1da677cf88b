/*
 * Runs VersionChecker against BackendServer's TLS listener, which serves FILE from a temporary
 * folder that each test rewrites before every check. After starting a check, the test polls until
 * a new AlertDialog replaces the latest one or a config entry arrives. In the update lines used
 * here, the fourth and fifth fields give the dialog's title and message, with ^ turning into a
 * line break. Lines of the form #key=value arrive as config entries, and promo= lines describe a
 * promo offered in a dialog.
 */
package quavelio.mirror.Studio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static quavelio.mirror.Studio.BackendTest.waitFor;
import static quavelio.mirror.Studio.BackendTest.write;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.BackendServer;
import quavelio.mirror.Studio.activities.MainActivity;
import quavelio.mirror.Studio.parser.PrefsStore;
import quavelio.mirror.Studio.promo.PromoListener;
import quavelio.mirror.Studio.promo.VersionChecker;

/** The version and promo check against the update server stand-in over TLS; each check waits its 3 seconds. */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {
    /**
     * BackendServer answers only single-segment names ending in _4.php, so this name is served at
     * /quavelio_mirror_Studio_4.php.
     */
    private static final String FILE = "quavelio_mirror_Studio_4.php";
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Port 443 matches the https URL the checker requests. The server is stopped after each
        // test so the next test can bind the port again.
        server = BackendServer.startTls(data.getRoot(), 443);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void homeChecksPromptsTheUpgradeKeepsConfigEntriesAndShowsPromosUntilNever() throws Exception {
        write(data.getRoot(), FILE, "2|quavelio.mirror.Studio|-|New version|Better mirrors.^Update now?\n");
        // Only building the home screen starts this check, so the prompt appears without any
        // direct call to VersionChecker.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("New version", shadowOf(prompt).getTitle().toString());
        assertEquals("Better mirrors.\nUpdate now?", shadowOf(prompt).getMessage().toString());
        // The positive button opens the market page for the package named in the update line.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=quavelio.mirror.Studio", shadowOf(home).getNextStartedActivity().getDataString());

        PreferenceManager.getDefaultSharedPreferences(home).edit().putInt("counter_example.app", 1).commit();
        String promoLine = "promo=example.app|example.app|1|-|Get it|Later||Collage Maker|Make collages\n";
        write(data.getRoot(), FILE, "1|quavelio.mirror.Studio|-|t|m\n#theme=dark\n" + promoLine);
        new VersionChecker().start(home, home);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != prompt);
        // The #theme=dark line was stored through PrefsStore before this assertion runs.
        assertEquals("dark", PrefsStore.getInstance(home).getValue("theme"));
        AlertDialog promo = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Collage Maker", shadowOf(promo).getTitle().toString());
        assertEquals("Never", promo.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // Choosing Never is why the next check, whose promo line is the same, shows no new dialog.
        promo.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        write(data.getRoot(), FILE, "1|quavelio.mirror.Studio|-|t|m\n#theme=light\n" + promoLine);
        new VersionChecker().start(home, home);
        // The theme turning to light shows the check has finished. The latest dialog is still the
        // same promo, so nothing new was shown.
        waitFor(() -> "light".equals(PrefsStore.getInstance(home).getValue("theme")));
        assertSame(promo, ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Runs one check on the given update file; true when it showed a dialog. */
    private boolean check(Activity activity, String file) throws Exception {
        write(data.getRoot(), FILE, file + "#checked=yes\n");
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // The one-element array lets the anonymous listener hand a value to the waiting lambda.
        // The #checked=yes line added to every file makes onConfigEntry fire on each check, so the
        // wait ends even when no dialog appears.
        String[] entry = {null};
        new VersionChecker().start(activity, new PromoListener() {
            public void onPromoResult(PromoResult result) {
            }

            public void onConfigEntry(String key, String value) {
                entry[0] = value;
            }
        });
        waitFor(() -> entry[0] != null || ShadowAlertDialog.getLatestAlertDialog() != before);
        return ShadowAlertDialog.getLatestAlertDialog() != before;
    }

    @Test
    public void upgradeIsSuggestedEveryFifthCheckUnlessImportantAndPromosEveryNthCheck() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        prefs.edit().putInt("counter_2", 1).commit();
        assertFalse(check(activity, "2|p|-|t|m\n"));
        prefs.edit().putInt("counter_2", 5).commit();
        assertTrue(check(activity, "2|p|-|t|m\n"));
        prefs.edit().putInt("counter_3", 1).commit();
        assertTrue(check(activity, "3|p|!|t|m\n"));

        // The promo's third field is 3: a counter of 1 gives no dialog, while a counter of 3 shows
        // it.
        String promo = "promo=example.app|example.app|3|-||||Collage Maker|Make collages\n";
        prefs.edit().putInt("counter_example.app", 1).commit();
        assertFalse(check(activity, "1|p|-|t|m\n" + promo));
        prefs.edit().putInt("counter_example.app", 3).commit();
        assertTrue(check(activity, "1|p|-|t|m\n" + promo));
    }
}

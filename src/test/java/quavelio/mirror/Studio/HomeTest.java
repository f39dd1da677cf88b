/*
 * Drives MainActivity's buttons, menu, ads and back key under Robolectric, together with the
 * Mirror and MyCreationActivity screens they open. Each test starts from a freshly set-up home
 * screen. afterPermission walks a button through each answer to the storage permission request and
 * returns what the button finally opens, so one test covers both the permission flow and the
 * target. Results are fed back through receiveResult, and effects are read from started intents,
 * toasts, dialogs and written files.
 */
package quavelio.mirror.Studio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import quavelio.mirror.Studio.activities.ExitActivity;
import quavelio.mirror.Studio.activities.MainActivity;
import quavelio.mirror.Studio.activities.Mirror;
import quavelio.mirror.Studio.activities.MyCreationActivity;
import quavelio.mirror.Studio.activities.WebActivity;
import quavelio.mirror.Studio.parser.Config;

/** The home screen's jobs, the mirror and the creations grid, as MainActivity joins them. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * The storage read permission that the gated buttons here request.
     */
    private static final String READ = "android.permission.READ_EXTERNAL_STORAGE";
    /**
     * Action of the intent Robolectric records when an activity requests permissions; it
     * identifies that request among started activities.
     */
    private static final String REQUEST = "android.content.pm.action.REQUEST_PERMISSIONS";
    private MainActivity home;

    @Before
    public void setUp() {
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * First child of the system content frame, which is the root view the activity passed to
     * setContentView.
     */
    static View content(Activity activity) {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private ShadowActivity shadow() {
        return shadowOf(home);
    }

    /**
     * Denied, the button asks for the permission with code; a cancelled request, or a denial that
     * may not be asked again, asks no more; a plain denial asks again; granted, returns what it then
     * opened.
     */
    private ShadowActivity.IntentForResult afterPermission(Runnable button, int code) {
        // Denying first makes the button go through the request path instead of opening its target
        // directly.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(READ);
        button.run();
        assertEquals(code, shadow().getLastRequestedPermission().requestCode);
        Intent request = shadow().getNextStartedActivityForResult().intent;
        assertEquals(REQUEST, request.getAction());
        // A cancelled request result must not trigger another request.
        shadow().receiveResult(request, Activity.RESULT_CANCELED, null);
        // -1 is PackageManager.PERMISSION_DENIED for READ.
        Intent denied = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{READ})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{-1});
        shadow().receiveResult(request, Activity.RESULT_OK, denied);
        // Without the rationale flag the denial counts as final, so nothing new is started.
        assertNull(shadow().getNextStartedActivityForResult());
        // With the rationale flag set, the same denial makes the activity ask again.
        shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(READ, true);
        shadow().receiveResult(request, Activity.RESULT_OK, denied);
        assertEquals(REQUEST, shadow().getNextStartedActivityForResult().intent.getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ);
        // 0 is PERMISSION_GRANTED; delivering it with the button's code makes the activity open
        // the button's target, which this method returns.
        home.onRequestPermissionsResult(code, new String[]{READ}, new int[]{0});
        return shadow().getNextStartedActivityForResult();
    }

    @Test
    public void mirrorButtonAsksPermissionThenOpensMirrorShowsTheInterstitialAndReopensOnceAfterASave() throws Exception {
        // The mirror button asks with code 36 and, once granted, opens Mirror for a result with
        // code 23.
        ShadowActivity.IntentForResult mirror = afterPermission(() -> home.createvideo(null), 36);
        assertEquals(Mirror.class.getName(), mirror.intent.getComponent().getClassName());
        assertEquals(23, mirror.requestCode);
        // interstitialAd is private, so it is read by reflection.
        Field interstitial = MainActivity.class.getDeclaredField("interstitialAd");
        interstitial.setAccessible(true);
        assertTrue("reloaded after being shown", ((com.google.android.gms.ads.InterstitialAd) interstitial.get(home)).isLoaded());

        // A successful Mirror result starts a further activity for result with code 26. A
        // successful result for that one starts nothing more, so the reopen happens once.
        shadow().receiveResult(mirror.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult again = shadow().getNextStartedActivityForResult();
        assertEquals(26, again.requestCode);
        shadow().receiveResult(again.intent, Activity.RESULT_OK, null);
        assertNull(shadow().getNextStartedActivityForResult());
    }

    @Test
    public void mirrorShowsThePickedPhotoMirroredAndSavesItAsPng() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        // A 4×2 blue image with red at (0,0) and green at (1,1); after mirroring, column 3 copies
        // column 0 and column 2 copies column 1.
        Bitmap source = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLUE);
        source.setPixel(0, 0, Color.RED);
        source.setPixel(1, 1, Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ActivityController<Mirror> controller = Robolectric.buildActivity(Mirror.class).setup();
        Mirror mirror = controller.get();
        ShadowActivity.IntentForResult pick = shadowOf(mirror).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Feeds the file URI back as the picker's answer, which Mirror decodes and mirrors.
        shadowOf(mirror).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        ((LinearLayout) content(mirror)).getChildAt(1).performClick();

        // Saving finishes the screen with RESULT_OK and leaves a single PNG in the creations
        // folder.
        assertEquals(Activity.RESULT_OK, shadowOf(mirror).getResultCode());
        assertTrue(mirror.isFinishing());
        File[] saved = Mirror.creationsFolder(mirror).listFiles();
        assertEquals(1, saved.length);
        Bitmap result = BitmapFactory.decodeFile(saved[0].getPath());
        // Red from (0,0) reappears at (3,0) and green from (1,1) at (2,1), while the left-half
        // pixel (1,0) stays blue.
        assertEquals(Color.RED, result.getPixel(0, 0));
        assertEquals(Color.RED, result.getPixel(3, 0));
        assertEquals(Color.GREEN, result.getPixel(1, 1));
        assertEquals(Color.GREEN, result.getPixel(2, 1));
        assertEquals(Color.BLUE, result.getPixel(1, 0));

        // The picker intent is read with getNextStartedActivity; answering it with a cancel makes
        // Mirror finish with RESULT_CANCELED.
        Mirror cancelled = Robolectric.buildActivity(Mirror.class).setup().get();
        shadowOf(cancelled).receiveResult(shadowOf(cancelled).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void myCreationsListsSavedPhotosNewestFirstSharesAndDeletesThem() throws Exception {
        // The creations button asks with code 15 and then opens MyCreationActivity.
        assertEquals(MyCreationActivity.class.getName(),
                afterPermission(() -> home.myvideo(null), 15).intent.getComponent().getClassName());

        File folder = Mirror.creationsFolder(home);
        folder.mkdirs();
        File older = new File(folder, "older.png");
        File newer = new File(folder, "newer.png");
        // older.png is empty yet still listed, because the grid filters by extension only;
        // newer.png holds a real image.
        older.createNewFile();
        try (FileOutputStream out = new FileOutputStream(newer)) {
            Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Timestamps of 1,000,000 and 2,000,000 ms put newer.png at position 0.
        older.setLastModified(1000000L);
        newer.setLastModified(2000000L);
        MyCreationActivity creations = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
        GridView grid = (GridView) content(creations);
        assertEquals(2, grid.getAdapter().getCount());
        // Thumbnails load asynchronously, so the test waits until the first cell's image view has
        // a drawable.
        BackendTest.waitFor(() -> grid.getChildCount() > 0
                && ((ImageView) grid.getChildAt(0).findViewById(R.id.imgIcon)).getDrawable() != null);

        // A view built fresh from the adapter for position 0 carries the share, icon and delete
        // handlers for newer.png.
        View first = grid.getAdapter().getView(0, null, grid);
        first.findViewById(R.id.imgShare).performClick();
        Intent chooser = shadowOf(creations).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent, whose stream is newer.png's file URI.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(newer), send.getParcelableExtra(Intent.EXTRA_STREAM));

        first.findViewById(R.id.imgIcon).performClick();
        Dialog full = ShadowDialog.getLatestDialog();
        assertTrue(full.isShowing());
        assertTrue(full.findViewById(R.id.imgDisplay) != null);

        // Delete first asks for confirmation; only the positive button removes the file. The
        // adapter count drops to 1 once the main looper has run.
        first.findViewById(R.id.imgDelete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(newer.exists());
        assertEquals(1, grid.getAdapter().getCount());

        // Deleting the remaining photo empties the grid, which shows the "No Image Found.." toast.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.imgDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(older.exists());
        assertEquals("No Image Found..", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareWritesTheIconAndOffersItWithTheStoreLink() {
        // Sharing asks with code 1, writes image.png into the external cache, and offers it
        // through a chooser together with the store link.
        Intent chooser = afterPermission(() -> home.share(null), 1).intent;
        File image = new File(home.getExternalCacheDir(), "image.png");
        assertTrue(BitmapFactory.decodeFile(image.getPath()) != null);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(image), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("https://play.google.com/store/apps/details?id=quavelio.mirror.Studio",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rateAndMoreAppsOpenTheirLinksOrToastWithoutAHandler() {
        Config.acLink = "market://search?q=pub:Quavelio";
        home.rateus(null);
        assertEquals("market://details?id=quavelio.mirror.Studio", shadow().getNextStartedActivity().getDataString());
        home.more(null);
        assertEquals(Config.acLink, shadow().getNextStartedActivity().getDataString());

        // With checkActivities on, Robolectric throws for intents no installed activity handles,
        // so both buttons fall back to the same toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        home.rateus(null);
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        home.more(null);
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Clicks the menu view, takes the popup it showed, and fires that popup's item listener
     * directly with the chosen item.
     */
    private void menuItem(int id) {
        home.findViewById(R.id.menu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
    }

    @Test
    public void menuOpensPrivacyPolicyAndMoreAppsOnlineAndToastsOffline() {
        Config.privacyLink = "http://backend.example/privacy.html";
        Config.acLink = "market://search?q=pub:Quavelio";
        menuItem(R.id.privacy_policy);
        Intent web = shadow().getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // Starting WebActivity with the recorded intent checks that the page it loads is
        // Config.privacyLink.
        WebActivity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        assertEquals(Config.privacyLink, shadowOf((android.webkit.WebView) content(page)).getLastLoadedUrl());
        menuItem(R.id.more);
        assertEquals(Config.acLink, shadow().getNextStartedActivity().getDataString());
        menuItem(R.id.rate);
        assertEquals("market://details?id=quavelio.mirror.Studio", shadow().getNextStartedActivity().getDataString());

        // A null active network makes the privacy and more-apps items toast instead of starting
        // anything.
        shadowOf(home.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        menuItem(R.id.privacy_policy);
        assertEquals("No Internet Connection..", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        menuItem(R.id.more);
        assertEquals("No Internet Connection..", ShadowToast.getTextOfLatestToast());
        assertNull(shadow().getNextStartedActivity());
    }

    @Test
    public void nativeAdFillsAdUnit() {
        LinearLayout container = (LinearLayout) home.findViewById(R.id.native_ad_container);
        // The container holds one inflated ad view whose title and call-to-action texts come from
        // the loaded ad.
        assertEquals(1, container.getChildCount());
        assertEquals("Sponsored app", ((TextView) container.findViewById(R.id.native_ad_title)).getText().toString());
        assertEquals("Install", ((TextView) container.findViewById(R.id.native_ad_call_to_action)).getText().toString());
        // Layout runs when the looper idles; after that, both texts must have non-zero width and
        // height.
        shadowOf(Looper.getMainLooper()).idle();
        for (int id : new int[] {R.id.native_ad_title, R.id.native_ad_call_to_action}) {
            View text = container.findViewById(id);
            assertTrue("ad text takes room", text.getWidth() > 0 && text.getHeight() > 0);
        }
    }

    @Test
    public void backOpensTheExitScreenAsTheOnlyScreen() {
        home.onBackPressed();
        Intent exit = shadow().getNextStartedActivity();
        assertEquals(ExitActivity.class.getName(), exit.getComponent().getClassName());
        // NEW_TASK together with CLEAR_TASK makes the exit screen replace the whole task, so home
        // is not left beneath it.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, exit.getFlags());
    }
}

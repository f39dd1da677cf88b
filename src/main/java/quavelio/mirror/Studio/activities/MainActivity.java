/*
 * Runs the home screen. Two buttons, gated on READ_EXTERNAL_STORAGE from Android M on, open the
 * mirror screen or the saved creations; a popup menu offers a privacy page, more apps, share and
 * rate, and back opens ExitActivity. onCreate creates and loads an AdMob interstitial that is
 * shown when the mirror opens and reloaded whenever it closes. It also runs a one-time
 * TokenRegistrationTask guarded by the "gm" preference, loads a Facebook native ad into its
 * container when online, and starts a VersionChecker whose config entries are saved to PrefsStore.
 * Permission request codes 1, 15 and 36 and activity result codes 23, 26 and 2 connect the request
 * methods to the result callbacks.
 */
package quavelio.mirror.Studio.activities;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import quavelio.mirror.Studio.R;
import quavelio.mirror.Studio.task.TokenRegistrationTask;
import quavelio.mirror.Studio.parser.Config;
import quavelio.mirror.Studio.parser.NetworkChangeReceiver;
import quavelio.mirror.Studio.parser.PrefsStore;
import quavelio.mirror.Studio.promo.PromoListener;
import quavelio.mirror.Studio.promo.VersionChecker;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, PromoListener {
    /**
     * The "gm" preference as fetchOnce last read it: an empty string before it is first written,
     * "0" while the task has not run, "1" once it has been started.
     */
    String gmState;
    /**
     * These are static, so they are shared by every instance; fetchOnce reassigns them on each
     * call.
     */
    static SharedPreferences prefs;
    static SharedPreferences.Editor prefsEditor;
    private InterstitialAd interstitialAd;
    private NativeAd nativeAd;
    private LinearLayout nativeAdContainer;
    private LinearLayout adUnitView;
    private NetworkChangeReceiver networkReceiver;

    // Runs the task only once, tracked by the "gm" preference
       private void fetchOnce (String token) {
        // An unset key is first written as "0", so the checks below always see "0" or "1". The
        // task starts only when online and the value is "0", and the value then becomes "1". An
        // offline start leaves "0", so a later onCreate tries again. Any exception is swallowed;
        // if execute throws, the commit is skipped and the value stays "0".
        prefs = getSharedPreferences(this.getPackageName(), Context.MODE_PRIVATE);
        gmState = prefs.getString("gm", "");
        if (gmState.equals("")) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("gm", "0");
            editor.commit();
            gmState = prefs.getString("gm", "");
        }
        if (Config.isNetworkAvailable(this)) {
            try {
                if (gmState.equals("0")) {
                    // onCreate passes the app name string as the token.
                    new TokenRegistrationTask(getApplicationContext()).execute(token);
                    prefsEditor = prefs.edit();
                    prefsEditor.putString("gm", "1");
                    prefsEditor.commit();
                }
            } catch (Exception e) {
            }
        }
    }
    TextView titleText;
    ImageView menuButton;
    /**
     * Only the menu button gets a listener here; the other actions are public methods with a
     * single View parameter, the signature the android:onClick layout attribute calls.
     */
    private void bindViews() {
        titleText = (TextView) findViewById(R.id.lblTitle);
        nativeAdContainer = (LinearLayout) findViewById(R.id.native_ad_container);
        menuButton= (ImageView)findViewById(R.id.menu);
        menuButton.setOnClickListener(this);

    }
    public void openStoreListing() {
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(MainActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Request code 26 has no action in onActivityResult.
     */
    private void openMyCreations() {
        Intent intent = new Intent(this, MyCreationActivity.class);
        startActivityForResult(intent, 26);

    }

    /**
     * The interstitial is shown right after the mirror starts, and only if it has finished
     * loading.
     */
    private void openMirror() {
            Intent intent = new Intent(this, Mirror.class);
            startActivityForResult(intent, 23);
            showInterstitial();
    }

    /**
     * Builds the ad without loading it; onCreate calls loadInterstitial right after assigning the
     * result.
     */
    private InterstitialAd createInterstitial() {
        InterstitialAd interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getString(R.string.interstitial_full_screen));
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // When the ad closes, another load is requested so the field holds a new one for
                // the next showInterstitial.
                loadInterstitial();
            }
        });
        return interstitial;
    }

    private void loadInterstitial() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * A missing or not yet loaded ad is skipped, so no ad is shown that time.
     */
    private void showInterstitial() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }
    /**
     * Writes the launcher icon as image.png in the external cache directory, replacing it each
     * time, then opens a chooser to send that image with a store link as text. A failure while
     * writing is rethrown as a RuntimeException.
     */
    private void share() {
        Bitmap bitmapImage = BitmapFactory.decodeResource(MainActivity.this.getResources(),
                R.mipmap.ic_launcher);
        //create a file to write bitmap data
        File f = new File(MainActivity.this.getExternalCacheDir() + "/" + "image.png");

        try {
            FileOutputStream fos = new FileOutputStream(f);
            //write the bitmap as PNG into the file
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
            // The stream is flushed and closed before the intent is built, so the file is complete
            // when another app reads it.
            fos.flush();
            fos.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + MainActivity.this.getPackageName());
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
        startActivity(Intent.createChooser(share, "Share Image using"));

    }

    /**
     * From Android M on, the mirror opens only with READ_EXTERNAL_STORAGE granted; otherwise
     * permission is asked for with code 36, and onRequestPermissionsResult opens the mirror once
     * it is granted. Older versions grant permissions at install, so the mirror opens at once.
     */
    public void createvideo(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this.getApplicationContext(), "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
                openMirror();

            } else if (ContextCompat.checkSelfPermission(this.getApplicationContext(), "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 36);
            }
        } else {
            openMirror();

        }
    }

    /**
     * Offline, nothing is loaded; onNetworkChanged calls this again when connectivity changes.
     */
    public void loadNativeAdIfOnline() {
        if (Config.isNetworkAvailable(this)) {
            loadNativeAd();
        }
    }

    /**
     * Each call makes a new NativeAd and replaces the field. Once loaded, the ad_unit layout is
     * inflated, filled with the ad's title, social context, body, call to action, icon, media and
     * an AdChoices view, and put into the container. Errors, clicks and impression logging get no
     * handling.
     */
    public void loadNativeAd() {
        nativeAd = new NativeAd(this, getResources().getString(R.string.native_fb));
        nativeAd.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
                LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
                // Inflated with attachToRoot false, so the container's layout params are used but
                // the view is added explicitly below.
                adUnitView = (LinearLayout) inflater.inflate(R.layout.ad_unit,
                        nativeAdContainer, false);
                if (nativeAdContainer != null) {
                    // Old content is removed first, so loads repeated on network changes do not
                    // stack ad units.
                    nativeAdContainer.removeAllViews();
                }

                nativeAdContainer.addView(adUnitView);

                ImageView adIcon = (ImageView) adUnitView.findViewById(R.id.native_ad_icon);
                TextView adTitle = (TextView) adUnitView.findViewById(R.id.native_ad_title);
                MediaView adMedia = (MediaView) adUnitView.findViewById(R.id.native_ad_media);
                TextView adSocialContext = (TextView) adUnitView.findViewById(R.id.native_ad_social_context);
                TextView adBody = (TextView) adUnitView.findViewById(R.id.native_ad_body);
                Button adCallToAction = (Button) adUnitView.findViewById(R.id.native_ad_call_to_action);

                adTitle.setText(nativeAd.getAdTitle());
                adSocialContext.setText(nativeAd.getAdSocialContext());
                adBody.setText(nativeAd.getAdBody());
                adCallToAction.setText(nativeAd.getAdCallToAction());

                NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), adIcon);
                adMedia.setNativeAd(nativeAd);

                LinearLayout adChoicesContainer = (LinearLayout) adUnitView.findViewById(R.id.ad_choices_container);
                com.facebook.ads.AdChoicesView adChoicesView = new com.facebook.ads.AdChoicesView(MainActivity.this, nativeAd, true);
                adChoicesContainer.addView(adChoicesView);


                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(adTitle);
                clickableViews.add(adCallToAction);
                // Registers the container, with only the title and the call-to-action button as
                // the clickable views.
                nativeAd.registerViewForInteraction(nativeAdContainer, clickableViews);
            }

            @Override
            public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {

            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {

            }

            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {

            }
        });
        nativeAd.loadAd();

    }
    /**
     * Unlike the menu's more item, this skips the network and null checks on Config.acLink.
     */
    public void more(View view) {
        openMoreApps();
    }
    /**
     * Opens Config.acLink; when no app can handle it, only a toast is shown.
     */
    private void openMoreApps(){
        Uri uri = Uri.parse(Config.acLink);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(MainActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }

    }
    /**
     * Same permission gate as createvideo, with request code 15 leading to openMyCreations.
     */
    public void myvideo(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this.getApplicationContext(), "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
                openMyCreations();

            } else if (ContextCompat.checkSelfPermission(this.getApplicationContext(), "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 15);
            }
        } else {
            openMyCreations();

        }
    }

    /**
     * Only RESULT_OK is handled. Code 23, a mirror run that returned OK, starts Mirror again under
     * code 26 and tries the interstitial. Code 26 does nothing. Code 2 passes RESULT_OK back to
     * this activity's caller and finishes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 23:
                    startActivityForResult(new Intent(MainActivity.this, Mirror.class), 26);
                    showInterstitial();
                    break;
                case 26:
                    break;
                case 2:
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
    }


    /**
     * super is not called, so back does not finish this activity itself. ExitActivity starts in a
     * new task, clearing the task it is launched into, so it becomes that task's root.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, ExitActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

    }

    /**
     * Only the menu button is routed here, and it opens the popup menu.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.menu:
                showPopup(v);
                break;
        }
    }

    /**
     * The title feature is requested before setContentView, since window features must be set
     * before content is added. The interstitial is created before loadInterstitial uses it, and
     * bindViews runs before the native ad load so the container field is set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        interstitialAd = createInterstitial();
        loadInterstitial();
        fetchOnce(getString(R.string.app_name));
        bindViews();
        loadNativeAdIfOnline();
        // This activity is passed as both arguments; as a PromoListener it receives onConfigEntry
        // and onPromoResult.
        new VersionChecker().start(this, this);
    }

    /**
     * Called on connectivity changes, so a native ad that could not load offline is tried again.
     */
    public void onNetworkChanged() {
        loadNativeAdIfOnline();
    }

    /**
     * A new receiver is registered on each resume and unregistered in onPause, so only one is
     * active while the screen is in front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        networkReceiver = new NetworkChangeReceiver(this);
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(networkReceiver);
    }

    /**
     * Each key and value pair is saved to PrefsStore, the same store ExitActivity reads its cached
     * list from.
     */
    @Override
    public void onConfigEntry(String key, String value) {
        PrefsStore.getInstance(this).setValue(key, value);
    }

    /**
     * The promo result is only logged.
     */
    @Override
    public void onPromoResult(PromoResult result) {
        Log.v("MainActivity", "promo result: " + result);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // These codes match the requests: 1 is share, 15 is creations, 36 is mirror. A cancelled
        // request has no results and does nothing. A first grant result of PERMISSION_GRANTED
        // continues the action; otherwise the permission is asked for again while it is still
        // missing and the user has not chosen never to be asked again.
        if (grantResults.length == 0) {
            return;
        }
        switch (requestCode) {
            case 1:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    share();
                    return;
                } else if (checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED
                        && shouldShowRequestPermissionRationale("android.permission.READ_EXTERNAL_STORAGE")) {
                    requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 1);
                    return;
                } else {
                    return;
                }
            case 15:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openMyCreations();
                    return;
                } else if (checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED
                        && shouldShowRequestPermissionRationale("android.permission.READ_EXTERNAL_STORAGE")) {
                    requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 15);
                    return;
                } else {
                    return;
                }
            case 36:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openMirror();
                    return;
                } else if (checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED
                        && shouldShowRequestPermissionRationale("android.permission.READ_EXTERNAL_STORAGE")) {
                    requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 36);
                    return;
                } else {
                    return;
                }
            // Request codes other than 1, 15 and 36 are ignored.
            default:
                return;
        }
    }

    public void rateus(View view) {
        openStoreListing();
    }

    /**
     * From Android M on, sharing needs READ_EXTERNAL_STORAGE; without it, permission is asked for
     * with code 1, and onRequestPermissionsResult then calls share.
     */
    public void share(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
                share();
            } else if (checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 1);
            }
        } else {
            share();
        }
    }
    /**
     * Inflates splash_menu and handles its items below. A declared field named mPopup is looked up
     * by reflection and set accessible; if the lookup fails, the error is printed and the menu
     * still shows.
     */
    public void showPopup(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        popup.getMenuInflater().inflate(R.menu.splash_menu, popup.getMenu());
        try {
            Class<?> menuHelper = Class.forName(popup.getClass().getName());
            menuHelper.getDeclaredField("mPopup").setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Starts as true and turns false only when READ_EXTERNAL_STORAGE is missing on
                // Android M or later.
                boolean canShare = true;
                switch (menuItem.getItemId()) {
                    // The privacy page opens only when online and Config.privacyLink is set;
                    // otherwise the no-internet toast is shown, even when online with no link.
                    case R.id.privacy_policy:
                        if (Config.isNetworkAvailable(MainActivity.this) && Config.privacyLink != null) {
                            Intent intent = new Intent(MainActivity.this, WebActivity.class);
                            startActivity(intent);
                            break;
                        }
                        Toast.makeText(MainActivity.this, "No Internet Connection..", Toast.LENGTH_SHORT).show();
                        break;
                    case R.id.more:
                        // Same rule as the privacy item, applied to Config.acLink.
                        if (Config.isNetworkAvailable(MainActivity.this) && Config.acLink != null) {
                            openMoreApps();
                            break;
                        }
                        Toast.makeText(MainActivity.this, "No Internet Connection..", Toast.LENGTH_SHORT).show();
                        break;
                    case R.id.share:
                        // On Android M and later this branch always returns true: it shares if
                        // permission is granted and otherwise asks with code 1. Older versions
                        // fall through to share directly.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (MainActivity.this.checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                                canShare = false;
                            }
                            if (canShare) {
                                share();
                                return true;
                            } else if (MainActivity.this.checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                                MainActivity.this.requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 1);
                                return true;
                            } else {
                                return true;
                            }
                        }
                        share();
                        break;
                    case R.id.rate:
                        openStoreListing();
                        break;
                }
                // true marks the item click as handled, including ids not matched above.
                return true;
            }
        });
        popup.show();
    }
}

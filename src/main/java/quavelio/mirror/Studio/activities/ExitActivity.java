/*
 * Shows an exit screen with up to three grids of promoted apps, a rate button, and yes/no buttons
 * that either close the screen or go back to SplashActivity. onCreate binds the views and calls
 * loadApps. When a network is up, loadApps shows the list held in Config.exitApps and asks
 * AppListLoader for a fresh one; offline, it parses the JSON cached under "exit_json" in
 * PrefsStore. A fetched list arrives in onExitApps, is kept in Config.exitApps and goes to
 * showAppList, which splits one list by position across the three grids. A NetworkChangeReceiver
 * is registered with this activity in onResume and removed in onPause, and onNetworkChanged reruns
 * loadApps.
 */
package quavelio.mirror.Studio.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import quavelio.mirror.Studio.R;
import quavelio.mirror.Studio.adapter.AppListAdapter;
import quavelio.mirror.Studio.adapter.AppListAdapterAlt;
import quavelio.mirror.Studio.adapter.RatingAdapter;
import quavelio.mirror.Studio.parser.AppInfo;
import quavelio.mirror.Studio.parser.AppListLoader;
import quavelio.mirror.Studio.parser.Config;
import quavelio.mirror.Studio.parser.ExpandableGridView;
import quavelio.mirror.Studio.parser.NetworkChangeReceiver;
import quavelio.mirror.Studio.parser.PrefsStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExitActivity extends Activity implements AppListLoader.AppListCallback {
    /**
     * These lists back the three grids and are read again by the item click listeners in onCreate,
     * so a grid position is the same index in its list; showAppList clears them before each fill.
     */
    ArrayList<AppInfo> recommendedItems, awesomeItems, likeItems;
    AppListLoader loader;
    BroadcastReceiver networkReceiver;
    private PrefsStore prefs;
    private LinearLayout appsLayout;
    private TextView yesButton, noButton, rateButton, recommendedTitle, awesomeTitle, likeTitle;
    ExpandableGridView gridRecommended, gridAwesome, gridLiked;
    /**
     * Exclusive end indexes into the full list, set by showAppList before it calls showSections;
     * the recommended slice starts at 0 and the awesome slice at 6.
     */
    int recommendedLimit, awesomeLimit, likeLimit;

    /**
     * Appends slices of list to the section lists and gives each shown grid a new adapter; a
     * section that isn't shown has its grid and title set to GONE. Slices are [0,
     * recommendedLimit), [6, awesomeLimit) and [10, list.size()), so the limits must be set and
     * the lists cleared first. Example with 12 apps: 6 recommended, 4 awesome (indexes 6 to 9) and
     * 2 liked (10 and 11).
     */
    private void showSections(boolean showRecommended, boolean showAwesome, boolean showLike, ArrayList<AppInfo> list) {
        if (showRecommended) {
            // The outer layout is made visible only here, so it stays hidden until a list with the
            // recommended section is shown; showAppList always asks for that section.
            appsLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < recommendedLimit; i++) {
                recommendedItems.add(list.get(i));
                Log.d("size", "setRecyclerView: " + recommendedItems.size());

            }
            final AppListAdapter adapter = new AppListAdapter(this, recommendedItems);
            Runnable runnable = new Runnable() {
                public void run() {
                    gridRecommended.setAdapter(adapter);
                }
            };
            // runOnUiThread runs the runnable at once when already on the UI thread and posts it
            // otherwise, so setAdapter always happens on the UI thread.
            runOnUiThread(runnable);
            gridRecommended.setVisibility(View.VISIBLE);
            recommendedTitle.setVisibility(View.VISIBLE);

        } else {
            gridRecommended.setVisibility(View.GONE);
            recommendedTitle.setVisibility(View.GONE);
        }
        if (showAwesome) {
            for (int i = 6; i < awesomeLimit; i++) {
                awesomeItems.add(list.get(i));
                Log.d("size", "setRecyclerView: " + awesomeItems.size());
            }
            final AppListAdapterAlt adapter = new AppListAdapterAlt(this, awesomeItems);
            Runnable runnable = new Runnable() {
                public void run() {
                    gridAwesome.setAdapter(adapter);
                }
            };
            runOnUiThread(runnable);
            gridAwesome.setVisibility(View.VISIBLE);
            awesomeTitle.setVisibility(View.VISIBLE);

        } else {
            gridAwesome.setVisibility(View.GONE);
            awesomeTitle.setVisibility(View.GONE);
        }
        if (showLike) {
            for (int i = 10; i < list.size(); i++) {
                likeItems.add(list.get(i));
                Log.d("size", "setRecyclerView: " + likeItems.size());
            }
            final RatingAdapter adapter = new RatingAdapter(this, likeItems);
            Runnable runnable = new Runnable() {
                public void run() {
                    gridLiked.setAdapter(adapter);
                }
            };
            runOnUiThread(runnable);
            gridLiked.setVisibility(View.VISIBLE);
            likeTitle.setVisibility(View.VISIBLE);

        } else {
            gridLiked.setVisibility(View.GONE);
            likeTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the views, keeps the titles and the outer layout hidden until showSections reveals
     * them, creates the three section lists and wires the buttons. It must run before loadApps,
     * since showAppList clears these lists and showSections touches these views.
     */
    private void bindViews() {
        noButton = (TextView) findViewById(R.id.btnNo);
        yesButton = (TextView) findViewById(R.id.btnYes);
        rateButton = (TextView) findViewById(R.id.btnRate);
        gridRecommended = (ExpandableGridView) findViewById(R.id.gvAppList);
        gridRecommended.setExpanded(true);
        gridAwesome = (ExpandableGridView) findViewById(R.id.gvAppList1);
        gridAwesome.setExpanded(true);
        gridLiked = (ExpandableGridView) findViewById(R.id.gvAppList2);
        gridLiked.setExpanded(true);
        recommendedTitle = (TextView) findViewById(R.id.tv_recomm_app);
        awesomeTitle = (TextView) findViewById(R.id.tv_awsm_app);
        likeTitle = (TextView) findViewById(R.id.tv_like_app);
        recommendedTitle.setVisibility(View.GONE);
        awesomeTitle.setVisibility(View.GONE);
        likeTitle.setVisibility(View.GONE);
        appsLayout = (LinearLayout) findViewById(R.id.loutApps);
        appsLayout.setVisibility(View.GONE);
        recommendedItems = new ArrayList<>();
        awesomeItems = new ArrayList<>();
        likeItems = new ArrayList<>();
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the Play Store web listing for this package in a new task, clearing the
                // task it is launched into; when no app can handle the link, only a toast is
                // shown.
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id="
                        + getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(ExitActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }
        });
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Yes closes this screen without starting anything else.
                finish();
            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No goes back to SplashActivity and finishes this screen so it is not left under
                // it.
                Intent intent = new Intent(ExitActivity.this, SplashActivity.class);
                startActivity(intent);
                finish();

            }
        });
    }

    /**
     * This activity, which implements AppListLoader.AppListCallback, is passed to the loader; a
     * fetched exit list comes back through onExitApps.
     */
    private void loadAppList() {
        loader.loadExitApps(this, Config.exitPath);
    }

    /**
     * Picks the sections by list size. Fewer than 6 apps: recommended only, with all items, e.g. 4
     * apps give indexes 0 to 3. From 6 to 10: recommended gets 0 to 5 and awesome the rest, e.g. 8
     * apps give 6 and 2. More than 10: awesome stops at index 9 and the like section takes the
     * rest. An empty list would show an empty recommended section, but every caller checks for a
     * non-empty list first.
     */
    private void showAppList(ArrayList<AppInfo> list) {
        // showSections only appends, so without clearing, each reload would add the same apps
        // again after the old ones.
        recommendedItems.clear();
        awesomeItems.clear();
        likeItems.clear();

        if (list.size() < 6) {
            //show sectionRecommended only
            recommendedLimit = list.size();
            showSections(true, false, false, list);

        } else {
            //show sectionRecommended and sectionAwesome, plus sectionLike when there are more than ten apps
            recommendedLimit = 6;
            if (list.size() <= 10) {
                awesomeLimit = list.size();
                showSections(true, true, false, list);


            } else {
                awesomeLimit = 10;
                likeLimit = list.size();
                showSections(true, true, true, list);
            }
        }
    }


    /**
     * Returns false when there is no active network or it is neither connected nor connecting.
     * Otherwise it returns true if mobile data is connected or connecting, and else whether Wi-Fi
     * is. An active network that is neither mobile nor Wi-Fi therefore counts as unavailable.
     */
    private boolean isNetworkAvailable() {
        boolean newNetworkAvailable;
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
            newNetworkAvailable = false;
        } else {
            NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mobileInfo == null || !mobileInfo.isConnectedOrConnecting()) {
                newNetworkAvailable = wifiInfo != null && wifiInfo.isConnectedOrConnecting();
            } else {
                newNetworkAvailable = true;
            }
        }
        return newNetworkAvailable;
    }

    /**
     * Expects the cached string to be a JSON object with a "data" array. A missing or empty
     * string, or an empty array, shows nothing. Malformed JSON, or a missing "data" key, which
     * makes getJSONArray throw, is printed and ignored.
     */
    private void loadCachedApps() {
        String json = prefs.getValue("exit_json");
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject cachedData = new JSONObject(json);
                JSONArray array = cachedData.getJSONArray("data");
                if (array.length() != 0) {
                    ArrayList<AppInfo> savedAppInfos = loader.parseApps(array);
                    showAppList(savedAppInfos);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Online, the last list kept in Config.exitApps is shown at once when it has items, while a
     * fetch is also requested, and its result replaces the grids through onExitApps. Offline, only
     * the cached JSON is used.
     */
    public void loadApps() {
        if (isNetworkAvailable()) {
            loadAppList();
            if (Config.exitApps.size() > 0) {
                showAppList(Config.exitApps);
            } else {
                loadAppList();
            }
        } else {
            loadCachedApps();
        }
    }

    /**
     * Called on connectivity changes, so the grids are rebuilt from a new fetch or from the cache.
     */
    public void onNetworkChanged() {
        loadApps();
    }

    /**
     * Splash lists are not used on this screen.
     */
    @Override
    public void onSplashApps(ArrayList<AppInfo> appInfos) {

    }

    /**
     * A null or empty result is ignored, so a failed or empty fetch does not blank what is shown.
     * A non-empty one is kept in Config.exitApps, so the next loadApps can show it without
     * waiting.
     */
    @Override
    public void onExitApps(ArrayList<AppInfo> appInfos) {
        if (appInfos != null) {
            if (appInfos.size() > 0) {
                Config.exitApps = appInfos;
                showAppList(appInfos);
            }
        }
    }

    /**
     * The back key does nothing here; the screen is left through the yes or no buttons.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Order matters: the loader and prefs must exist before loadApps reads them, and bindViews
     * must run before loadApps fills the grids.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_back);
        loader = new AppListLoader();
        prefs = PrefsStore.getInstance(this);
        bindViews();
        loadApps();
        // Each listener opens the link at the tapped position in its own section list. It needs a
        // network, or it only shows a toast, and it shows a toast when no app can open the link.
        gridRecommended.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isNetworkAvailable()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(recommendedItems.get(position).getLink()));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(ExitActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(ExitActivity.this, "No internet connection", Toast.LENGTH_SHORT).show();
                }


            }
        });
        gridAwesome.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isNetworkAvailable()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(awesomeItems.get(position).getLink()));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(ExitActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(ExitActivity.this, "No internet connection", Toast.LENGTH_SHORT).show();
                }


            }
        });
        gridLiked.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isNetworkAvailable()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(likeItems.get(position).getLink()));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(ExitActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(ExitActivity.this, "No internet connection", Toast.LENGTH_SHORT).show();
                }


            }
        });

    }

    /**
     * Pairs with the registration in onResume; each resume makes a new receiver, and this call
     * removes the current one.
     */
    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(networkReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        networkReceiver = new NetworkChangeReceiver(this);
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));


    }
}

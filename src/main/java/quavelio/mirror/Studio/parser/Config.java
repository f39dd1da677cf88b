/*
 * Process-wide static settings and shared state: server address, list paths, app id, app lists,
 * links that AppListLoader fills, and an ad flag. Also holds helpers for connectivity and for int
 * and boolean preferences, stored in a SharedPreferences file named after the package.
 */
package quavelio.mirror.Studio.parser;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

public class Config {
    //general info
    public static ArrayList<AppInfo> splashApps = new ArrayList<>();
    public static ArrayList<AppInfo> exitApps = new ArrayList<>();
    public static String token = null;

    public static String appId = "YOUR_APP_ID";
    /**
     * baseUrl is joined directly to a category path that begins with a slash, then a "/" and
     * appId.
     */
    public static String baseUrl = "http://backend.example/appservice/service";

    public static String splashPath = "/app_link/demo_app_splash";
    public static String exitPath = "/app_link/demo_app_exit";

    /**
     * Empty until AppListLoader.loadSplashApps overwrites both from privacy_link and ac_link.
     */
    public static String privacyLink = "";
    public static String acLink = "";

    public static boolean adsEnabled = true;

    //Net
    public static Boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // True only if an active network exists and reports connected; the result is boxed but
        // never null.
        return (activeNetworkInfo != null && activeNetworkInfo.isConnected());

    }

    /**
     * Writes to the file named by the package name, whereas PrefsStore names its file by
     * R.string.app_name.
     */
    public static void setIntPref(Context context,String prefName,int newPref){
        SharedPreferences pData = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pData.edit();
        edit.putInt(prefName, newPref);
        edit.apply();
    }

    public static int getIntPref(Context context,String category){
        SharedPreferences pData = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // An unset key reads as 1, not 0.
        return pData.getInt(category,1);
    }

    public static void setBooleanPref(Context context, String prefName, boolean pref){
        SharedPreferences pData = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pData.edit();
        edit.putBoolean(prefName, pref);
        edit.apply();
    }

    public static boolean getBooleanPref(Context context,String prefName){
        SharedPreferences pData = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // An unset key reads as false.
        return pData.getBoolean(prefName,false);
    }
}

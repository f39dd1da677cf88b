/*
 * Fetches app lists from the backend with Volley and hands them to the calling Context, which must
 * implement AppListCallback. loadSplashApps and loadExitApps each build a GET URL from
 * Config.baseUrl, the given category and Config.appId. Each caches the raw JSON in PrefsStore
 * under its own key, then passes the parsed "data" array to onSplashApps or onExitApps. The splash
 * load also copies the privacy and ac links into Config statics. The failure paths shown report
 * null instead of a list, so callbacks must handle null.
 */
package quavelio.mirror.Studio.parser;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppListLoader {
    /**
     * Reassigned from the Context on each callback; since the Context is cast, a Context that does
     * not implement AppListCallback throws ClassCastException at that point.
     */
    AppListCallback listener;
    /**
     * Set on each load call and later used by the response listener to store the raw JSON.
     */
    private PrefsStore cache;

    /**
     * Maps each array element to an AppInfo using its application_name, application_link and
     * icon_link strings. A missing key or a non-object element makes the whole result null rather
     * than a partial list; an empty array gives an empty list.
     */
    public ArrayList<AppInfo> parseApps(JSONArray jsonArray){
        ArrayList<AppInfo> apps = new ArrayList<>();

        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                AppInfo appInfo = new AppInfo();
                appInfo.setName(jsonArray.getJSONObject(i).getString("application_name"));
                appInfo.setLink(jsonArray.getJSONObject(i).getString("application_link"));
                appInfo.setIconLink(jsonArray.getJSONObject(i).getString("icon_link"));

                apps.add(appInfo);
            }
        }
        catch (Exception ex){
            apps = null;
        }
        return apps;
    }

    public void loadSplashApps(final Context context, String category){
        // getInstance also replaces PrefsStore's shared Context with this one, which the later
        // cache write uses.
        cache = PrefsStore.getInstance(context);

        try {
            RequestQueue queue = Volley.newRequestQueue(context);

            // For example, passing Config.splashPath, which starts with a slash, gives baseUrl +
            // "/app_link/demo_app_splash" + "/" + appId with no doubled separator.
            String url = Config.baseUrl + category + "/"+Config.appId;

            // An empty JSONObject is passed as the request body; Volley delivers the listener
            // callbacks on the main thread.
            final JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, url, new
                    JSONObject(), new Response.Listener<JSONObject>()
                    {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {

                                Log.e("reponse v splash",response.toString());

                                if(response!=null) {
                                    // The raw response is stored before any field is read, so the
                                    // cache is updated even if privacy_link, ac_link or data turn
                                    // out to be missing.
                                    cache.setValue("splash1_json",response.toString());


                                    // These reads run before the data array; if either key is
                                    // missing, getString throws and the catch reports null with no
                                    // list.
                                    Config.privacyLink = response.getString("privacy_link");
                                    Config.acLink = response.getString("ac_link");

                                    Log.i("v","onResponse: "+Config.privacyLink);

                                    JSONArray array = response.getJSONArray("data");
                                    if( array != null){
                                        // Requires the Context passed to loadSplashApps to
                                        // implement AppListCallback.
                                        listener = (AppListCallback) context;
                                        listener.onSplashApps(parseApps(array));
                                    }
                                }
                                else{
                                    listener = (AppListCallback) context;
                                    listener.onSplashApps(null);
                                }
                            } catch (Exception e) {
                                // Any JSON error lands here, including getJSONArray throwing on a
                                // missing "data" key.
                                e.printStackTrace();
                                listener = (AppListCallback) context;
                                listener.onSplashApps(null);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network failures and non-success HTTP responses arrive here, and nothing is
                    // written to the cache.
                    Log.e("Error", "Error: " + error.getMessage());
                    listener = (AppListCallback) context;
                    listener.onSplashApps(null);
                }
            });
            queue.add(req);
        }
        catch (Exception ex){
            // Catches failures while creating the queue or building the request, before anything
            // is sent.
            ex.printStackTrace();
            listener = (AppListCallback) context;
            listener.onSplashApps(null);
        }

    }

    /**
     * Same flow as loadSplashApps, but it caches under exit_json, leaves Config's links untouched
     * and reports through onExitApps.
     */
    public void loadExitApps(final Context context,String category){
        cache = PrefsStore.getInstance(context);
        try {
            RequestQueue queue = Volley.newRequestQueue(context);
            String url = Config.baseUrl + category + "/"+Config.appId;
            final JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, url, new
                    JSONObject(), new Response.Listener<JSONObject>()
                    {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                Log.e("reponse v exit",response.toString());
                                if(response!=null) {
                                    cache.setValue("exit_json",response.toString());

                                    JSONArray array = response.getJSONArray("data");
                                    if( array != null){
                                        listener = (AppListCallback) context;
                                        listener.onExitApps(parseApps(array));
                                    }
                                }
                                else{
                                    listener = (AppListCallback) context;
                                    listener.onExitApps(null);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                listener = (AppListCallback) context;
                                listener.onExitApps(null);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("Error", "Error: " + error.getMessage());
                    listener = (AppListCallback) context;
                    listener.onExitApps(null);
                }
            });
            queue.add(req);
        }
        catch (Exception ex){
            ex.printStackTrace();
            listener = (AppListCallback) context;
            listener.onExitApps(null);
        }

    }

    /**
     * Implemented by the Context passed to either load method; each method receives a list,
     * possibly empty, or null on failure.
     */
    public interface AppListCallback{
        void onSplashApps(ArrayList<AppInfo> appsList);
        void onExitApps(ArrayList<AppInfo> appsList);
    }
}

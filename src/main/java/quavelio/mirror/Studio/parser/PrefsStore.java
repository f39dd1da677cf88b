/*
 * Singleton that reads and writes string values in a private SharedPreferences file named by the
 * app_name string resource; AppListLoader uses it to cache raw JSON responses.
 */
package quavelio.mirror.Studio.parser;

import android.content.Context;
import android.content.SharedPreferences;

import quavelio.mirror.Studio.R;

public class PrefsStore {
    public static String appName;

    static private PrefsStore instance = null;
    static private Context context = null;

    public static PrefsStore getInstance(Context ctx)
    {
        // Each call replaces the shared static Context and app name even when the instance already
        // exists, so the most recent caller's Context is the one used.
        context = ctx;
        appName = ctx.getString(R.string.app_name);
        if (instance == null)
        {
            instance = new PrefsStore();
        }

        return instance;
    }

    public String getValue(String key){

        // Returns an empty string if no Context has been set yet or if the key is absent.
        if(context != null) {
            SharedPreferences settings = context.getSharedPreferences(appName,
                    Context.MODE_PRIVATE);
            return settings.getString(key, "");
        }

        return "";
    }

    public void setValue(String key, String value){
        SharedPreferences settings = context.getSharedPreferences(appName,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = settings.edit();

        editor.putString(key, value);

        // commit writes synchronously and blocks the calling thread until the write finishes.
        editor.commit();
    }

}

/*
 * Sends a device token to a fixed backend endpoint on a background thread. The token is the first
 * argument to execute, and doInBackground posts it as a form together with Config.appId. The reply
 * is read as JSON into responseJson, while statusCode keeps the HTTP status. The task returns
 * nothing, and onPostExecute adds nothing beyond the AsyncTask default, so the response fields are
 * only available on the task object.
 */
package quavelio.mirror.Studio.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import quavelio.mirror.Studio.parser.Config;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class TokenRegistrationTask extends AsyncTask<String, Void, Void> {

    InputStream inputStream;
    JSONObject responseJson;
    int statusCode;

    Context context;
    /**
     * Hard-coded here rather than built from Config.baseUrl.
     */
    private String url = "http://backend.example/appservice/service/Gstore/demo_app_studio";

    public TokenRegistrationTask(Context context) {
        this.context = context;
    }

    protected Void registerToken(String... params){
        // Only the first argument is used; calling execute with no arguments throws
        // ArrayIndexOutOfBoundsException on the background thread.
        String token = params[0];
        Log.i("Token", "received");
        // Create a new HttpClient and Post Header
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(url);

        try {
            // Add your data
            HttpResponse response;
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("app_id",Config.appId));
            nameValuePairs.add(new BasicNameValuePair("device_token", token));
            // Sends app_id and device_token as a URL-encoded form body.
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            // Execute HTTP Post Request
            response=httpclient.execute(httppost);
            // Recorded before the body is read, so the status is kept even if JSON parsing fails.
            statusCode = response.getStatusLine().getStatusCode();
            try {
                inputStream = response.getEntity().getContent();
                // Decodes bytes as ISO-8859-1; lines are joined without separators before being
                // parsed.
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"), 8);
                StringBuilder sb = new StringBuilder();
                String str = null;
                while ((str = reader.readLine()) != null) {
                    sb.append(str);
                    System.out.println(sb);
                }

                // A read or parse error anywhere in this block is swallowed, leaving responseJson
                // as it was.
                responseJson = new JSONObject(sb.toString());


            }
            catch (Exception e) {


            }
            finally {
                // Closes the stream whether or not parsing succeeded; an IOException from close
                // falls to the outer catch.
                if (inputStream != null) inputStream.close();
            }

        } catch(Exception e) {
            // Request failures are only logged, and the fields keep whatever values they already
            // had.
            Log.e("Fail 1", e.toString());
            return null;
        }

        return null;
    }

    /**
     * Called from onPostExecute; it passes through to the AsyncTask default, which does nothing.
     */
    protected void onTaskFinished(Void result) {
        super.onPostExecute(result);
    }
    @Override
    protected Void doInBackground(String... params) {
        return registerToken(params);
    }
    @Override
    protected void onPostExecute(Void result) {
        onTaskFinished(result);
    }
}

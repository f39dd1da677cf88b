/*
 * Static helpers: fetchText downloads a URL's body as text, and isPackageInstalled checks whether
 * an app package is present on the device.
 */
package quavelio.mirror.Studio.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

public class WebUtils {

    /**
     * This is a blocking network call, so it cannot run on the main thread. Each line gets a
     * trailing newline, so a body without a final newline gains one.
     */
    public static String fetchText(String url) {
        StringBuffer sb = new StringBuffer();
        InputStreamReader is = null;

        try {
            URL u = new URL(url);
            is = new InputStreamReader(u.openStream());
            BufferedReader br = new BufferedReader(is);
            String s;
            while ((s = br.readLine()) != null) {
                sb.append(s + "\n");
            }
            br.close();
            is.close();

        } catch (Exception e) {
            // A failed fetch returns no text rather than the part read before the failure.
            sb.setLength(0);
            e.printStackTrace();
            try {
                if (is != null) is.close();
            } catch (IOException closeFailure) {
            }
        }

        return sb.toString();
    }

    public static boolean isPackageInstalled(Context packageContext, String pkgName) {
        PackageManager pm = packageContext.getPackageManager();
        try {
            // getApplicationInfo throws NameNotFoundException for an unknown package, so a normal
            // return means the package is installed.
            pm.getApplicationInfo(pkgName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

package quavelio.mirror.Studio.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import quavelio.mirror.Studio.parser.AppInfo;
import quavelio.mirror.Studio.parser.AppListLoader;
import quavelio.mirror.Studio.parser.Config;

/**
 * Launcher: loads the splash list (and with it the privacy and more-apps links) from the backend,
 * then opens MainActivity. Offline, MainActivity opens at once.
 */
public class SplashActivity extends Activity implements AppListLoader.AppListCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onNetworkChanged();
    }

    public void onNetworkChanged() {
        if (Config.isNetworkAvailable(this)) {
            new AppListLoader().loadSplashApps(this, Config.splashPath);
        } else {
            openMain();
        }
    }

    private void openMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void onSplashApps(ArrayList<AppInfo> appsList) {
        // A failed request gives null: the home screen opens all the same.
        if (appsList != null) {
            Config.splashApps = appsList;
        }
        openMain();
    }

    @Override
    public void onExitApps(ArrayList<AppInfo> appsList) {
    }
}

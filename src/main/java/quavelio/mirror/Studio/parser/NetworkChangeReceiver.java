/*
 * Forwards each received broadcast to onNetworkChanged on the activity given at construction. The
 * owner is checked against SplashActivity, MainActivity and ExitActivity in turn.
 */
package quavelio.mirror.Studio.parser;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import quavelio.mirror.Studio.activities.ExitActivity;
import quavelio.mirror.Studio.activities.MainActivity;
import quavelio.mirror.Studio.activities.SplashActivity;

public class NetworkChangeReceiver extends WakefulBroadcastReceiver {
 
    Context owner;

    /**
     * With this constructor owner stays null, so onReceive does nothing.
     */
    public NetworkChangeReceiver(){}

    public NetworkChangeReceiver(Context owner){
        this.owner = owner;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {

        // Owners of any other type are ignored, and the intent's action and extras are never
        // inspected.
        if(owner instanceof  SplashActivity)
            ((SplashActivity)owner).onNetworkChanged();
        else if(owner instanceof MainActivity)
            ((MainActivity)owner).onNetworkChanged();
        else if(owner instanceof ExitActivity)
            ((ExitActivity)owner).onNetworkChanged();

    }


}

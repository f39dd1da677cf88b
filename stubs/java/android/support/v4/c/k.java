// Stand-in for the support library's broadcast receiver base (shrunk name k), the base of
// NetworkChangeReceiver.
package android.support.v4.c;

import android.content.BroadcastReceiver;

public abstract class k extends BroadcastReceiver {
}

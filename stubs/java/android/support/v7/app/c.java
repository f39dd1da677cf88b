// Stand-in for the support library's compat activity (shrunk name c), the base of MainActivity:
// a plain Activity.
package android.support.v7.app;

import android.app.Activity;

public class c extends Activity {
}

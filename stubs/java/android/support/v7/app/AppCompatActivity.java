// Stand-in for the support library's AppCompatActivity, the base of MainActivity: a plain Activity.
// appcompat-v7 is served only as an AAR, which Maven puts on no class path.
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}

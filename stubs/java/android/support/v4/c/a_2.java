// Working replacement for the support library's permission check (shrunk name a_2): answers
// from Context.checkPermission for this process (0 = granted).
package android.support.v4.c;

import android.content.Context;
import android.os.Process;

public class a_2 {
    public static int a(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}

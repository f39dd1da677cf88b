// Working replacement for the support library's ContextCompat.checkSelfPermission, which came after
// support-v4 19.1.0, the last version served as a jar; this class stands in front of that one's.
// It answers from Context.checkPermission for this process (0 = granted).
package android.support.v4.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}

package androidx.core.app;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for androidx core's ActivityCompat, which no registry here serves: both calls hand on
 * to the platform's permission methods (API 23 and up).
 */
public class ActivityCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}

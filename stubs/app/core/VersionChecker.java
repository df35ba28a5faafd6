// Stand-in for the version server behind the app's version check (no server is named or can be
// had here): it checks nothing and makes no network call.
package app.core;

import android.content.Context;
import android.util.Log;

public class VersionChecker {
    private static VersionChecker instance;

    private final Context context;

    private VersionChecker(Context context) {
        this.context = context;
    }

    public static synchronized VersionChecker getInstance(Context context) {
        if (instance == null)
            instance = new VersionChecker(context.getApplicationContext());
        return instance;
    }

    public void checkLatestVersion() {
        Log.d("VersionChecker", "no version server here: nothing checked");
    }
}

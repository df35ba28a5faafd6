/*
 * A lazily created singleton that reports whether WRITE_EXTERNAL_STORAGE is granted and can open
 * the system request dialog. checkPermission returns the state at the moment of the call, so a
 * request it starts never changes its own return value. The caller learns the outcome only by
 * calling again later.
 */
package app.core;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Storage permission for backups, export and the file picker. Nothing receives the request's
 * result: callers check again in onResume, which runs once the permission dialog closes.
 */
public class PermissionManager {
    private static PermissionManager instance;

    public static PermissionManager getInstance() {
        if (instance == null) {
            instance = new PermissionManager();
        }

        return instance;
    }

    /**
     * True when external storage may be written. When it may not and requestIfMissing is set,
     * the permission is asked for under requestCode.
     */
    public boolean checkPermission(Activity activity, int requestCode, boolean requestIfMissing) {
        // Only PERMISSION_GRANTED counts as true; any other result gives false.
        boolean granted = ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

        // When requestIfMissing is false the call only reports and never prompts, which suits
        // repeated checks such as those in onResume.
        if (!granted && requestIfMissing) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
        }

        return granted;
    }
}

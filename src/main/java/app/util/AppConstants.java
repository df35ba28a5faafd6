/*
 * Holds app-wide constants: folder paths under the external storage root and opaque ARGB color
 * ints.
 */
package app.util;

import android.graphics.Color;
import android.os.Environment;

public class AppConstants {
    /**
     * Built once when the class loads, from the external storage root at that moment; the auto
     * folder sits inside the backups folder.
     */
    public static final String backupDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DailyMoneyManager/backups";
    public static final String autoBackupDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DailyMoneyManager/backups/auto";
    public static final String exportDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DailyMoneyManager/export";

    /**
     * A six-digit hex string parses to an int with alpha 0xFF.
     */
    public static final int colorDarkRed = Color.parseColor("#880000");
    public static final int colorGreen = Color.parseColor("#006600");
    public static final int colorBlack = Color.parseColor("#000000");
    public static final int colorBlackAlt = Color.parseColor("#000000");
    public static final int colorGray = Color.parseColor("#AAAAAA");
}

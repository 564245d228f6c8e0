/*
 * Debugging helpers that show a short toast or write a debug-level log line under one fixed tag.
 */
package konstantin.sulimov.konsulplayer.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public abstract class DebugUtil {

    /**
     * Every writeLog call uses this tag.
     */
    public static final String LOG_TAG = "PrismPlayerLog";

    public static void debugToast(String text, Context context) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void writeLog(String text) {
        Log.d(LOG_TAG, text);
    }
}

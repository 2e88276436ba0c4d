/*
 * Holds two static helpers: a rotation inverse and a one-button alert dialog.
 */
package renretia.cryptedqrmobilereader;

import android.app.Activity;
import android.app.AlertDialog;

public class Utils {

    /**
     * The rotation that undoes the given one, in degrees: 90 gives 270, 0 gives 0.
     */
    public static int inverse(int rotation) {
        // The inner modulo folds large and negative inputs: 450 gives 270, and -90 gives (360 +
        // 90) % 360 = 90.
        return (360 - rotation % 360) % 360;
    }

    public static void allertMessage(Activity activity, String message) {
        new AlertDialog.Builder(activity).setMessage(message).setPositiveButton("OK", null).show();
    }
}

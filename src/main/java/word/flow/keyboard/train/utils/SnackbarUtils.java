/*
 * Shows a short snackbar with the message, attached to the activity's root content view.
 */
package word.flow.keyboard.train.utils;

import android.app.Activity;
import android.support.design.widget.Snackbar;

public class SnackbarUtils {

    public static void showShortSnackbar(Activity activity, String message) {
        Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_SHORT).show();
    }
}

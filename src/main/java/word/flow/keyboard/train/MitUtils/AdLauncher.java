/*
 * Starts a view intent for a store address from the given activity. An app page is the market
 * details URI with the package as its id, and the more-apps address comes from a string resource.
 */
package word.flow.keyboard.train.MitUtils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import word.flow.keyboard.train.R;

/**
 * Opens store pages for the ad lists.
 */
public class AdLauncher {

    public static void openAppPage(Activity activity, String packageName) {
        open(activity, "market://details?id=" + packageName);
    }

    public static void openMoreApps(Activity activity) {
        open(activity, activity.getString(R.string.more_apps_url));
    }

    private static void open(Activity activity, String address) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(address)));
    }
}

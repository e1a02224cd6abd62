/*
 * Pumps the main looper in real time so the ad replies can land. It then reports the main theme
 * count and the ads in the fragment grid, the activity grid, the popup list and, after Back, the
 * exit dialog. Each list is read through its adapter's items as AdItem names.
 */
package word.flow.keyboard.train;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import word.flow.keyboard.train.MitUtils.AdsGridServiceUtils.AdItem;
import word.flow.keyboard.train.activity.MainActivity;

/**
 * Starts the app here: the launcher activity under Robolectric, against the ad service that
 * ads.service.url names (see README), and prints what its screen and dialogs show. Not part of
 * the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void run() throws InterruptedException {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        idle(3000);
        RecyclerView themes = activity.findViewById(R.id.recycleview_theme);
        System.out.println("Main themes: " + themes.getAdapter().getItemCount());
        // The ads_gridview lookup finds the grid inside the theme fragment shown at start.
        System.out.println("Theme grid ads: " + names(((AdapterView<?>) activity.findViewById(R.id.ads_gridview)).getAdapter()));
        System.out.println("Activity grid ads: " + names(((AdapterView<?>) activity.findViewById(R.id.main_ads_gridview)).getAdapter()));
        Dialog popup = ShadowDialog.getLatestDialog();
        // The latest dialog may not be the popup, so its type is checked before its list is read.
        if (popup instanceof AlertDialog) {
            System.out.println("Popup ads: " + names(((AlertDialog) popup).getListView().getAdapter()));
        }
        activity.onBackPressed();
        // Back opens the exit dialog, which loads its own ads, so the looper is pumped again.
        idle(3000);
        ListView exitAds = ShadowDialog.getLatestDialog().findViewById(R.id.list_adsview_backdialog);
        System.out.println("Exit dialog ads: " + names(exitAds.getAdapter()));
    }

    private static void idle(long millis) throws InterruptedException {
        // Sleeps 20 ms between drains until the time is up.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String names(Adapter adapter) {
        StringBuilder names = new StringBuilder();
        // A null adapter counts as empty, and an empty list prints none.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            names.append(i == 0 ? "" : ", ").append(((AdItem) adapter.getItem(i)).getAppName());
        }
        return names.length() == 0 ? "none" : names.toString();
    }
}

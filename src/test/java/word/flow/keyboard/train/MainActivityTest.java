/*
 * Robolectric tests of the launcher against a TestAdServer made fresh for each test. Replies are
 * keyed by ad type: here type 1 feeds both ad grids, 3 the popup and 2 the exit dialog. Helpers
 * open the activity, tap list rows, read the next started intent and count logged requests. The
 * theme-picking cases also build the keyboard to check its background.
 */
package word.flow.keyboard.train;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import word.flow.keyboard.train.activity.MainActivity;
import word.flow.keyboard.train.activity.PersonalizedActivity;
import word.flow.keyboard.train.keyboardUtils.BackgroundsData;
import word.flow.keyboard.train.keyboardUtils.PrefUtils;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Created before and stopped after each test, so replies and logged requests do not carry over
     * between tests.
     */
    private TestAdServer server;
    private MainActivity activity;

    @Before
    public void startServer() throws Exception {
        server = new TestAdServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void open() {
        activity = Robolectric.setupActivity(MainActivity.class);
        // Draining the main looper runs the fragment transaction queued in onCreate.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tapRow(AdapterView<?> list, int position) {
        // A null view is enough to fire the list's item-click listener with this position.
        list.performItemClick(null, position, position);
    }

    private String nextStarted() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction() + " " + intent.getDataString();
    }

    private int countRequests(String prefix) {
        int count = 0;
        // Counts over a copy of the server's log, so the list can grow meanwhile.
        for (String request : new ArrayList<>(server.requests)) {
            count += request.startsWith(prefix) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void opensWithThemeTabsAndFilledMainThemeGrid() {
        open();
        RecyclerView themes = activity.findViewById(R.id.recycleview_theme);
        // The main tab lists one row per preset in themeImageIds.
        assertEquals(BackgroundsData.themeImageIds.length, themes.getAdapter().getItemCount());
        // A child count above zero shows the rows were laid out, not just counted.
        assertTrue(themes.getChildCount() > 0);
        activity.findViewById(R.id.btn_local_themes).performClick();
        // The tab swap commits later, so the looper is drained before the local list is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView locals = activity.findViewById(R.id.recycleview_local);
        assertEquals(BackgroundsData.localThemeImages.length, locals.getAdapter().getItemCount());
        activity.findViewById(R.id.btn_personalized).performClick();
        // The personalised screen opens by explicit intent, so its class name is returned.
        assertEquals(PersonalizedActivity.class.getName(), nextStarted());
    }

    /**
     * Taps a theme row and confirms; the "theme set" overlay then fades in and out and closes, the
     * choice is saved, and the keyboard shows the theme's background.
     */
    private void pickTheme(int recyclerId, int row, boolean local, int background) {
        RecyclerView themes = activity.findViewById(recyclerId);
        // The row must already be laid out to have a view holder.
        themes.findViewHolderForAdapterPosition(row).itemView.performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Draining the looper lets the overlay fade in, fade out and close.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(confirm.isShowing());
        android.app.Dialog overlay = ShadowDialog.getLatestDialog();
        // The newest dialog is now the overlay, not the confirm dialog.
        assertNotSame(confirm, overlay);
        assertFalse(overlay.isShowing());
        assertTrue(PrefUtils.getBoolean("prf_theme_enabled", activity));
        assertEquals(local, PrefUtils.getBoolean("prf_local_theme_selected", activity));
        assertEquals(!local, PrefUtils.getBoolean("prf_main_theme_selected", activity));
        // A theme pick turns the gallery background off; the local-theme test enables it first to
        // prove this.
        assertFalse(PrefUtils.getBoolean("prf_id_gallery_bg_keyboard_enabled", activity));
        assertEquals(row, PrefUtils.getInt(local ? "prf_local_theme_position" : "prf_main_theme_position", activity));
        // The keyboard is built anew here, so it reads the saved choice.
        assertEquals(background, LatinIMETest.keyboardBackgroundId());
    }

    @Test
    public void pickingMainThemeSavesItAndKeyboardShowsIt() {
        open();
        pickTheme(R.id.recycleview_theme, 2, false, BackgroundsData.themeImageIds[2]);
    }

    @Test
    public void pickingLocalThemeSavesItAndKeyboardShowsIt() {
        // Written before launch, so the pick must clear it.
        PrefUtils.putBoolean("prf_id_gallery_bg_keyboard_enabled", true, RuntimeEnvironment.getApplication());
        open();
        activity.findViewById(R.id.btn_local_themes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        pickTheme(R.id.recycleview_local, 1, true, BackgroundsData.localThemeImages[1]);
    }

    @Test
    public void bothFragmentsShowGridAdsThatOpenTheirStorePage() throws Exception {
        server.reply("1", TestAdServer.ads("alpha", "beta"));
        open();
        // Launch makes three ad requests, and each later tab or exit dialog makes one more, as the
        // awaited totals across these tests show.
        server.awaitAds(3);
        AdapterView<?> grid = activity.findViewById(R.id.ads_gridview);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(2, grid.getAdapter().getCount());
        tapRow(grid, 1);
        // Row 1 is beta; per these assertions, each ad's package is com.ads. plus the ad name.
        assertEquals(Intent.ACTION_VIEW + " market://details?id=com.ads.beta", nextStarted());

        activity.findViewById(R.id.btn_local_themes).performClick();
        // The local tab has its own ads_gridview, which asks for grid ads again.
        server.awaitAds(4);
        grid = activity.findViewById(R.id.ads_gridview);
        assertEquals(2, grid.getAdapter().getCount());
        tapRow(grid, 0);
        assertEquals(Intent.ACTION_VIEW + " market://details?id=com.ads.alpha", nextStarted());
        // At least three logged grid requests carry the app's package and type 1.
        assertTrue(countRequests("getad.php word.flow.keyboard.train 1") >= 3);
        // However many ad requests are made, the download count is posted just once.
        assertEquals(1, countRequests("updatedownloadcount.php word.flow.keyboard.train"));
    }

    @Test
    public void activityGridShowsGridAds() throws Exception {
        server.reply("1", TestAdServer.ads("alpha", "beta", "gamma"));
        open();
        server.awaitAds(3);
        AdapterView<?> grid = activity.findViewById(R.id.main_ads_gridview);
        assertEquals(View.VISIBLE, grid.getVisibility());
        // Three ads fill the activity grid, and row 2 opens gamma.
        assertEquals(3, grid.getAdapter().getCount());
        tapRow(grid, 2);
        assertEquals(Intent.ACTION_VIEW + " market://details?id=com.ads.gamma", nextStarted());
    }

    @Test
    public void popupListsPopupAds() throws Exception {
        // Only the popup type gets a reply here.
        server.reply("3", TestAdServer.ads("popup"));
        open();
        server.awaitAds(3);
        // After launch, the popup is the latest dialog.
        AlertDialog popup = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        ListView list = popup.getListView();
        assertEquals(1, list.getAdapter().getCount());
        tapRow(list, 0);
        assertEquals(Intent.ACTION_VIEW + " market://details?id=com.ads.popup", nextStarted());
    }

    @Test
    public void backShowsExitDialogWithAdsAndItsButtons() throws Exception {
        server.reply("2", TestAdServer.ads("exit", "leave"));
        open();
        server.awaitAds(3);
        activity.onBackPressed();
        // The exit dialog's own request is the fourth.
        server.awaitAds(4);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.list_adsview_backdialog);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        tapRow(list, 1);
        assertEquals(Intent.ACTION_VIEW + " market://details?id=com.ads.leave", nextStarted());
        ((Button) dialog.findViewById(R.id.btn_more_backadsdialog)).performClick();
        // The more button closed the dialog and opened the more-apps address.
        assertFalse(dialog.isShowing());
        assertEquals(Intent.ACTION_VIEW + " " + activity.getString(R.string.more_apps_url), nextStarted());

        activity.onBackPressed();
        dialog = ShadowDialog.getLatestDialog();
        ((Button) dialog.findViewById(R.id.btn_no_backadsdialog)).performClick();
        // No only closes the dialog; the activity stays open.
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes_backadsdialog).performClick();
        // Yes finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedAdRepliesShowNoAds() throws Exception {
        // A reply with success 0 yields no ads even when it has data, and a non-JSON reply yields
        // none either; each ad view then stays gone.
        server.reply("1", "{\"success\":0,\"data\":[{\"app_name\":\"a\",\"package_name\":\"b\",\"app_icon\":\"c\"}]}");
        server.reply("2", "<html>not json</html>");
        open();
        activity.onBackPressed();
        server.awaitAds(4);
        assertEquals(View.GONE, activity.findViewById(R.id.ads_gridview).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.main_ads_gridview).getVisibility());
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.list_adsview_backdialog).getVisibility());
    }

    @Test
    public void entryMissingAFieldKeepsTheAdsBeforeIt() throws Exception {
        // Dropping the second ad's package_name keeps only the first ad in the grids and the
        // popup.
        String reply = TestAdServer.ads("first", "second").replace("\"package_name\":\"com.ads.second\",", "");
        server.reply("1", reply);
        server.reply("3", reply);
        open();
        server.awaitAds(3);
        assertEquals(1, ((AdapterView<?>) activity.findViewById(R.id.ads_gridview)).getAdapter().getCount());
        assertEquals(1, ((AdapterView<?>) activity.findViewById(R.id.main_ads_gridview)).getAdapter().getCount());
        assertEquals(1, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getCount());
    }

    @Test
    public void downloadCountIsPostedOnceAcrossLoadersAndLaunches() throws Exception {
        open();
        activity.onBackPressed();
        server.awaitAds(4);
        open();
        server.awaitAds(7);
        // Two launches and the exit dialog still post the download count once.
        assertEquals(1, countRequests("updatedownloadcount.php"));
    }

    @Test
    public void offlineSendsNoRequest() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, ad loading sends nothing.
        shadowOf(manager).setActiveNetworkInfo(null);
        open();
        activity.onBackPressed();
        // Gives any request time to reach the server before the log is checked.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.requests.isEmpty());
        assertEquals(View.GONE, activity.findViewById(R.id.main_ads_gridview).getVisibility());
    }
}

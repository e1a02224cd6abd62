/*
 * Hosts the two theme tabs as swappable fragments and opens the personalised background screen. It
 * shows promoted apps in three places: a grid under the tabs, a popup list, and the exit dialog on
 * Back. Grid and popup ads arrive through listener callbacks after onCreate has wired the views.
 * An ad tap in the grid or the popup goes to AdLauncher with the ad's package name.
 */
package word.flow.keyboard.train.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

import word.flow.keyboard.train.MitUtils.AdLauncher;
import word.flow.keyboard.train.MitUtils.AdsGridServiceUtils.AdAdapter;
import word.flow.keyboard.train.MitUtils.AdsGridServiceUtils.AdItem;
import word.flow.keyboard.train.MitUtils.AdsGridServiceUtils.AdsGridLoader;
import word.flow.keyboard.train.MitUtils.AdsGridServiceUtils.ExitAdsDialog;
import word.flow.keyboard.train.MitUtils.AdsGridServiceUtils.PopupAdsLoader;
import word.flow.keyboard.train.R;

/**
 * The launcher: main and local theme tabs, the way to the personalised background, a grid of
 * promoted apps, a popup of promoted apps, and the exit dialog on Back.
 */
public class MainActivity extends AppCompatActivity implements AdsGridLoader.GridAdsListener, View.OnClickListener {

    /**
     * Expanded in onCreate so it measures to all its rows instead of scrolling inside the page.
     */
    ExpandableHeightGridView adsGrid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        adsGrid = findViewById(R.id.main_ads_gridview);
        adsGrid.setExpanded(true);
        findViewById(R.id.btn_main_themes).setOnClickListener(this);
        findViewById(R.id.btn_local_themes).setOnClickListener(this);
        findViewById(R.id.btn_personalized).setOnClickListener(this);
        // On recreation the fragment manager restores the tab that was showing, so the main tab is
        // only forced on a fresh start.
        if (savedInstanceState == null) {
            showFragment(new ThemeFragment());
        }
        // This activity is the grid listener; onAdsLoaded below fills and shows the grid, which
        // the tests show stays gone when no ads arrive.
        new AdsGridLoader(this);
        new PopupAdsLoader(this).setListener(new PopupAdsLoader.PopupAdsListener() {
            @Override
            public void onAdsLoaded(ArrayList<AdItem> ads) {
                showPopupAds(ads);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_main_themes:
                showFragment(new ThemeFragment());
                break;
            case R.id.btn_local_themes:
                showFragment(new LocalFragment());
                break;
            case R.id.btn_personalized:
                startActivity(new Intent(this, PersonalizedActivity.class));
                break;
        }
    }

    private void showFragment(Fragment fragment) {
        // Replace drops whichever tab fragment is in the container; the commit runs later on the
        // main thread, not before this returns.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    @Override
    public void onAdsLoaded(final ArrayList<AdItem> ads) {
        // The click handler indexes the same list the adapter shows, so row n opens the store page
        // of ad n.
        adsGrid.setVisibility(View.VISIBLE);
        adsGrid.setAdapter(new AdAdapter(this, R.layout.ads_griditem, ads));
        adsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AdLauncher.openAppPage(MainActivity.this, ads.get(position).getPackageName());
            }
        });
    }

    private void showPopupAds(final ArrayList<AdItem> ads) {
        // An item tap opens the store page, and the alert dialog dismisses itself.
        new AlertDialog.Builder(this)
                .setTitle(R.string.more_apps)
                .setAdapter(new AdAdapter(this, R.layout.ads_listitem_backdialog, ads), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AdLauncher.openAppPage(MainActivity.this, ads.get(which).getPackageName());
                    }
                })
                .show();
    }

    @Override
    public void onBackPressed() {
        // Back does not finish here; the exit dialog's buttons decide, and the tests show its yes
        // button finishes the activity.
        new ExitAdsDialog(this).showDialog();
    }
}

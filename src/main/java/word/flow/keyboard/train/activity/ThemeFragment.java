/*
 * Shows a two-column grid of built-in keyboard theme thumbnails. On a confirmed tap it records the
 * chosen theme in preferences, plays a short fade-in/fade-out notice and shows an interstitial ad
 * if one has loaded. When the device is connected, it also posts the package name to an ad service
 * and parses the returned app list into adItems. If the service reports success with at least one
 * item, it fills a grid whose taps open that app's page through AdLauncher. A download-count
 * request is sent alongside, but only on the first launch, which is tracked by a flag in the app's
 * private preferences.
 */
package word.flow.keyboard.train.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import word.flow.keyboard.train.MitUtils.AdLauncher;
import word.flow.keyboard.train.MitUtils.AdsGridServiceUtils.AdAdapter;
import word.flow.keyboard.train.MitUtils.AdsGridServiceUtils.AdItem;
import word.flow.keyboard.train.MitUtils.AdsGridServiceUtils.AdsConstants;
import word.flow.keyboard.train.MitUtils.AdsGridServiceUtils.AppController;
import word.flow.keyboard.train.MitUtils.LoadMakSekure;
import word.flow.keyboard.train.R;
import word.flow.keyboard.train.keyboardUtils.BackgroundsData;
import word.flow.keyboard.train.keyboardUtils.PrefUtils;
import word.flow.keyboard.train.utils.ConnectivityReceiver;

public class ThemeFragment extends Fragment {

    Activity activity;
    RecyclerView themeRecycler;
    ThemeRowAdapter themeAdapter;

    /**
     * Created empty in onCreateView and afterwards only appended to by parseGridAds; the ad grid
     * adapter and its click handler both read this same list.
     */
    private ArrayList<AdItem> adItems;
    /**
     * Last "success" value read from the ad reply; the grid is shown only when it equals 1, and it
     * stays 0 until a reply is parsed.
     */
    private int adStatus = 0;
    private LoadMakSekure sekureLoader;
    /**
     * Request paths such as the ad path and updatedownloadcount.php are concatenated onto this
     * value as is.
     */
    private String baseUrl = "";
    private String updateResponse = "";
    ExpandableHeightGridView adsGrid;

    /**
     * Key of the boolean that marks the app as launched, kept in the preferences file named after
     * the package.
     */
    private static String installPrefName="install_pref";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Order matters: views are bound first, and `activity` and `adRequest` are set before the
        // interstitial loads. `sekureLoader` exists before `baseUrl` is read, and `adItems` exists
        // before `initAds` can fill it.
        View view = inflater.inflate(R.layout.fragment_theme, container, false);
        bindViews(view);
        activity = getActivity();
        adRequest = new AdRequest.Builder().build();
        loadInterstitialAd();
        sekureLoader = new LoadMakSekure(activity);
        fadeInAnim = AnimationUtils.loadAnimation(activity, R.anim.fadein_lib);
        fadeOutAnim = AnimationUtils.loadAnimation(activity, R.anim.fadeout_lib);
        baseUrl = sekureLoader.MitAdsService();
        adItems = new ArrayList<AdItem>();
        // Without a connection no ad or download-count request is made, and the ad grid is never
        // given an adapter.
        if (ConnectivityReceiver.isConnected()) {
            initAds();
        }
        themeRecycler.setHasFixedSize(true);
        // Thumbnails come from the static themeImageIds array, and each cell's index is the value
        // later stored as the theme position.
        themeAdapter = new ThemeRowAdapter(BackgroundsData.themeImageIds);
        // Two columns: for example, 5 themes lay out as 3 rows, with the last row holding one
        // cell.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        themeRecycler.setLayoutManager(layoutManager);
        themeRecycler.setAdapter(themeAdapter);
        return view;
    }

    private void bindViews(View view) {
        themeRecycler = view.findViewById(R.id.recycleview_theme);
        adsGrid = view.findViewById(R.id.ads_gridview);
        themeRecycler.setNestedScrollingEnabled(false);
        adsGrid.setExpanded(true);

    }

    /**
     * Binds each theme drawable id to a row view and turns a tap on that row into the confirmation
     * dialog for its index.
     */
    public class ThemeRowAdapter extends RecyclerView.Adapter<ThemeRowAdapter.ThemeRowViewHolder> {

        private int imageIds[];

        public ThemeRowAdapter(int[] imageIds) {
            this.imageIds = imageIds;
        }

        @Override
        public ThemeRowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateThemeRow(parent, viewType);
        }

        public ThemeRowViewHolder inflateThemeRow(ViewGroup parent, final int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.theme_row, parent, false);
            return new ThemeRowViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ThemeRowViewHolder holder, int position) {
            bindThemeRow(holder, position);
        }

        public void bindThemeRow(ThemeRowViewHolder holder, int position) {
            // The index is captured as final at bind time, so the click listener reports the row
            // this holder was bound to.
            final int index = holder.getAdapterPosition();
            int imageId = imageIds[index];

            // Glide loads the drawable resource id into the thumbnail asynchronously, with the
            // request tied to the host activity's lifecycle.
            Glide.with(getActivity()).load(imageId).into(holder.thumbView);
            holder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showThemeConfirmDialog(index);
                }
            });
        }

        @Override
        public int getItemCount() {
            return imageIds.length;
        }

        public class ThemeRowViewHolder extends RecyclerView.ViewHolder {

            public ImageView thumbView;

            public ThemeRowViewHolder(View itemView) {
                super(itemView);
                thumbView = itemView.findViewById(R.id.imgThemeRow);
            }
        }
    }

    /**
     * Neither the back key nor an outside touch can close the dialog, so the user must pick Yes or
     * Cancel, and Cancel writes nothing.
     */
    private void showThemeConfirmDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                getActivity());
        builder.setTitle("Confirmation");
        builder.setMessage("Are you sure set to this theme ?").setCancelable(false).setPositiveButton("Yes,  I'm sure", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Picking a built-in theme turns theming on, sets the main-theme flag and clears
                // the local-theme and gallery-background flags; position indexes
                // BackgroundsData.themeImageIds.
                PrefUtils.putBoolean("prf_theme_enabled", true, getActivity());
                PrefUtils.putBoolean("prf_local_theme_selected", false, getActivity());
                PrefUtils.putBoolean("prf_main_theme_selected", true, getActivity());
                PrefUtils.putInt("prf_main_theme_position", position, getActivity());
                PrefUtils.putBoolean("prf_id_gallery_bg_keyboard_enabled", false, getActivity());

                // The notice dialog opens before the confirmation closes, and the interstitial, if
                // loaded, is shown on top of both.
                showLoadingDialog();
                dialog.dismiss();
                showInterstitialAd();

            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * checkFirstLaunch returns false only on its first call for this preferences file, so the
     * download count is posted once, while the ad list is fetched each time this runs.
     */
    public void initAds() {
        if (!checkFirstLaunch()) {
            updateDownloadCount();
        }
        fetchGridAds();
    }

    // Returns whether the app was launched before and marks it as launched
    private boolean checkFirstLaunch() {
        SharedPreferences preferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        boolean hasAppBeenLaunched = preferences.getBoolean(installPrefName, false);
        if (!hasAppBeenLaunched) {
            preferences.edit().putBoolean(installPrefName, true).apply();
        }
        return hasAppBeenLaunched;
    }

    /**
     * Leaves the grid untouched unless the last reply reported success 1 and at least one item was
     * parsed; for example, success 1 with an empty data array shows nothing. A new adapter is
     * built on each call over the same list.
     */
    private void showGridAds() {
        boolean isVisible = false;
        if (adStatus == 1) {
            if (adItems.size() > 0) {
                isVisible = true;
            }
        }
        if (isVisible && adItems != null) {
            adsGrid.setVisibility(View.VISIBLE);
            AdAdapter adAdapter = new AdAdapter(activity, R.layout.ads_griditem, adItems);
            adsGrid.setAdapter(adAdapter);
            adsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes adItems directly, matching the adapter built on that list.
                    String packageName = adItems.get(position).getPackageName();
                    AdLauncher.openAppPage(activity, packageName);
                }
            });
        }
    }

    /**
     * Posts a form-encoded request carrying the package name and ad type 1. Volley hands the reply
     * to parseGridAds, while a failure is only logged and the grid is left as it is.
     */
    private void fetchGridAds() {
        try {
            String url = baseUrl + AdsConstants.GET_AD_PATH;

            StringRequest stringRequest = new StringRequest(
                    StringRequest.Method.POST, url,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {

                            parseGridAds(response);
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("Error Grid Ads", "==>" + error.getMessage());
                }
            }) {

                @Override
                public String getBodyContentType() {
                    return AdsConstants.CONTENT_TYPE_FORM;
                }

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put(AdsConstants.PARAM_PACKAGE_NAME, activity.getPackageName());
                    params.put(AdsConstants.PARAM_AD_TYPE, AdsConstants.AD_TYPE_1);
                    return params;
                }
            };
            // The request goes onto the app-wide Volley queue; this call returns at once and the
            // reply arrives later on the main thread.
            AppController.getInstance().addToRequestQueue(stringRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads "success" and, when it is 1, appends one AdItem per "data" entry. A malformed entry
     * stops the loop, but items parsed before it stay and showGridAds still runs. For example,
     * success 1 with the second entry lacking app_icon shows only the first item.
     */
    private void parseGridAds(String response) {
        try {
            JSONObject responseObj = new JSONObject(response);
            adStatus = responseObj.getInt("success");

            if (adStatus == 1) {
                JSONArray dataArray = responseObj.getJSONArray("data");
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject dataObject = dataArray.getJSONObject(i);
                    String appName = dataObject.getString("app_name");
                    String packageName = dataObject.getString("package_name");
                    String iconURL = dataObject.getString("app_icon");
                    AdItem adItem = new AdItem();
                    adItem.setAppName(appName);
                    adItem.setPackageName(packageName);
                    adItem.setIconUrl(iconURL);
                    adItems.add(adItem);
                    AdItem.setAds(adItems);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showGridAds();
    }

    /**
     * Posts only the package name; the reply goes into updateResponse, and errors are dropped with
     * no retry.
     */
    private void updateDownloadCount() {
        try {
            String url = baseUrl + "updatedownloadcount.php";


            StringRequest stringRequest = new StringRequest(
                    StringRequest.Method.POST, url,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            updateResponse = response;
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                }
            }) {

                @Override
                public String getBodyContentType() {
                    return AdsConstants.CONTENT_TYPE_FORM;
                }

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put(AdsConstants.PARAM_PACKAGE_NAME, activity.getPackageName());
                    return params;
                }
            };
            AppController.getInstance().addToRequestQueue(stringRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    View dialogView;
    Animation fadeInAnim, fadeOutAnim;
AdRequest adRequest;
    InterstitialAd interstitialAd;
    /**
     * Does nothing when the isAdVisible resource is false, which leaves interstitialAd null;
     * showInterstitialAd checks the same flag before touching it. Loading starts at view creation,
     * ahead of any theme confirmation.
     */
    private void loadInterstitialAd() {
        if (getResources().getBoolean(R.bool.isAdVisible)) {
            interstitialAd = new InterstitialAd(activity);
            interstitialAd.setAdUnitId(getResources().getString(R.string.INTERSTIAL_ID));
            interstitialAd.loadAd(adRequest);
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {

                }

                @Override
                public void onAdFailedToLoad(int error) {

                }
            });
        }

    }

    /**
     * Shows the ad only if it has finished loading; otherwise nothing is shown and no new load is
     * started.
     */
    public void showInterstitialAd() {
        if (getResources().getBoolean(R.bool.isAdVisible)) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }

    }

    /**
     * Plays fadeInAnim on the notice, starts fadeOutAnim when it ends, and dismisses the dialog 10
     * ms after that. The isShowing check covers a dialog the user already closed by touching
     * outside it.
     */
    private void showLoadingDialog() {
        final Dialog dialog = new Dialog(activity, R.style.CustomtransparentDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dialogView = inflater.inflate(R.layout.dlg_imageset_msg, null, false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(dialogView);
        dialog.show();
        dialogView.startAnimation(fadeInAnim);
        fadeInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dialogView.startAnimation(fadeOutAnim);
                fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // new Handler() binds to the calling thread's looper, here the main thread
                        // where animation callbacks run.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if( dialog.isShowing()){
                                    dialog.dismiss();
                                }
                            }
                        }, 10);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }
}

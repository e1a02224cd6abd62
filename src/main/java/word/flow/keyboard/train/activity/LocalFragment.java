/*
 * Shows a two-column grid of bundled theme images and, when a connection is present, asks a remote
 * service for a list of promoted apps to show in a second grid. Tapping a theme opens a
 * confirmation; on yes it writes the local-theme flags and index to preferences, flashes a
 * fade-in/fade-out message dialog and shows an interstitial ad if one has loaded. onCreateView
 * must set activity, adRequest and baseUrl before onAppStart runs, because the install preference
 * and both network requests read them. Ad responses arrive later on Volley callbacks, which fill
 * adsStatus and adItems and then build the ads grid.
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

import com.android.volley.Request;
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

import word.flow.keyboard.train.MitUtils.AdsGridServiceUtils.AdAdapter;
import word.flow.keyboard.train.MitUtils.AdsGridServiceUtils.AdItem;
import word.flow.keyboard.train.MitUtils.AdsGridServiceUtils.AdsConstants;
import word.flow.keyboard.train.MitUtils.AdsGridServiceUtils.AppController;
import word.flow.keyboard.train.MitUtils.AdLauncher;
import word.flow.keyboard.train.MitUtils.LoadMakSekure;
import word.flow.keyboard.train.R;
import word.flow.keyboard.train.keyboardUtils.BackgroundsData;
import word.flow.keyboard.train.keyboardUtils.PrefUtils;
import word.flow.keyboard.train.utils.ConnectivityReceiver;

public class LocalFragment extends Fragment {
    /**
     * Loaded once in onCreateView and shared by every confirmation dialog; showThemeDialog starts
     * the fade-out when the fade-in ends.
     */
    Animation fadeInAnimation, fadeOutAnimation;
    /**
     * Content view of the most recent confirmation dialog; the animation listeners read this
     * field, so each new dialog replaces what they animate.
     */
    View dialogView;
    RecyclerView recyclerView;
    ThemeAdapter themeAdapter;
    Activity activity;
    InterstitialAd interstitialAd;
    AdRequest adRequest;
    private LoadMakSekure sekureLoader;
    /**
     * Stays empty until onCreateView sets it; both request URLs are built by appending a path to
     * it.
     */
    private String baseUrl = "";
    ExpandableHeightGridView adsGridView;
    /**
     * Key in the preferences file named after the package, set once the download-count post has
     * been attempted.
     */
    private static String installPrefKey = "install_pref";
    /**
     * The "success" value of the last parsed ads response; 0 until a response parses, and only 1
     * lets the ads grid appear.
     */
    private int adsStatus = 0;
    /**
     * Body of the download-count response; only written here.
     */
    private String downloadResponse = "";
    /**
     * Promoted apps parsed from the service, appended in response order; the ads grid and its
     * click handler index this same list.
     */
    private ArrayList<AdItem> adItems;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_local, container, false);
        // Runs first so recyclerView and adsGridView exist before the adapter set-up below.
        initViews(view);
        activity = getActivity();
        adRequest = new AdRequest.Builder().build();
        // Needs both activity and adRequest, so it must follow their assignments.
        loadInterstitial();
        fadeInAnimation = AnimationUtils.loadAnimation(activity, R.anim.fadein_lib);
        fadeOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.fadeout_lib);
        sekureLoader = new LoadMakSekure(activity);
        baseUrl = sekureLoader.MitAdsService();
        adItems = new ArrayList<AdItem>();
        // With no connection neither the install count nor the ads request is sent, and the ads
        // grid keeps its layout visibility.
        if (ConnectivityReceiver.isConnected()){
            onAppStart();
        }
        recyclerView.setHasFixedSize(true);
        // The adapter gets the shared array of drawable ids; its length is the item count.
        themeAdapter = new ThemeAdapter(BackgroundsData.localThemeImages);
        // Two columns: for example 7 images fill 4 rows, the last holding one cell.
        GridLayoutManager gridLayoutManager=new GridLayoutManager(getActivity(),2);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(themeAdapter);
        return view;
    }

    private void initViews(View view) {
        recyclerView = view.findViewById(R.id.recycleview_local);
        recyclerView.setNestedScrollingEnabled(false);
        adsGridView = view.findViewById(R.id.ads_gridview);
        adsGridView.setExpanded(true);
    }


    /**
     * Adapter over drawable resource ids, one cell per id in array order; tapping a cell hands its
     * index to confirmTheme.
     */
    public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ThemeViewHolder> {

        private int[] imageIds;

        public ThemeAdapter(int[] imageIds) {
            this.imageIds = imageIds;

        }

        @Override
        public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.theme_row, parent, false);
            return new ThemeViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final ThemeViewHolder holder, int position) {
            // The holder's current position selects the image
            final int pos = holder.getAdapterPosition();
            // pos is read from the holder at bind time; the click listener captures this value,
            // and it becomes the index stored as the local theme position.
            final int imageId = imageIds[pos];
            // Glide is used to serve the image based on position of recyclerview
            Glide.with(getActivity())
                    .load(imageId)
                    .into(holder.thumbnail);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing is stored here; confirmTheme writes the index only after the user
                    // accepts.
                    confirmTheme(pos);
                }
            });
        }

        public class ThemeViewHolder extends RecyclerView.ViewHolder {
            public ImageView thumbnail;

            public ThemeViewHolder(View view) {
                super(view);
                // Casting the image in layout to its respective object in code
                thumbnail = view.findViewById(R.id.imgThemeRow);

            }
        }

        @Override
        public int getItemCount() {
            // An empty array gives an empty grid.
            return imageIds.length;
        }
    }


    /**
     * The dialog cannot be cancelled by back or outside touch, so only the two buttons close it
     * and only the positive one writes anything.
     */
    private void confirmTheme(final int position) {
        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(getActivity());
        dlgAlert.setTitle("Confirmation");
        dlgAlert.setMessage("Are you sure to set this theme ?").setCancelable(false)
                .setPositiveButton("Yes,  I'm sure", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Store the selected local theme
                        PrefUtils.putBoolean("prf_theme_enabled", true, getActivity());
                        PrefUtils.putBoolean("prf_local_theme_selected", true, getActivity());
                        PrefUtils.putBoolean("prf_main_theme_selected", false, getActivity());
                        PrefUtils.putInt("prf_local_theme_position", position, getActivity());
                        PrefUtils.putBoolean("prf_id_gallery_bg_keyboard_enabled", false, getActivity());
                        // The message dialog appears before the alert is dismissed, then the
                        // interstitial is attempted; it shows nothing unless ads are enabled and
                        // one has finished loading.
                        showThemeDialog();
                        dialog.dismiss();
                        showInterstitial();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //  Action for 'NO' Button
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = dlgAlert.create();
        alert.show();
    }

    /**
     * App start calls
     */

    public void onAppStart() {
        // isInstallRecorded returns false only on the very first call for this install, so the
        // download count is posted once, on the first start that has a connection.
        if (!isInstallRecorded()) {
            updateDownloadCount();
        }
        // Runs on every call, whether or not the install was already recorded.
        fetchAds();
    }


    /**
     * Reads and sets the flag in one step: the first call sees false, writes true and returns
     * false; every later call returns true. The flag is set before the request is sent, so a
     * failed post is not repeated.
     */
    private boolean isInstallRecorded() {
        SharedPreferences sharedPreferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        boolean isInstallLogged = sharedPreferences.getBoolean(installPrefKey, false);

        if (!isInstallLogged) {
            sharedPreferences.edit().putBoolean(installPrefKey, true).apply();
        }
        return isInstallLogged;
    }

    private void showAdsGrid() {
        // The grid is shown only when the last response had success 1 and at least one item
        // parsed; otherwise its visibility is left as it was.
        boolean hasAds = adsStatus == 1 && adItems.size() > 0;
        if (hasAds) {
            if (adItems != null) {
                adsGridView.setVisibility(View.VISIBLE);
                // The adapter wraps adItems itself, so a grid position maps straight to the same
                // index in that list.
                AdAdapter adAdapter = new AdAdapter(activity, R.layout.ads_griditem, adItems);
                adsGridView.setAdapter(adAdapter);

                adsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        String aPackage = adItems.get(position).getPackageName();
                        // Opens the store page for the tapped item's package.
                        AdLauncher.openAppPage(activity, aPackage);
                    }
                });
            }
        }
    }

    /**
     * Posts a form with the package name and ad type; a reply goes to parseAdsResponse, while an
     * error is only logged and leaves the grid untouched.
     */
    private void fetchAds() {
        try {
            String url = baseUrl + AdsConstants.GET_AD_PATH;
            StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    parseAdsResponse(response);
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("Error Grid Ads", "==>" + error.getMessage());
                }
            }) {
                // Tells the server the params from getParams are sent as a form body.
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
            // Queues the request on the shared AppController queue; this method returns before any
            // reply.
            AppController.getInstance().addToRequestQueue(strReq);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Expects {"success": int, "data": [{"app_name", "package_name", "app_icon"}, ...]}. A missing
     * key or bad JSON throws JSONException and stops the loop; items added before that stay in
     * adItems.
     */
    private void parseAdsResponse(String response) {
        try {
            JSONObject jsonResp = new JSONObject(response);
            adsStatus = jsonResp.getInt("success");
            if (adsStatus == 1) {
                JSONArray dataArray = jsonResp.getJSONArray("data");
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject dataObj = dataArray.getJSONObject(i);
                    String appName = dataObj.getString("app_name");
                    String packageName = dataObj.getString("package_name");
                    String iconUrl = dataObj.getString("app_icon");
                    AdItem adItem=new AdItem();
                    adItem.setAppName(appName);
                    adItem.setPackageName(packageName);
                    adItem.setIconUrl(iconUrl);
                    adItems.add(adItem);
                    // Hands the list to AdItem's static setter after each added item, so it sees
                    // the list as it grows.
                    AdItem.setAds(adItems);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even after a parse failure; showAdsGrid then decides from adsStatus and the item
        // count.
        showAdsGrid();
    }


    /**
     * Posts the package name to updatedownloadcount.php under baseUrl; the reply is kept in
     * downloadResponse and errors are ignored.
     */
    private void updateDownloadCount() {
        try {
            String url = baseUrl + "updatedownloadcount.php";
            StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    downloadResponse = response;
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
            AppController.getInstance().addToRequestQueue(strReq);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method to load Ad using Admob Interstitial
     **/
    private void loadInterstitial() {
        // When the resource flag is false interstitialAd stays null; showInterstitial checks the
        // same flag before touching it.
        if (getResources().getBoolean(R.bool.isAdVisible)) {
            interstitialAd = new InterstitialAd(activity);
            interstitialAd.setAdUnitId(getResources().getString(R.string.INTERSTIAL_ID));

            // Loading starts at view creation so an ad may be ready by the time a theme is
            // confirmed; the listener callbacks do nothing.
            interstitialAd.loadAd(adRequest);

            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdFailedToLoad(final int errorCode) {
                }
            });
        }
    }

    /**
     * this method used to show interstitial ad
     * return void
     */

    public void showInterstitial() {
        if (getResources().getBoolean(R.bool.isAdVisible)) {
            // If the ad has not finished loading nothing is shown, and no new load is started.
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }
    }

    /**
     * Shows a transparent, title-less dialog that fades in, fades out, then is dismissed 10 ms
     * later; touching outside closes it sooner.
     */
    private void showThemeDialog() {
        final Dialog dialog = new Dialog(activity, R.style.CustomtransparentDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dialogView = inflater.inflate(R.layout.dlg_imageset_msg, null, false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(dialogView);
        dialog.show();
        dialogView.startAnimation(fadeInAnimation);
        // Attached just after starting the fade-in; it still receives the end event, and since the
        // animation objects are shared, each call replaces the listener.
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dialogView.startAnimation(fadeOutAnimation);
                fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Checks isShowing because the user may already have closed the
                                // dialog by touching outside it.
                                if (dialog.isShowing()) {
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

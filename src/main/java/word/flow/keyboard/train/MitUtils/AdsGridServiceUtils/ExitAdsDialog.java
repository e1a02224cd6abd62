/*
 * Shows an exit confirmation dialog that also lists ads fetched from the remote service.
 * showDialog builds a dialog that cannot be cancelled, sets its window to full width, and, when
 * online, posts an ad request with ad type 2. The first run after install also queues the download
 * count report, which shares its preference key with the other loaders. When the response parses
 * with success 1 and at least one ad, the list view is filled through AdAdapter, and tapping a row
 * opens that app's page. The three buttons either just close the dialog, finish the activity, or
 * open the more-apps page.
 */
package word.flow.keyboard.train.MitUtils.AdsGridServiceUtils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import word.flow.keyboard.train.MitUtils.AdLauncher;
import word.flow.keyboard.train.MitUtils.LoadMakSekure;
import word.flow.keyboard.train.R;
import word.flow.keyboard.train.utils.ConnectivityReceiver;

public class ExitAdsDialog {
    /**
     * Starts at 0 and takes the last parsed success value. populateList reads it to decide whether
     * to fill the list.
     */
    private int adsSuccess=0;
    private String downloadCountResponse ="";
    private String baseUrl="";
    /**
     * Recreated by each showDialog call. A response appends to whichever list is current when it
     * arrives.
     */
    private ArrayList<AdItem> ads;
    private static String installPrefKey="install_pref";
    private Activity activity;
    private LoadMakSekure sekureLoader;
    /**
     * Assigned in showDialog before any request is sent, so populateList fills the list view of
     * the most recent dialog.
     */
    private ListView listView;
    public ExitAdsDialog(Activity activity) {
        this.activity=activity;
        sekureLoader = new LoadMakSekure(activity);
        // Native call into the MakSekure library. Request paths are appended to this value
        // directly.
        baseUrl=sekureLoader.MitAdsService();
    }

    public void showDialog(){
        final Dialog dialog=new Dialog(activity);
        // This must come before setContentView, because requesting a window feature after the
        // content is set throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater= LayoutInflater.from(activity);
        // Inflated with a null parent, so the root's own layout width and height are not applied.
        // The window size is set below instead.
        View root=inflater.inflate(R.layout.layout_onbackdialog,null);
        Button btnNo,btnYes,btnMore;
        btnNo=root.findViewById(R.id.btn_no_backadsdialog);
        btnYes=root.findViewById(R.id.btn_yes_backadsdialog);
        btnMore=root.findViewById(R.id.btn_more_backadsdialog);
        listView=root.findViewById(R.id.list_adsview_backdialog);
        dialog.setContentView(root);
        // Neither the back key nor an outside touch closes the dialog, so the three buttons are
        // the only way out.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // Changed after show. Copying the current attributes first keeps the rest intact, and only
        // the width (full screen) and height (fit content) are overridden.
        WindowManager.LayoutParams layoutParams=new WindowManager.LayoutParams();
        Window window=dialog.getWindow();
        assert window != null;
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width=WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height=WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        // A fresh list for this dialog, made before loadAds so the coming response appends to it.
        ads=new ArrayList<>();

        // When offline no request is sent and populateList never runs, so the list view keeps its
        // state from the layout.
        if(ConnectivityReceiver.isConnected()){
            loadAds();
        }

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first removes the dialog window before its activity finishes.
                dialog.dismiss();
                activity.finish();
            }
        });
        btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog before leaving for the more-apps page, so it is gone on
                // return.
                dialog.dismiss();
                AdLauncher.openMoreApps(activity);
            }
        });
    }
    private void loadAds()
    {
        // isInstallRecorded sets the shared flag as it checks it, so the count update is queued at
        // most once per install and ahead of the ad request.
        if(!isInstallRecorded()){
            updateDownloadCount();
        }
        requestAds();
    }
    /**
     * Returns the stored flag as it was before the call, writing true when it was false. Only the
     * first call on a fresh install, across this class and the two loaders, returns false.
     */
    private boolean isInstallRecorded() {
        SharedPreferences prefs =activity.getSharedPreferences
                (activity.getPackageName(), Context.MODE_PRIVATE);
        boolean isInstallLogged = prefs.getBoolean(installPrefKey, false);
        if(!isInstallLogged){
            prefs.edit().putBoolean(installPrefKey, true).apply();
        }
        return isInstallLogged;
    }

    /**
     * On a network or server error the failure is only logged, so populateList never runs and the
     * dialog keeps only its buttons.
     */
    private void requestAds(){
        try {
            String url=baseUrl+AdsConstants.GET_AD_PATH;

            // Volley calls back on the main thread, which lets populateList touch the list view
            // directly.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    parseAds(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("Error Grid Ads", "==>" + error.getMessage());
                }
            })
            {

                // Form encoding makes getParams go out as packagename=...&adtype=2 in the POST
                // body.
                @Override
                public String getBodyContentType() {
                    return AdsConstants.CONTENT_TYPE_FORM;
                }

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String>  params = new HashMap<>();
                    params.put(AdsConstants.PARAM_PACKAGE_NAME, activity.getPackageName());
                    params.put(AdsConstants.PARAM_AD_TYPE, AdsConstants.AD_TYPE_2);
                    return params;
                }
            };
            AppController.getInstance().addToRequestQueue(stringRequest);

         } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Expects an integer success field and, when it is 1, a data array of objects with app_name,
     * package_name and app_icon strings. A missing field throws JSONException and ends the loop,
     * but entries added before it are kept.
     */
    private void parseAds(String response){
        try {
            JSONObject root=new JSONObject(response);
            adsSuccess=root.getInt("success");
            if(adsSuccess==1){
                JSONArray adsArray=root.getJSONArray("data");
                for(int i=0;i<adsArray.length();i++) {
                    JSONObject adObject = adsArray.getJSONObject(i);
                    String name=adObject.getString("app_name");
                    String packageName=adObject.getString("package_name");
                    String iconUrl=adObject.getString("app_icon");
                    AdItem item=new AdItem();
                    item.setAppName(name);
                    item.setPackageName(packageName);
                    item.setIconUrl(iconUrl);
                    ads.add(item);
                    // Replaces the shared static list with this dialog's list.
                    AdItem.setAds(ads);
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        // Called after both a clean parse and a JSON error, so populateList alone decides whether
        // anything is shown.
        populateList();
    }
    /**
     * Fills the list only after a success 1 response with at least one ad, and the list view
     * becomes visible only here.
     */
    private void populateList(){
        boolean success=false;
        if(adsSuccess==1){
            if(ads.size()>0){
                success=true;
            }
        }
        if(success&&listView!=null){
            listView.setVisibility(View.VISIBLE);
            // The adapter and the click handler read the same list, so a row's position indexes
            // straight into ads.
            AdAdapter adapter = new AdAdapter(activity,R.layout.ads_listitem_backdialog,ads);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Reads the field at click time, which still refers to the list given to the
                    // adapter unless showDialog has run again.
                    String packageName=ads.get(position).getPackageName();
                    AdLauncher.openAppPage(activity,packageName);
                }
            });
        }
    }
    /**
     * Posts only the package name and ignores errors. Because the preference flag is already true,
     * a failed report is not sent again.
     */
    private void updateDownloadCount() {
        try {
            String url=baseUrl+"updatedownloadcount.php";
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    downloadCountResponse=response;
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            })
            {

                @Override
                public String getBodyContentType() {
                    return AdsConstants.CONTENT_TYPE_FORM;
                }

                @Override
                protected Map<String, String> getParams() {

                    Map<String, String> params = new HashMap<>();
                    params.put(AdsConstants.PARAM_PACKAGE_NAME, activity.getPackageName());
                    return params;
                }
            };
            AppController.getInstance().addToRequestQueue(stringRequest);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}

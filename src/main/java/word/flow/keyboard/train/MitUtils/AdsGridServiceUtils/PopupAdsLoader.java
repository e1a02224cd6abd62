/*
 * Fetches ads for a popup from the remote service and passes them to a listener. The constructor
 * gets the base URL from the native LoadMakSekure call, and it adopts the activity as listener
 * when the activity implements PopupAdsListener. It starts loading right away if the device is
 * online. A load posts the package name and ad type 3, and on the first run after install it first
 * queues the download count report shared with the other loaders. A parsed response fills this
 * instance's list and the shared AdItem list, and the listener hears only about a success 1
 * response that carried at least one ad.
 */
package word.flow.keyboard.train.MitUtils.AdsGridServiceUtils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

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

import word.flow.keyboard.train.MitUtils.LoadMakSekure;
import word.flow.keyboard.train.utils.ConnectivityReceiver;

public class PopupAdsLoader {
    public interface PopupAdsListener {
        void onAdsLoaded(ArrayList<AdItem> ads);
    }
    /**
     * Set from the activity or by setListener. It must be non-null before a successful response
     * with ads arrives, since notifyListener calls it directly.
     */
    public PopupAdsListener listener;
    /**
     * Remains 0 until a response's success field parses, so nothing is reported after network
     * errors.
     */
    private int adsSuccess=0;
    private String baseUrl="";
    private String downloadCountResponse ="";
    private ArrayList<AdItem> ads;
    /**
     * Same key and the same package-named preferences file as AdsGridLoader and ExitAdsDialog, so
     * the install report goes out once across all three.
     */
    private static String installPrefKey="install_pref";
    Activity activity;
    private LoadMakSekure sekureLoader;

    public PopupAdsLoader(Activity activity) {
        this.activity=activity;
        sekureLoader = new LoadMakSekure(activity);
        baseUrl=sekureLoader.MitAdsService();
        ads=new ArrayList<>();
        if(this.activity instanceof PopupAdsListener){
            listener =(PopupAdsListener) this.activity;
        }
        // When offline at construction, loading waits for a direct loadAds call.
        if(ConnectivityReceiver.isConnected()){
            loadAds();
        }
    }

    public void setListener(PopupAdsListener listener) {
        this.listener = listener;
    }

    /**
     * Each call sends another request, and its results are appended to the existing list, so
     * repeat calls gather the ads of every response.
     */
    public void loadAds()
    {
        // Checking the flag also sets it, so the report is queued only on the first load after
        // install and before the ad request.
        if(!isInstallRecorded()){
            updateDownloadCount();
        }
        requestAds();
    }
    /**
     * Returns the earlier stored value and writes true when it was false. The asynchronous apply
     * still makes true visible at once to later reads in this process.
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
    private void notifyListener(){
        boolean success=false;
        // Reports only for success 1 with a non-empty list. An empty data array reports nothing.
        if(adsSuccess==1){
            if(ads.size()>0){
                success=true;
            }
        }
        if(success&&ads!=null)
            listener.onAdsLoaded(ads);
    }
    private void requestAds(){
        try {
            String url=baseUrl+AdsConstants.GET_AD_PATH;
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Volley runs this on the main thread, so the listener is also called there.
                    parseAds(response);
                }
            }, new Response.ErrorListener() {
                // Errors are only logged, and the listener never hears about them.
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("Error Grid Ads", "==>" + error.getMessage());
                }
            })
            {

                @Override
                public String getBodyContentType() {
                    return AdsConstants.CONTENT_TYPE_FORM;
                }

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String>  params = new HashMap<>();
                    params.put(AdsConstants.PARAM_PACKAGE_NAME, activity.getPackageName());
                    // Ad type 3 is the only parameter that sets this request apart from the grid
                    // and exit dialog requests.
                    params.put(AdsConstants.PARAM_AD_TYPE, AdsConstants.AD_TYPE_3);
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
     * package_name and app_icon strings. A JSONException from a missing field ends the loop but
     * keeps entries already added.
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
                    // Makes the shared static list this loader's list, replacing any list a grid
                    // loader or exit dialog stored.
                    AdItem.setAds(ads);
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        // Reached after both a clean parse and a JSON error, and notifyListener applies the
        // success and size checks.
        notifyListener();
    }
    /**
     * Sends only the package name and keeps the reply in downloadCountResponse. Errors are
     * ignored, and with the flag already set the report is not sent again.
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

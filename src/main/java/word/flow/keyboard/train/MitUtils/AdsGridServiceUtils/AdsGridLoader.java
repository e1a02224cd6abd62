/*
 * Fetches a list of ads from a remote service and hands it to a listener. The constructor gets the
 * service base URL from the native LoadMakSekure call, and it adopts the activity as listener when
 * the activity implements GridAdsListener. It then starts loading at once if the device is online.
 * Loading posts the package name and ad type 1 through the shared Volley queue, and on a fresh
 * install it first queues a one-time download count report. The response is parsed into AdItem
 * entries, and the listener is called only when the server reported success 1 and at least one ad
 * arrived.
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

public class AdsGridLoader  {
    public interface GridAdsListener {
        void onAdsLoaded(ArrayList<AdItem> ads);
    }
    /**
     * This must be non-null by the time a successful response with ads arrives, because
     * notifyListener calls it directly.
     */
    public GridAdsListener listener;
    /**
     * Starts at 0 and takes the response's success value once the response parses. While it is 0,
     * notifyListener reports nothing.
     */
    private int adsSuccess=0;
    private String downloadCountResponse ="";
    private ArrayList<AdItem> ads;
    /**
     * ExitAdsDialog and PopupAdsLoader use the same key in the same package-named preferences
     * file, so whichever of them loads first sends the install report.
     */
    private static String installPrefKey="install_pref";
    Activity activity;
    private LoadMakSekure sekureLoader;
    /**
     * Request paths are appended to this with no separator added between them.
     */
    private String baseUrl="";

    public AdsGridLoader(Activity activity) {
        this.activity=activity;
        sekureLoader = new LoadMakSekure(activity);
        // Native method from the MakSekure library, which LoadMakSekure loads in its static block.
        baseUrl = sekureLoader.MitAdsService();
        ads=new ArrayList<>();
        if(this.activity instanceof GridAdsListener){
            listener =(GridAdsListener) this.activity;
        }
        // When offline at construction nothing is fetched until loadAds is called directly.
        if(ConnectivityReceiver.isConnected()){
            loadAds();
        }
    }

    public void setListener(GridAdsListener listener) {
        this.listener = listener;
    }

    /**
     * Each call sends a new request, and a successful response appends to the same list rather
     * than replacing it. Two calls therefore yield the ads of both responses.
     */
    public void loadAds()
    {
        // isInstallRecorded sets the flag as a side effect, so the count update is queued at most
        // once while the app data lasts, and ahead of the ad request.
        if(!isInstallRecorded()){
            updateDownloadCount();
        }
        requestAds();
    }
    /**
     * Returns the flag as it was before the call and writes true when it was false. It returns
     * false only on the first call after a fresh install. apply writes to disk asynchronously, but
     * later reads in this process already see true.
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
        // Reports only when success was 1 and the list is not empty. A success of 1 with an empty
        // data array calls nothing.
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

                // Volley delivers both callbacks on the main thread, so parsing and the listener
                // call run there.
                StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        parseAds(response);
                        Log.e("response","==>"+response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Error Grid Ads", "==>" + error.getMessage());
                    }
                })
                {

                    // Form encoding makes Volley send getParams as packagename=...&adtype=1 in the
                    // POST body.
                    @Override
                    public String getBodyContentType() {
                        return AdsConstants.CONTENT_TYPE_FORM;
                    }

                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String>  params = new HashMap<>();
                        params.put(AdsConstants.PARAM_PACKAGE_NAME, activity.getPackageName());
                        params.put(AdsConstants.PARAM_AD_TYPE, AdsConstants.AD_TYPE_1);
                        return params;
                    }
                };
                // Queued under AppController.TAG, so cancelPendingRequests with that tag cancels
                // it.
                AppController.getInstance().addToRequestQueue(stringRequest);

           } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Expects an object with an integer success field. When success is 1, it also expects a data
     * array of objects with app_name, package_name and app_icon strings. A missing field throws
     * JSONException and stops the loop, but entries added before the failing one stay in the list.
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
                    // Points the shared static list at this loader's list, replacing whatever
                    // another loader stored there.
                    AdItem.setAds(ads);
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        // Runs after both a clean parse and a JSON error, and notifyListener alone decides whether
        // anything is reported.
        notifyListener();
    }
    /**
     * Posts only the package name. The reply is stored in downloadCountResponse and errors are
     * ignored. Because the preference flag is already set by then, a failed report is not sent
     * again.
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

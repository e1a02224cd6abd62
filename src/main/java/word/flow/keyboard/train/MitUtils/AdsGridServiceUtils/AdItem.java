/*
 * Holds one ad's app name, package name and icon URL, each defaulting to an empty string. A static
 * list holds whichever list of ads a loader last stored.
 */
package word.flow.keyboard.train.MitUtils.AdsGridServiceUtils;

import java.util.ArrayList;

public class AdItem {
    /**
     * setAds swaps this reference rather than copying, so ads added later to the stored list show
     * up here too.
     */
    public static ArrayList<AdItem> ads=new ArrayList<>();
    String appName="", packageName="",iconUrl="";

    public static ArrayList<AdItem> getAds() {
        return ads;
    }

    public static void setAds(ArrayList<AdItem> ads) {
        AdItem.ads = ads;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

}

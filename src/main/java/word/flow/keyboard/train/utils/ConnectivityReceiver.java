package word.flow.keyboard.train.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import word.flow.keyboard.train.MitUtils.AdsGridServiceUtils.AppController;

/**
 * Tells whether the device has a network, so that ad requests are only sent when one is up.
 */
public class ConnectivityReceiver {

    public static boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) AppController.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }
}

/*
 * Wraps a native method, from a library loaded when the class initializes, whose string the ad
 * classes use as their service base URL.
 */
package word.flow.keyboard.train.MitUtils;

import android.content.Context;

public class LoadMakSekure {
	public LoadMakSekure(Context c){context=c;}
	public native String MitAdsService();
	Context context;

   static {
    System.loadLibrary("MakSekure");
   }
}

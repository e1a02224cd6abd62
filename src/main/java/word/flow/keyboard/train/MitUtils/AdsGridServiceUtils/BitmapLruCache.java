/*
 * Serves as Volley's image memory cache. Entries are measured in kilobytes, so the limit is a
 * kilobyte budget rather than an entry count.
 */
package word.flow.keyboard.train.MitUtils.AdsGridServiceUtils;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return bitmapSizeKb(key, value);
    }
    public BitmapLruCache() {
        this(defaultCacheSize());
    }
    public BitmapLruCache(int maxSizeInKB) {
        super(maxSizeInKB);
    }

    /**
     * Example: a 256 MB maximum heap is 262144 KB, and an eighth of that gives a 32768 KB cache.
     */
    public static int defaultCacheSize() {
        // An eighth of the maximum heap size, in kilobytes.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024);
        cacheSize /= 8;
        return cacheSize;
    }
    /**
     * Integer division drops the remainder. For example, 100 rows of 400 bytes are 40000 bytes and
     * count as 39 KB, and a bitmap under 1 KB counts as 0.
     */
    protected int bitmapSizeKb(String key, Bitmap value) {
        int sizeInBytes = value.getRowBytes() * value.getHeight();
        return sizeInBytes / 1024;
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String key, Bitmap value) {
        put(key, value);
    }
}

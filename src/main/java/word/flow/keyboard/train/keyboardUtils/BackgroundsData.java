package word.flow.keyboard.train.keyboardUtils;

import word.flow.keyboard.train.R;

/**
 * Drawable ids of the bundled keyboard backgrounds. A saved theme or preset position is an index
 * into one of these arrays.
 */
public class BackgroundsData {

    public static int[] themeImageIds = {
            R.drawable.theme_bg_1,
            R.drawable.theme_bg_2,
            R.drawable.theme_bg_3,
            R.drawable.theme_bg_4
    };

    public static int[] localThemeImages = {
            R.drawable.local_theme_bg_1,
            R.drawable.local_theme_bg_2,
            R.drawable.local_theme_bg_3
    };

    public static int[] customBackgrounds = {
            R.drawable.custom_bg_1,
            R.drawable.custom_bg_2,
            R.drawable.custom_bg_3,
            R.drawable.custom_bg_4
    };
}

/*
 * Serves an emoji-only keyboard: a row of five tab icons over one grid, where each tab swaps the
 * grid's adapter to its emoji list. Each emoji's text comes from its drawable's resource name, and
 * sendEmoji commits text to the bound field. The background is re-read from the shared preferences
 * every time input starts, so a choice made in the app screens applies on the next start.
 */
package word.flow.keyboard.train.keyboardUtils;

import android.inputmethodservice.InputMethodService;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import word.flow.keyboard.train.R;
import word.flow.keyboard.train.emojiUtils.adapter.EmojiListAdapter;
import word.flow.keyboard.train.emojiUtils.apple.AppleEmojiGroups;
import word.flow.keyboard.train.emojiUtils.apple.EmojiCategoryLists;
import word.flow.keyboard.train.utils.ImageUtils;

/**
 * The keyboard service. Its input view is the emoji panel, one tab per emoji list, on the
 * background that the theme screens chose.
 */
public class LatinIME extends InputMethodService {

    private static final String EMOJI_NAME_PREFIX = "apple_emoji_u";

    /**
     * Both are set in onCreateInputView, which must run before showEmojis or applyBackground.
     */
    private View keyboardView;
    private GridView emojiGrid;

    @Override
    public View onCreateInputView() {
        keyboardView = getLayoutInflater().inflate(R.layout.keyboard_emoji, null);
        emojiGrid = keyboardView.findViewById(R.id.emoji_grid);
        LinearLayout tabs = keyboardView.findViewById(R.id.emoji_tabs);
        EmojiCategoryLists groups = new AppleEmojiGroups();
        // Array order fixes tab order: index 0 is travel, 2 is smiley and 4 is nature.
        ArrayList<Integer>[] lists = new ArrayList[]{groups.travelCodes, groups.objectCodes,
                groups.smileyCodes, groups.symbolCodes, groups.natureCodes};
        for (final ArrayList<Integer> ids : lists) {
            ImageView tab = new ImageView(this);
            // The tab icon is the list's first drawable, so every list must hold at least one id.
            tab.setImageResource(ids.get(0));
            tab.setBackgroundResource(R.drawable.btn_background);
            // Zero width with weight 1 splits the row evenly across the five tabs.
            tab.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showEmojis(ids);
                }
            });
            tabs.addView(tab);
        }
        showEmojis(lists[0]);
        return keyboardView;
    }

    /**
     * The emoji text of each id is the code point in its drawable's name: apple_emoji_u1f3e0 is
     * U+1F3E0.
     */
    private void showEmojis(ArrayList<Integer> ids) {
        String[] emojis = new String[ids.size()];
        for (int i = 0; i < emojis.length; i++) {
            String name = getResources().getResourceEntryName(ids.get(i));
            // The prefix is 13 characters, so what follows is read as a hex code point; a name in
            // any other form throws.
            int codePoint = Integer.parseInt(name.substring(EMOJI_NAME_PREFIX.length()), 16);
            // toChars gives one char for a code point up to FFFF and a surrogate pair above it.
            emojis[i] = new String(Character.toChars(codePoint));
        }
        // The adapter gets the texts and the ids in matching order.
        emojiGrid.setAdapter(new EmojiListAdapter(this, emojis, ids));
    }

    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
        super.onStartInputView(info, restarting);
        applyBackground();
    }

    /**
     * The gallery image when it is enabled, else the chosen local or main theme, else the default.
     */
    private void applyBackground() {
        // The gallery image takes precedence over any theme flags.
        if (PrefUtils.getBoolean("prf_id_gallery_bg_keyboard_enabled", this)) {
            Uri uri = Uri.parse(PrefUtils.getString("prf_gallery_bg_keyboard_uri", this));
            keyboardView.setBackground(ImageUtils.toDrawable(this, ImageUtils.loadBitmap(this, uri)));
            return;
        }
        int backgroundId = R.drawable.default_bg;
        if (PrefUtils.getBoolean("prf_theme_enabled", this)) {
            // The local flag is checked first, so it wins when both are set; a stored position
            // must be within its array.
            if (PrefUtils.getBoolean("prf_local_theme_selected", this)) {
                backgroundId = BackgroundsData.localThemeImages[PrefUtils.getInt("prf_local_theme_position", this)];
            } else if (PrefUtils.getBoolean("prf_main_theme_selected", this)) {
                backgroundId = BackgroundsData.themeImageIds[PrefUtils.getInt("prf_main_theme_position", this)];
            }
        }
        keyboardView.setBackgroundResource(backgroundId);
    }

    public void sendEmoji(String emoji) {
        // Null when no field is bound. newCursorPosition 1 leaves the cursor after the inserted
        // emoji.
        InputConnection connection = getCurrentInputConnection();
        if (connection != null) {
            connection.commitText(emoji, 1);
        }
    }
}

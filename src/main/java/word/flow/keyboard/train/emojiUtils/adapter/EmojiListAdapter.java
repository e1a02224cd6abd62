/*
 * Emoji adapter built from an array of emoji strings and a matching list of drawable ids.
 */
package word.flow.keyboard.train.emojiUtils.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;

import word.flow.keyboard.train.keyboardUtils.LatinIME;

public class EmojiListAdapter extends EmojiBaseAdapter {

    /**
     * The Context must be the LatinIME service or the cast throws ClassCastException; the strings
     * are copied into a new list, while emojires is kept as passed.
     */
    public EmojiListAdapter(Context ime, String[] emojiunicodes, ArrayList<Integer> emojires) {
        super((LatinIME) ime);
        emojiStrings = new ArrayList<String>(Arrays.asList(emojiunicodes));
        emojiResIds = emojires;
    }

}

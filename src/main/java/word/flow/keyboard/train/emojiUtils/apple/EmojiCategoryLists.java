package word.flow.keyboard.train.emojiUtils.apple;

import java.util.ArrayList;

/**
 * The five emoji lists of drawable ids that a set of emoji images fills, one per keyboard tab.
 */
public abstract class EmojiCategoryLists {
    public ArrayList<Integer> travelCodes, objectCodes, smileyCodes, symbolCodes, natureCodes;
}

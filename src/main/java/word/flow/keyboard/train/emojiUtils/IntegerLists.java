package word.flow.keyboard.train.emojiUtils;

import java.util.ArrayList;

/**
 * Boxes each int in order. With no arguments the result is an empty list.
 */
public class IntegerLists {

    public static final ArrayList<Integer> toIntegerList(int... ints) {
        final ArrayList<Integer> res = new ArrayList<>();
        for (int i : ints) {
            res.add(Integer.valueOf(i));
        }
        return res;
    }
}

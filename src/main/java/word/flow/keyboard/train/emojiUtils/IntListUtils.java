/*
 * Boxes a varargs list of ints into a new, mutable ArrayList of Integer, keeping their order.
 */
package word.flow.keyboard.train.emojiUtils;

import java.util.ArrayList;

public class IntListUtils {

    public static final ArrayList<Integer> of(int... ints) {
        final ArrayList<Integer> res = new ArrayList<>();
        for (int i : ints) {
            res.add(Integer.valueOf(i));
        }
        return res;
    }
}

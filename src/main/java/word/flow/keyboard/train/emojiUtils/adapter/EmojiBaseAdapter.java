/*
 * Base grid adapter for emoji: each cell is an ImageView showing the drawable at its position in
 * emojiResIds. A tap sends the string at the same position in emojiStrings to the LatinIME
 * service. Subclasses must fill both lists before use, with emojiResIds at least as long as
 * emojiStrings, since getCount takes its size from emojiStrings alone.
 */
package word.flow.keyboard.train.emojiUtils.adapter;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import word.flow.keyboard.train.R;
import word.flow.keyboard.train.keyboardUtils.LatinIME;

public abstract class EmojiBaseAdapter extends BaseAdapter {

    protected LatinIME ime;
    protected ArrayList<String> emojiStrings;
    protected ArrayList<Integer> emojiResIds;

    public EmojiBaseAdapter(LatinIME ime) {
        this.ime = ime;
    }

    @Override
    public int getCount() {
        return emojiStrings.size();
    }

    /**
     * Items are not exposed as objects or ids; the adapter works by position only.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ImageView view;
        // Only new views get padding and bounds set; recycled ones already carry them.
        if (convertView == null) {
            view = new ImageView(ime);
            int emojiPaddingDp = 12;
            // The 12 dp pad is converted to pixels for the screen density; at a density of 2.0
            // that gives 24 px on each side and (int)(24 * 0.2) = 4 px at top and bottom.
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, emojiPaddingDp, ime.getResources().getDisplayMetrics());
            view.setPadding(pad, (int) (pad * 0.2), pad, (int) (pad * 0.2));
            view.setAdjustViewBounds(true);
        } else {
            view = (ImageView) convertView;
        }
        view.setImageResource(emojiResIds.get(position));
        view.setBackgroundResource(R.drawable.btn_background);

        // The listener is replaced on every call, so a recycled view sends the emoji for its
        // current position.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ime.sendEmoji(emojiStrings.get(position));
            }
        });

        return view;
    }

}

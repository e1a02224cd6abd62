/*
 * Shows the preset backgrounds in a two-column grid built in code, with no layout file, and
 * returns the tapped preset to the caller. The adapter reads the same array for count, item and
 * image, so a returned position indexes customBackgrounds.
 */
package word.flow.keyboard.train.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import word.flow.keyboard.train.keyboardUtils.BackgroundsData;

/**
 * Grid of the preset backgrounds. A tap returns the preset's position as CUSTOMIZED_BG_POSITION.
 */
public class BackgroundsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GridView grid = new GridView(this);
        grid.setNumColumns(2);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return BackgroundsData.customBackgrounds.length;
            }

            @Override
            public Object getItem(int position) {
                return BackgroundsData.customBackgrounds[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses the recycled cell when the grid offers one; this adapter only makes
                // ImageViews, so the cast holds.
                ImageView view = convertView == null ? new ImageView(BackgroundsActivity.this) : (ImageView) convertView;
                // Row height is 240 raw pixels, not scaled by density.
                view.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 240));
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                view.setImageResource(BackgroundsData.customBackgrounds[position]);
                return view;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The caller reads the position from the result. Leaving with Back sets no result,
                // so the caller sees a cancel with no data.
                setResult(RESULT_OK, new Intent().putExtra("CUSTOMIZED_BG_POSITION", position));
                finish();
            }
        });
        setContentView(grid);
    }
}

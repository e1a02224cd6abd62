/*
 * Binds a list of ad entries to rows that show each entry's icon and app name. The icon is fetched
 * by URL through the image loader shared by AppController. Rows handed back by the list are
 * reused, and their child views are read from a holder kept in the row's tag.
 */
package word.flow.keyboard.train.MitUtils.AdsGridServiceUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

import word.flow.keyboard.train.R;

public class AdAdapter extends ArrayAdapter<AdItem> {
    Context context;
    private int layoutResId;
    ArrayList<AdItem> items=new ArrayList<>();


    public AdAdapter(Context context, int layoutResourceId, ArrayList<AdItem> ads) {
        super(context, layoutResourceId, ads);
        layoutResId = layoutResourceId;
        this.context = context;
        this.items = ads;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View row = view;
        ViewHolder holder = null;

        // A null view means there is no row to recycle. A new row is inflated from the layout
        // passed to the constructor, and its two child views are looked up once and stored in the
        // tag.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(layoutResId, parent, false);
            holder = new ViewHolder();
            holder.icon = row.findViewById(R.id.appicon);
            holder.name = row.findViewById(R.id.txt_grid_appname);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        AdItem oneAd = items.get(position);

        // AppController.getInstance() is only non-null after the application's onCreate has run.
        ImageLoader imageLoader =AppController.getInstance().getImageLoader();
        holder.icon.setImageUrl(oneAd.getIconUrl(), imageLoader);

        holder.name.setText(oneAd.getAppName());

        return row;
    }

    /**
     * Caches one row's icon and name views so findViewById runs only when the row is created.
     */
    private class ViewHolder {
        NetworkImageView icon;
        TextView name;
    }
}

/*
 * Binds parallel lists of names and icon sources to card rows of an app list for an AdapterView.
 * The number of rows is the size of dLink, while the text and image for each row come from the
 * same index in dName and dIcon. A row view is inflated once, its child views are cached in a
 * ViewHolder stored as the view's tag, and later binds reuse it while Glide loads the icon
 * asynchronously.
 */
package mivonor.roundcorner.server_data;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import mivonor.roundcorner.R;

import java.util.ArrayList;

public class Applist_Adapter extends BaseAdapter
{
    private Activity activity;

    ArrayList<String> dLink = new ArrayList<String>();
    ArrayList<String> dName = new ArrayList<String>();
    ArrayList<String> dIcon = new ArrayList<String>();

    SparseBooleanArray mSparseBooleanArray;

    int width;

    private static LayoutInflater inflater = null;

    public Applist_Adapter(Activity activity, ArrayList<String> dLink, ArrayList<String> dIcon, ArrayList<String> dName)
    {
        this.activity = activity;
        this.dLink = dLink;
        this.dName = dName;
        this.dIcon = dIcon;
        inflater = (LayoutInflater) this.activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mSparseBooleanArray = new SparseBooleanArray(this.dLink.size());

    }

    @Override
    public int getCount() {
        // Only dLink sets the count, so dName and dIcon need at least as many entries or getView
        // throws IndexOutOfBoundsException.
        return dLink.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position rather than a list element, so callers that want row data
        // must index the lists themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View vi, ViewGroup parent) {
        ViewHolder holder;

        // inflate the layout
        if (vi == null) {
            vi = LayoutInflater.from(activity).inflate(
                    R.layout.list_appstore, parent, false);
            holder = new ViewHolder();

            holder.card_1 = vi.findViewById(R.id.card_1);
            holder.imgIcon = vi.findViewById(R.id.imglogo);
            holder.txtname = vi.findViewById(R.id.txtname);

            vi.setTag(holder);
        }
        else {
            // A recycled row already carries the holder set when it was inflated, so its child
            // views are not looked up again.
            holder = (ViewHolder) vi.getTag();
        }

        // Setting all values in listview

        holder.txtname.setText(dName.get(position));
        // TextView scrolls a marquee only while selected, so this matters only if the layout
        // enables marquee on the name.
        holder.txtname.setSelected(true);


        // Glide ties the request to the activity's lifecycle and replaces any load still pending
        // on this recycled ImageView.
        Glide.with(activity).load(dIcon.get(position)).into(holder.imgIcon);
        System.gc();
        return vi;
    }

    /**
     * Caches one row's child views; AppList_Adapter_splash1 uses it as well.
     */
    static class ViewHolder {
        CardView card_1;
        ImageView imgIcon;
        TextView txtname;
    }
}

/*
 * Binds parallel lists of names and icon sources to the rows of a splash list layout for an
 * AdapterView. The row count comes from dLink, while each row shows the name and icon at the same
 * index in dName and dIcon, so the three lists are read in step. Rows are recycled through a view
 * holder kept in each row's tag, and icons load asynchronously through Glide.
 */
package mivonor.roundcorner.server_data;

import android.app.Activity;
import android.content.Context;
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

public class AppList_Adapter_splash1  extends BaseAdapter{
    private Activity activity;

    ArrayList<String> dLink = new ArrayList<String>();
    ArrayList<String> dName = new ArrayList<String>();
    ArrayList<String> dIcon = new ArrayList<String>();

    SparseBooleanArray mSparseBooleanArray;

    int width;

    private static LayoutInflater inflater = null;
    /**
     * The caller's lists are kept by reference and not copied, so later changes to them appear
     * after notifyDataSetChanged.
     */
    public AppList_Adapter_splash1(Activity activity, ArrayList<String> dLink, ArrayList<String> dIcon, ArrayList<String> dName) {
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
        // Only dLink sets the count, so dName and dIcon must hold at least as many entries or
        // getView throws IndexOutOfBoundsException.
        return dLink.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View vi, ViewGroup parent) {
        Applist_Adapter.ViewHolder holder;

        // inflate the layout
        if (vi == null) {
            vi = LayoutInflater.from(activity).inflate(
                    R.layout.list_appstore_splash, parent, false);
            // Reuses the holder class declared in Applist_Adapter; its card_1 field stays null
            // here because this layout is never searched for it.
            holder = new Applist_Adapter.ViewHolder();

            holder.imgIcon = vi.findViewById(R.id.imglogo);
            holder.txtname = vi.findViewById(R.id.txtname);

            vi.setTag(holder);
        }
        else {
            holder = (Applist_Adapter.ViewHolder) vi.getTag();
        }

        // Setting all values in listview

        holder.txtname.setText(dName.get(position));
        holder.txtname.setSelected(true);


        Glide.with(activity).load(dIcon.get(position)).into(holder.imgIcon);
        System.gc();
        return vi;
    }
}

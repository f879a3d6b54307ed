/*
 * Lists the user's place groups by name, with a tick beside the active one, followed by one extra
 * row that always shows a home-settings label in the accent color. The group list is kept by the
 * adapter rather than handed to ArrayAdapter, so getCount and getView both read it directly.
 */
package hk.com.quavonex.netzhome.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import hk.com.quavonex.netzhome.Model.PlaceGroup;
import hk.com.quavonex.netzhome.R;

import java.util.ArrayList;

public class HomeListAdapter extends ArrayAdapter<String> {
    Context mContext;
    ArrayList<PlaceGroup> list;
    private int actived;

    public HomeListAdapter(Context context, int resourceId, ArrayList<PlaceGroup> _list, int _actived) {
        // No items are passed to ArrayAdapter; the row count comes from the getCount override
        // instead.
        super(context, resourceId);
        this.list = _list;
        this.actived = _actived;
        this.mContext = context;
    }

    /**
     * Only stores the index; the tick moves when rows are next drawn through getView.
     */
    public void setActivedItem(int itemIndex){
        this.actived = itemIndex;
    }

    @Override
    public int getCount() {
        // One more than the number of groups, for the trailing settings row; three groups give a
        // count of 4.
        return this.list == null ? 1 : this.list.size() + 1;
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(getContext()).inflate(R.layout.bubble_homelist_listitem_cell, parent, false);
        }

        ViewHolder viewHolder = new ViewHolder();
        viewHolder.name_text = (TextView) v.findViewById(R.id.home_list_item_text);
        viewHolder.tick_image = (ImageView) v.findViewById(R.id.home_list_item_tick);

        // The row at index list.size() is the settings row, placed after all group rows.
        if (position == this.list.size()){
            viewHolder.name_text.setText(R.string.homelist_homeSetting);
            viewHolder.tick_image.setVisibility(View.INVISIBLE);
            viewHolder.name_text.setTextColor(ContextCompat.getColor(mContext, R.color.accent));
        }else {
            viewHolder.name_text.setText(this.list.get(position).getName());
            viewHolder.name_text.setTextColor(ContextCompat.getColor(mContext, R.color.darkerGrey));
            if (position == actived){
                viewHolder.tick_image.setVisibility(View.VISIBLE);
            }else {
                viewHolder.tick_image.setVisibility(View.INVISIBLE);
            }
        }

        return v;
    }

    private class ViewHolder{
        TextView name_text;
        ImageView tick_image;
        ImageView drag;
    }


}

/*
 * Builds a two-row list of master modes, each row a label from the given list and an icon chosen
 * by position. The row matching the active index given to the constructor has its text and icon
 * tinted in the master_mode_on color, and the other row in master_mode_off. No setter exists, so
 * the highlighted row stays fixed for the life of the adapter.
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

import hk.com.quavonex.netzhome.R;

import java.util.List;

public class MasterModeAdapter extends ArrayAdapter<String> {
    List<String> list;
    private int actived;

    /**
     * Looked up by row position, so the list may hold at most two labels: the first row gets the
     * chime icon and the second the off icon.
     */
    private int[] ModeImage = {R.drawable.chime_mode_off, R.drawable.off_mode_off};

    public MasterModeAdapter(Context context, int resourceId, List<String> _list, int _actived) {
        super(context, resourceId, _list);
        this.list = _list;
        this.actived = _actived;
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View v = convertView;
        // A new row is inflated only when no convertView is passed back in. Icon, text, color and
        // divider are set on every call.
        if (v == null) {
            v = LayoutInflater.from(getContext()).inflate(R.layout.bubble_notification_listitem_cell, parent, false);
        }


        ViewHolder viewHolder = new ViewHolder();
        viewHolder.mode_image = (ImageView) v.findViewById(R.id.alarm_mode_image);
        viewHolder.mode_text = (TextView) v.findViewById(R.id.alarm_mode_text);

        viewHolder.mode_image.setImageDrawable(getContext().getResources().getDrawable(ModeImage[position]));
        // Only the last row hides its divider, so with two labels the line shows only under the
        // first.
        v.findViewById(R.id.bubble_listitem_cell_bottomLine).setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);

        viewHolder.mode_text.setText(this.list.get(position));

        // The color filter tints the icon in the same color as the text.
        if (position == actived){
            viewHolder.mode_text.setTextColor(getContext().getResources().getColor(R.color.master_mode_on));
            viewHolder.mode_image.setColorFilter(ContextCompat.getColor(getContext(), R.color.master_mode_on));
        }else {
            viewHolder.mode_text.setTextColor(getContext().getResources().getColor(R.color.master_mode_off));
            viewHolder.mode_image.setColorFilter(ContextCompat.getColor(getContext(), R.color.master_mode_off));
        }
        return v;
    }

    private class ViewHolder{
        ImageView mode_image;
        TextView mode_text;
    }


}

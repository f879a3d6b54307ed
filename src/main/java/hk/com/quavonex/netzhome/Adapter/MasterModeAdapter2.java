/*
 * Builds a two-row list of master modes in which the active row is marked with a tick rather than
 * a color. Each row shows a label from the given list and an icon picked by position.
 * setActivedItem moves the tick, which takes effect when rows are next drawn.
 */
package hk.com.quavonex.netzhome.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import hk.com.quavonex.netzhome.R;

import java.util.List;

public class MasterModeAdapter2 extends ArrayAdapter<String> {
    List<String> list;
    private int actived;

    /**
     * Looked up by row position, so the list may hold at most two labels.
     */
    private int[] ModeImage = {R.drawable.mode_setting_off, R.drawable.mute};

    public MasterModeAdapter2(Context context, int resourceId, List<String> _list, int _actived) {
        super(context, resourceId, _list);
        this.list = _list;
        this.actived = _actived;
    }

    /**
     * Stores the new index only; the ticks change when getView next runs for each row.
     */
    public void setActivedItem(int _actived) {
        actived = _actived;
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(getContext()).inflate(R.layout.bubble_notification_listitem_cell, parent, false);
        }

        ViewHolder viewHolder = new ViewHolder();
        viewHolder.mode_image = (ImageView) v.findViewById(R.id.alarm_mode_image);
        viewHolder.mode_text = (TextView) v.findViewById(R.id.alarm_mode_text);
        viewHolder.tick_image = (ImageView) v.findViewById(R.id.alarm_mode_tick);

        viewHolder.mode_image.setImageDrawable(getContext().getResources().getDrawable(ModeImage[position]));
        v.findViewById(R.id.bubble_listitem_cell_bottomLine).setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);

        viewHolder.mode_text.setText(this.list.get(position));

        // The tick is set on every call, so a recycled row never keeps the tick from its previous
        // position.
        if (position == actived){
            viewHolder.tick_image.setVisibility(View.VISIBLE);
        }else {
            viewHolder.tick_image.setVisibility(View.INVISIBLE);
        }

        return v;
    }

    private class ViewHolder{
        ImageView mode_image;
        TextView mode_text;
        ImageView tick_image;
    }


}

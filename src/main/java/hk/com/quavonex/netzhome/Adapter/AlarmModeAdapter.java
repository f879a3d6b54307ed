/*
 * Builds the rows of a list of alarm modes, each row a label from the given list and an icon
 * chosen by its position. The row whose index equals the active index given at construction has
 * its text and icon tinted in the accent color, and the other rows in dark grey. No setter exists,
 * so the highlighted row stays fixed for the life of the adapter.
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

public class AlarmModeAdapter extends ArrayAdapter<String> {
    List<String> list;
    private int actived;

    /**
     * Icons are looked up by row position, so the list may hold at most four labels.
     */
    private int[] ModeImage = {R.drawable.alert_mode_off, R.drawable.chime_mode_off, R.drawable.silent_mode_off, R.drawable.off_mode_off};

    public AlarmModeAdapter(Context context, int resourceId, List<String> _list, int _actived) {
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
            v = LayoutInflater.from(getContext()).inflate(R.layout.bubble_listitem_cell, parent, false);
        }


        ViewHolder viewHolder = new ViewHolder();
        viewHolder.mode_image = (ImageView) v.findViewById(R.id.alarm_mode_image);
        viewHolder.mode_text = (TextView) v.findViewById(R.id.alarm_mode_text);

        // Row 2, for example, gets the third drawable in ModeImage.
        viewHolder.mode_image.setImageDrawable(getContext().getResources().getDrawable(ModeImage[position]));
        // The divider is hidden only under the final row; with four labels, only position 3 loses
        // its line.
        v.findViewById(R.id.bubble_listitem_cell_bottomLine).setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);

        viewHolder.mode_text.setText(this.list.get(position));

        // The color filter tints the icon in the same color as the text, so the active row and the
        // others differ only by color.
        if (position == actived){
            viewHolder.mode_text.setTextColor(getContext().getResources().getColor(R.color.accent));
            viewHolder.mode_image.setColorFilter(ContextCompat.getColor(getContext(), R.color.accent));
        }else {
            viewHolder.mode_text.setTextColor(getContext().getResources().getColor(R.color.darkGrey));
            viewHolder.mode_image.setColorFilter(ContextCompat.getColor(getContext(), R.color.darkGrey));
        }
        return v;
    }

    private class ViewHolder{
        ImageView mode_image;
        TextView mode_text;
    }


}

/*
 * Shows a fixed single-choice list of scene action options: two rows (power on, power off) for
 * PowerSetting, or four rows (alert, chime, silent, off) for ModeSetting. The AdapterType given to
 * the constructor sets the row count, the row layout that is inflated, and the text and icon each
 * row gets. The index held in actived marks the chosen row with a tick. Tapping a row makes it the
 * chosen one and redraws every row, so only that row keeps its tick. The caller reads the final
 * choice through getActived.
 */
package hk.com.quavonex.netzhome.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import hk.com.quavonex.netzhome.Model.PlaceGroup;
import hk.com.quavonex.netzhome.R;

import java.util.ArrayList;

public class SceneActionTypeAdapter extends RecyclerView.Adapter<SceneActionTypeAdapter.ViewHolder> {

    /**
     * Index of the chosen row, counted from 0; a value outside the row range, such as -1, leaves
     * every tick hidden.
     */
    private int actived;
    Context mContext;
    ArrayList<PlaceGroup> list;
    AdapterType adapterType;

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        switch (adapterType) {
            case PowerSetting:
                if (holder.text != null) {
                    switch (position) {
                        case 0:
                            holder.text.setText(R.string.scene_action_power_on);
                            break;
                        case 1:
                            holder.text.setText(R.string.scene_action_power_off);
                            break;
                        default:
                            holder.text.setText(R.string.scene_action_power_on);
                            break;
                    }
                }
                break;
            case ModeSetting:
                if (holder.mode_image != null && holder.text != null) {
                    switch (holder.getAdapterPosition()) {
                        case 0:
                            holder.mode_image.setImageResource(R.drawable.alert);
                            holder.text.setText(R.string.scene_action_mode_alert);
                            break;
                        case 1:
                            holder.mode_image.setImageResource(R.drawable.chime);
                            holder.text.setText(R.string.scene_action_mode_chime);
                            break;
                        case 2:
                            holder.mode_image.setImageResource(R.drawable.silent);
                            holder.text.setText(R.string.scene_action_mode_silent);
                            break;
                        case 3:
                            holder.mode_image.setImageResource(R.drawable.off);
                            holder.text.setText(R.string.scene_action_mode_off);
                            break;
                        default:
                            holder.mode_image.setImageResource(R.drawable.alert);
                            holder.text.setText(R.string.scene_action_mode_alert);
                            break;
                    }
                }
                break;
        }
        // Both visibility states are set on every bind, because holders are recycled and a row
        // that once showed the tick would otherwise keep it.
        if (holder.tick_image != null) {
            if (position == actived) {
                holder.tick_image.setVisibility(View.VISIBLE);
            } else {
                holder.tick_image.setVisibility(View.INVISIBLE);
            }
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The position is read from the holder at click time, not taken from the bound
                // value, because the holder may have moved since it was bound.
                setActivedItem(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // The layout follows adapterType, and the default branch falls back to the power layout.
        View v = null;
        switch (adapterType)
        {
            case PowerSetting: {
                v = LayoutInflater.from(mContext).inflate(R.layout.scene_action_setting_listitem_power, parent, false);
                break;
            }
            case ModeSetting: {
                v = LayoutInflater.from(mContext).inflate(R.layout.scene_action_setting_listitem_mode, parent, false);
                break;
            }
            default: {
                v = LayoutInflater.from(mContext).inflate(R.layout.scene_action_setting_listitem_power, parent, false);
                break;
            }
        }

        ViewHolder vh = new ViewHolder(v);

        return vh;
    }

    /**
     * activatedItem sets the row that is ticked at first; no data list is passed, because the rows
     * come from adapterType alone.
     */
    public SceneActionTypeAdapter(Context context,int activatedItem, AdapterType _adapterType) {

        actived = activatedItem;
        mContext = context;
        adapterType = _adapterType;

    }

    public void setActivedItem(int _activated)
    {
        actived = _activated;
        // A full redraw is needed because two rows change: the old choice loses its tick and the
        // new one gains it.
        notifyDataSetChanged();
    }

    public int getActived() { return actived;}

    @Override
    public int getItemCount()
    {
        // These counts must match the cases bound in onBindViewHolder: 2 for PowerSetting and 4
        // for ModeSetting.
        switch (adapterType)
        {
            case PowerSetting:return 2;
            case ModeSetting:return 4;
            default:return 0;
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder
    {

        TextView text;
        ImageView drag;
        ImageView tick_image;
        ImageView mode_image;

        /**
         * Looks up the text, tick and mode icon views once for each inflated row, so binding does
         * not search the view tree again.
         */
        public ViewHolder(View itemView)
        {
            super(itemView);

            text = (TextView) itemView.findViewById(R.id.scene_action_setting_listitem_text);
            tick_image = (ImageView) itemView.findViewById(R.id.scene_action_setting_listitem_tick);
            mode_image = (ImageView) itemView.findViewById(R.id.scene_action_setting_listitem_image);

        }

    }

    public enum AdapterType
    {
        PowerSetting,
        ModeSetting,
    }
}

/*
 * Lists the actions of one scene, followed by one extra row that opens ChooseDeviceActivity to add
 * an action, so the position equal to list.size() is always that add row. Each action row shows
 * its device's name and icon plus optional description, power, sensor-mode and colour indicators
 * taken from its SceneAction. Tapping an action row opens SceneActionActivity, and swiping it
 * reveals a delete button that goes through DeleteDialog. setIsDragging switches every row between
 * tap mode and drag mode. In drag mode the handle starts a drag through OnStartDragListener, and
 * onItemMove reorders the caller's list without crossing the add row.
 */
package hk.com.quavonex.netzhome.Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import hk.com.quavonex.netzhome.Activity.ChooseDeviceActivity;
import hk.com.quavonex.netzhome.Activity.SceneActionActivity;
import hk.com.quavonex.netzhome.Model.NexusDevice;
import hk.com.quavonex.netzhome.Model.SceneAction;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.utils.CircleTransform;
import hk.com.quavonex.netzhome.utils.DeleteDialog;
import hk.com.swipeLayout.SwipeLayout;

import java.util.ArrayList;
import java.util.Collections;

public class SceneActionListAdapter extends RecyclerView.Adapter<SceneActionListAdapter.ViewHolder> implements SimpleItemTouchHelperCallback.ItemTouchHelperAdapter {
    /**
     * The caller's list itself: removals and reorders made here change it directly.
     */
    ArrayList<SceneAction> list = null;
    Context mContext = null;
    /**
     * Sent as the scene_id extra from the add row, so setSceneId must run before that row is
     * tapped, or the extra is null.
     */
    String sceneId = null;
    /**
     * Width and height in pixels that a device photo is resized to before CircleTransform is
     * applied.
     */
    int imageSize = 150;
    private OnStartDragListener mDragStartListener;
    /**
     * While true, taps on every row are ignored and action rows show a drag handle instead of the
     * arrow.
     */
    boolean isDragging = false;

    public SceneActionListAdapter(Context _context, ArrayList<SceneAction> _list, OnStartDragListener startDragListner) {
        setHasStableIds(true);
        this.mDragStartListener = startDragListner;

        list = _list;
        mContext = _context;
    }

    public void setSceneId(String _sceneId) {
        sceneId = _sceneId;
    }

    public void setIsDragging(boolean _isDragging) {
        // Every row is redrawn because the arrow, drag-handle and tap behaviour of all rows depend
        // on this flag.
        isDragging = _isDragging;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // One more than the action count for the trailing add row; a null list still yields that
        // single row.
        return (list == null ? 1 : list.size() + 1);
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Add-row branch: the add icon and label are shown, every action indicator is hidden and
        // swiping is off. Holders are recycled between both kinds of row, so each branch sets
        // every view it cares about.
        if (position == list.size()) {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(R.drawable.add_circle_stroke);
            holder.description.setVisibility(View.INVISIBLE);
            holder.powerImage.setVisibility(View.GONE);
            holder.mode.setVisibility(View.GONE);
            if (holder.arrow != null) {
                holder.arrow.setVisibility(View.GONE);
            }

            if (holder.drag_handle != null) {
                holder.drag_handle.setVisibility(View.GONE);
            }

            holder.scene_action_name.setVisibility(View.VISIBLE);
            holder.linearLayout.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Ignored while dragging so a drag that ends on this row does not open
                            // the device chooser.
                            if (!isDragging) {
                                Intent i = new Intent(mContext, ChooseDeviceActivity.class);
                                i.putExtra("scene_id", sceneId);
                                mContext.startActivity(i);
                                Log.v("sceneActionList", "" + position);
                            }
                        }
                    });
            // Swiping stays off here so the add row cannot reveal the delete button.
            holder.swipeLayout.setSwipeEnabled(false);
            holder.scene_action_name.setText(R.string.scene_setting_add_action);
            holder.color.setVisibility(View.GONE);
        } else {
            // Restores the views the add-row branch hid, since this holder may previously have
            // shown the add row.
            holder.icon.setVisibility(View.VISIBLE);
            if (holder.arrow != null) {
                holder.arrow.setVisibility(isDragging ? View.GONE : View.VISIBLE);
            }

            if (holder.drag_handle != null) {
                holder.drag_handle.setVisibility(isDragging ? View.VISIBLE : View.GONE);
            }
            // Re-enables swiping, which the add-row branch turns off, so the delete button can be
            // revealed.
            holder.swipeLayout.setSwipeEnabled(true);
            holder.scene_action_name.setVisibility(View.VISIBLE);
            holder.scene_action_name.setText(list.get(position).getNexusDevice().title);
            holder.linearLayout.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!isDragging) {
                                Intent i = new Intent(mContext, SceneActionActivity.class);
                                // Passes the action's id, its actions string, scene id and device
                                // identifiers so SceneActionActivity can edit this action.
                                i.putExtra("action_id", list.get(position).getActionId());
                                i.putExtra("actions", list.get(position).getActions());
                                i.putExtra("scene_id", list.get(position).getSceneId());
                                i.putExtra("device_id", list.get(position).getNexusDevice().id);
                                i.putExtra("device_name", list.get(position).getNexusDevice().title);
                                i.putExtra("user_device_id", list.get(position).getNexusDevice().user_device_id);
                                i.putExtra("device_name", list.get(position).getNexusDevice().title);
                                Log.v("actions", list.get(position).getActions());
                                mContext.startActivity(i);

                            }
                        }
                    }
            );

            //action description for socket, light and sensor
            if (list.get(position).getLocalAlertString() != null) {
                holder.description.setVisibility(View.VISIBLE);
                if(list.get(position).getLocalAlertString() != null && list.get(position).getNexusDevice() != null){
                    switch (list.get(position).getNexusDevice().deviceType) {
                        case DeviceSocket:
                        case DeviceLight:
                            holder.description.setText((list.get(position).getLocalAlertString().equals("01"))?R.string.scene_action_local_alert_on:R.string.scene_action_local_alert_off);
                            break;
                        case DeviceSensor:
                            holder.description.setText((list.get(position).getLocalAlertString().equals("01"))?R.string.scene_action_set_local_alert_on:R.string.scene_action_set_local_alert_off);
                            break;
                        default:
                            holder.description.setText((list.get(position).getLocalAlertString().equals("01"))?R.string.scene_action_set_local_alert_on:R.string.scene_action_set_local_alert_off);
                            break;
                    }
                }else{
                    holder.description.setText("");
                    holder.description.setVisibility(View.INVISIBLE);
                }
            } else {
                // Cleared as well as hidden so a recycled holder does not carry old text.
                holder.description.setText(null);
                holder.description.setVisibility(View.INVISIBLE);
            }



            //power image
            if (list.get(position).getPowerString() != null) {
                holder.powerImage.setVisibility(View.VISIBLE);
                // Power string "01" shows the on image; any other non-null value shows the off
                // image.
                holder.powerImage.setImageResource(list.get(position).getPowerString().equals("01") ? R.drawable.power_on : R.drawable.power_off);
            } else {
                holder.powerImage.setVisibility(View.GONE);
            }

            //sensor mode image
            if (list.get(position).getSensorModeString() != null) {
                holder.mode.setVisibility(View.VISIBLE);
                // ALERT, SAFE, SILENT and OFF each map to their own image; any other mode string
                // falls back to the alert image.
                switch (list.get(position).getSensorModeString()) {
                    case "ALERT":
                        holder.mode.setImageResource(R.drawable.alert);
                        break;
                    case "SAFE":
                        holder.mode.setImageResource(R.drawable.chime);
                        break;
                    case "SILENT":
                        holder.mode.setImageResource(R.drawable.silent);
                        break;
                    case "OFF":
                        holder.mode.setImageResource(R.drawable.off);
                        break;
                    default:
                        holder.mode.setImageResource(R.drawable.alert);
                        break;
                }
            } else {
                holder.mode.setVisibility(View.GONE);
            }

            // color image
            if (list.get(position).getColorString() != null) {
                holder.color.setVisibility(View.VISIBLE);
                holder.color.setImageResource(R.drawable.circle_with_border);
                // Tints the bordered circle with the colour derived by parseColorString, using
                // DST_ATOP as the blend mode.
                holder.color.setColorFilter(Color.parseColor(parseColorString(list.get(position).getColorString())), PorterDuff.Mode.DST_ATOP);
                Log.v("parseColor", list.get(position).getColorString());
                Log.v("parseColor", parseColorString(list.get(position).getColorString()));

            } else {
                holder.color.setVisibility(View.GONE);
                // The filter is removed as well as the view hidden, so a recycled holder does not
                // keep the previous row's tint.
                holder.color.setColorFilter(null);
            }

            holder.delete.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The action is removed only after onDelete, at the position read from
                            // the holder at click time, so it follows moves, and then every row is
                            // redrawn.
                            final int pos = holder.getAdapterPosition();
                            if (pos == RecyclerView.NO_POSITION)
                                return;
                            DeleteDialog mDialog = new DeleteDialog(mContext, list.get(pos).getActionId(), "", DeleteDialog.DELETE_TYPE.SceneAction, new DeleteDialog.DialogInterface() {
                                @Override
                                public void onDelete() {
                                    list.remove(pos);
                                    notifyDataSetChanged();
                                }
                            });
                            mDialog.setSceneId(list.get(pos).getSceneId());
                            mDialog.show();
                        }
                    }
            );


            // A drag begins on the first ACTION_DOWN on the handle; returning false leaves the
            // touch unconsumed.
            holder.drag_handle.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Log.v("onStartDrag", "onTouch");
                    if (MotionEventCompat.getActionMasked(event) ==
                            MotionEvent.ACTION_DOWN) {
                        Log.v("onStartDrag", "onStartDrag");
                        mDragStartListener.onStartDrag(holder);
                    }
                    return false;
                }
            });

            // A device with a realPath gets that image, resized to imageSize and passed through
            // CircleTransform. Without one, setImageGrid loads the device's thumbnail resource
            // instead.
            if (list.get(position).getNexusDevice().realPath != null) {
                Glide.with(mContext)
                        .load(list.get(position).getNexusDevice().realPath)
                        .asBitmap()
                        .override(imageSize, imageSize)
                        .transform(new CircleTransform(mContext))
                        .into(holder.icon);
            } else {
                setImageGrid(holder.icon, list.get(position).getNexusDevice());
            }

        }

    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Context context = viewGroup.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        int layoutID = R.layout.scene_action_listitem;
        boolean shouldAttach = false;
        View v = inflater.inflate(layoutID, viewGroup, shouldAttach);

        ViewHolder viewHolder = new SceneActionListAdapter.ViewHolder(v);
        return viewHolder;
    }

    /**
     * Removes the action from the list without going through DeleteDialog, and animates only that
     * row out.
     */
    public void onItemDismiss(int position) {
        list.remove(position);
        notifyItemRemoved(position);
    }


    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Moves onto the add row are refused. For example, with three actions the add row is at 3,
        // so a move to 3 returns false and nothing changes. Otherwise the same adjacent-swap shift
        // as in a normal reorder is applied and reported as one move.
        if (toPosition < list.size()) {

            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(list, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(list, i, i - 1);
                }
            }
            notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        return false;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        TextView scene_action_name;
        LinearLayout linearLayout;
        ImageView arrow;
        ImageView drag_handle;
        ImageView delete;
        SwipeLayout swipeLayout;
        ImageView icon;
        TextView description;
        ImageView powerImage;
        ImageView mode;
        ImageView color;

        /**
         * The arrow and drag handle are looked up like the other views, but binding null-checks
         * them before changing their visibility.
         */
        public ViewHolder(View v) {
            super(v);
            scene_action_name = (TextView) v.findViewById(R.id.scene_action_listitem_name);
            arrow = (ImageView) v.findViewById(R.id.scene_action_arrow);
            linearLayout = (LinearLayout) v.findViewById(R.id.scene_action_listitem_itemView);
            drag_handle = (ImageView) v.findViewById(R.id.drag_handle);
            delete = (ImageView) v.findViewById(R.id.scene_action_listitem_delete);
            swipeLayout = (SwipeLayout) v.findViewById(R.id.scene_action_listitem_swipe_layout);
            icon = (ImageView) v.findViewById(R.id.scene_action_imageView);
            description = (TextView) v.findViewById(R.id.scene_action_description);
            powerImage = (ImageView) v.findViewById(R.id.scene_action_power);
            mode = (ImageView) v.findViewById(R.id.scene_action_mode);
            color = (ImageView) v.findViewById(R.id.scene_action_color);
        }

        /**
         * Left empty, so a dragged action row gets no highlight and has nothing to clear.
         */
        @Override
        public void onItemSelected() {
        }

        @Override
        public void onItemClear() {
        }
    }

    public interface ItemTouchHelperViewHolder {

        void onItemClear();

        void onItemSelected();

    }

    public interface OnStartDragListener {

        /**
         * Called when a view is requesting a start of a drag.
         *
         * @param viewHolder The holder of the view to drag.
         */
        void onStartDrag(RecyclerView.ViewHolder viewHolder);

    }

    @Override
    public long getItemId(int position) {
        // Ids come from the last 8 characters of the action id read as hex, so "...0000001a" gives
        // 26. Action ids need at least 8 characters, and that suffix must be hex, or substring or
        // parseLong throws.
        if (position < list.size()) {
            String actionId = list.get(position).getActionId();
            actionId = actionId.substring(actionId.length() - 8, actionId.length());
            return Long.parseLong(actionId, 16);
        }
        // the trailing "add action" item
        else {
            return 0;
        }
    }


    /**
     * Draws the device's bundled thumbnail resource through CircleTransform, for devices that have
     * no realPath image.
     */
    private void setImageGrid(ImageView image, NexusDevice device) {
        Glide.with(mContext)
                .load(device.getThumbnailResId())
                .transform(new CircleTransform(mContext))
                .into(image);
    }

    /**
     * Any string whose length is not 22 yields white.
     */
    private String parseColorString(String _colorString) {
        String result = "#FFFFFF";
        if (_colorString.length() == 22) {
            // Drops the first 2 characters and takes three 4-digit hex groups from the rest; the
            // last 8 of the remaining 20 are ignored. A group that is not hex makes parseInt
            // throw.
            _colorString = _colorString.substring(2, 22);
            String redHex = _colorString.substring(0, 4);
            String greenHex = _colorString.substring(4, 8);
            String blueHex = _colorString.substring(8, 12);

            // Each group is scaled by 255 / 22222 with integer division. For example, groups
            // "56CE", "0000" and "2B67" are 22222, 0 and 11111, giving 255, 0 and 127, which
            // becomes "#FF007F".
            int redRGB = Integer.parseInt(redHex, 16) * 255 / 22222;
            int greenRGB = Integer.parseInt(greenHex, 16) * 255 / 22222;
            int blueRGB = Integer.parseInt(blueHex, 16) * 255 / 22222;

            // All three channels at 0 are shown as white rather than black.
            if (redRGB == 0 && greenRGB == 0 && blueRGB == 0) {
                result = "#FFFFFF";
            } else {
                result = "#" + String.format("%02X", redRGB) + String.format("%02X", greenRGB) + String.format("%02X", blueRGB);
            }

        }
        return result;
    }

}

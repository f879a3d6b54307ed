/*
 * Feeds a RecyclerView that lists the devices of one room and ends with one extra row for adding a
 * device. Each device row shows a title and a round thumbnail loaded with Glide. A lost device
 * gets a gray tint and a marker. A swipe reveals a delete button, and a type-specific button sits
 * on the row: a mode menu for sensors, and a power toggle for sockets and lights. The mode and
 * power buttons send a RetrofitAPI request and, when it succeeds, update the model and redraw
 * every row. Two public flags are shared with the host: offMode, which the host sets to draw
 * sensor buttons as disabled, and isEditing, which row taps update.
 */
package hk.com.quavonex.netzhome.Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import hk.com.quavonex.netzhome.Activity.AddDeviceToGroupActivity;
import hk.com.quavonex.netzhome.Activity.DeviceDetailActivity;
import hk.com.quavonex.netzhome.Activity.RoomDetailActivity;
import hk.com.quavonex.netzhome.Api.RetrofitAPI;
import hk.com.quavonex.netzhome.Model.DeviceManager;
import hk.com.quavonex.netzhome.Model.NexusDevice;
import hk.com.quavonex.netzhome.Model.NexusWPDevice;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.utils.CircleTransform;
import hk.com.quavonex.netzhome.utils.DeleteDialog;
import hk.com.swipeLayout.SwipeLayout;

import java.util.ArrayList;

import me.samthompson.bubbleactions.BubbleActions;
import me.samthompson.bubbleactions.Callback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Works as an ItemTouchHelper adapter, but its move and dismiss callbacks leave deviceList
 * unchanged. The item count is always one more than the number of devices.
 */
public class RoomDetailDeviceAdapter extends RecyclerView.Adapter<RoomDetailDeviceAdapter.ViewHolder> implements SimpleItemTouchHelperCallback.ItemTouchHelperAdapter{
    /**
     * Used to inflate rows, to start Glide loads and activities, and checked for being a
     * RoomDetailActivity after a delete.
     */
    Context mContext;

    /**
     * Never null after the constructor runs. The constructor stores the caller's list itself, so a
     * delete here removes the entry from that same list.
     */
    ArrayList<NexusDevice> deviceList;
    /**
     * Only passed to AddDeviceToGroupActivity as the "device_type" extra.
     */
    String deviceType;
    /**
     * Only passed to AddDeviceToGroupActivity as the "room_id" extra.
     */
    String roomId;

    /**
     * Callback supplied by the host so a row can ask it to begin dragging that row.
     */
    public interface OnStartDragListener {

        void onStartDrag(RecyclerView.ViewHolder viewHolder);
    }


    /**
     * Hooks a row holder receives when a touch helper selects it or clears the selection.
     */
    public interface ItemTouchHelperViewHolder {

        void onItemClear();

        void onItemSelected();
    }
    /**
     * Kept from the constructor argument.
     */
    OnStartDragListener onStartDragListener;

    /**
     * Empty body, so a dismiss gesture removes nothing from deviceList.
     */
    @Override
    public void onItemDismiss(int position) {

    }

    /**
     * Returns false to report that no move took place, and the list order stays as it is.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        return false;
    }
    /**
     * Holds the child views of one row, looked up once when the row is inflated. These views are
     * reused across positions.
     */
    public  static class ViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder{
        private SwipeLayout swipeLayout;
        private ImageView thumbnail;
        private TextView title;
        private ImageView button;
        private ImageView delete;
        private ImageView lost;
        public ViewHolder(View itemView) {
            super(itemView);
            swipeLayout = (SwipeLayout)itemView.findViewById(R.id.room_detail_deviceList_swipe_layout);
            thumbnail = (ImageView) itemView.findViewById(R.id.room_detail_deviceList_thumbnail);
            title = (TextView) itemView.findViewById(R.id.room_detail_deviceList_title);
            button = (ImageView) itemView.findViewById(R.id.room_detail_deviceList_button);
            // Can be null if the layout lacks this view. onBindViewHolder checks for that before
            // attaching the delete handler.
            delete = (ImageView) itemView.findViewById(R.id.room_detail_deviceList_item_delete);
            lost = (ImageView) itemView.findViewById(R.id.room_detail_deviceList_lost);
        }

        /**
         * Empty body, so a selected row gets no visual change.
         */
        @Override
        public void onItemSelected() {

        }

        @Override
        public void onItemClear() {

        }
    }

    /**
     * A null device list is replaced by an empty one. The adapter then shows only the add-device
     * row, since getItemCount returns 1.
     */
    public RoomDetailDeviceAdapter(Context context, ArrayList<NexusDevice> _devices, String device_type, String _roomId, OnStartDragListener startDragListener) {

        setHasStableIds(true);
        mContext = context;
        onStartDragListener = startDragListener;

        if(_devices == null) {
            _devices = new ArrayList<>();
        }
        deviceList = _devices;
        deviceType = device_type;
        roomId = _roomId;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {


        // The extra last position is the add-device row. For example, with 3 devices, positions 0
        // to 2 are devices and position 3 is this row.
        if(position == deviceList.size()) {
            holder.title.setText(R.string.room_add_device);
            holder.lost.setVisibility(View.GONE);
            // Cancels any Glide load still bound to this reused view, so an earlier device image
            // cannot arrive later and replace the add icon.
            Glide.clear(holder.thumbnail);
            holder.thumbnail.setImageResource(R.drawable.add_circle_stroke);
            // Holders are recycled, so this row turns off swiping and hides the type button, which
            // a device row may have left enabled or shown.
            holder.swipeLayout.setSwipeEnabled(false);
            holder.button.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, AddDeviceToGroupActivity.class);
                    intent.putExtra("device_type", deviceType);
                    intent.putExtra("room_id", roomId);
                    mContext.startActivity(intent);
                }
            });
        }
        else {

            holder.title.setText(deviceList.get(position).title);
            // Turns swiping back on, in case this holder last showed the add-device row.
            holder.swipeLayout.setSwipeEnabled(true);
            holder.lost.setVisibility(deviceList.get(position).isLost ? View.VISIBLE : View.GONE);
            // Lost devices get a gray SRC_ATOP tint. Other devices clear the filter so a tint from
            // a recycled holder does not remain.
            if ( deviceList.get(position).isLost ) {
                holder.thumbnail.setColorFilter(ContextCompat.getColor( mContext, R.color.transparent_gray ), PorterDuff.Mode.SRC_ATOP);
            } else {
                holder.thumbnail.setColorFilter( null );
            }

            // Without a real image path, the thumbnail comes from the model's resource id and is
            // also circle-cropped.
            if (deviceList.get(position).realPath == null) {
                Glide.with(mContext)
                        .load(deviceList.get(position).getThumbnailResId())
                        .transform(new CircleTransform(mContext))
                        .into(holder.thumbnail);
            } else {
                // A real image path is decoded as a bitmap of at most 200x200, circle-cropped,
                // then set on the row's thumbnail view.
                Glide.with(mContext)
                        .load( deviceList.get(position).realPath)
                        .asBitmap()
                        .override(200, 200)
                        .transform(new CircleTransform(mContext))
                        .into(holder.thumbnail);
            }

            if(holder.delete != null)
                holder.delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position was captured when the row was bound. This check skips the
                        // dialog if the list has since shrunk below that index or holds null
                        // there.
                        if (deviceList.size() > position && deviceList.get(position) != null) {
                            DeleteDialog deleteDialog = new DeleteDialog(mContext, deviceList.get(position).id, deviceList.get(position).title, DeleteDialog.DELETE_TYPE.DeviceFromRoom, new DeleteDialog.DialogInterface() {
                                @Override
                                public void onDelete() {
                                    // Clears the device object's room before dropping it from this
                                    // list. Every later row shifts up, so the whole list is
                                    // redrawn instead of one item.
                                    deviceList.get(position).roomId = null;
                                    deviceList.remove(position);
                                    notifyDataSetChanged();

                                    // The host screen reloads its devices only when the context is
                                    // a RoomDetailActivity. Any other context just sees the local
                                    // removal.
                                    if (mContext instanceof RoomDetailActivity) {
                                        ((RoomDetailActivity) mContext).refreshDevices(false);
                                    }
                                }
                            });
                            deleteDialog.show();
                        }
                    }
                });

            // Only sensors, sockets and lights set up the button in this switch.
            switch (deviceList.get(position).deviceType){
                case DeviceSensor:
                    holder.button.setVisibility(View.VISIBLE);
                    // Sensors act on a long press only, so this clears any tap handler left from a
                    // socket or light that used this holder before.
                    holder.button.setOnClickListener(null);
                    // Uses the disabled mode image when the adapter is in off mode or the device
                    // is lost. Otherwise the current mode image is shown.
                    if(getOffMode() || deviceList.get(position).isLost) {
                        holder.button.setImageResource(deviceList.get(position).getModeToggleImageDisable());
                    }
                    else{
                        holder.button.setImageResource(deviceList.get(position).getModeToggleImage());
                    }
                    holder.button.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // A lost sensor shows no menu. The long press still returns false.
                            if(!deviceList.get(position).isLost) {
                                BubbleActions.on(v)
                                        .addAction(mContext.getResources().getString(R.string.bubble_alert), R.drawable.toggle_alert, new Callback() {
                                            @Override
                                            public void doAction() {
                                                setMode("ALERT", deviceList.get(position).id);
                                            }
                                        })
                                        .addAction(mContext.getResources().getString(R.string.bubble_chime), R.drawable.toggle_chime, new Callback() {
                                            @Override
                                            public void doAction() {
                                                setMode("SAFE", deviceList.get(position).id);
                                            }
                                        })
                                        .addAction(mContext.getResources().getString(R.string.bubble_silent), R.drawable.toggle_silent, new Callback() {
                                            @Override
                                            public void doAction() {
                                                setMode("SILENT", deviceList.get(position).id);
                                            }
                                        })
                                        .addAction(mContext.getResources().getString(R.string.bubble_off), R.drawable.toggle_off, new Callback() {
                                            @Override
                                            public void doAction() {
                                                setMode("OFF", deviceList.get(position).id);
                                            }
                                        })
                                        .show();
                            }
                            // Returning false reports the long press as not consumed.
                            return false;
                        }
                    });
                    break;
                case DeviceSocket:
                    // Sockets are cast to NexusWPDevice. The button appears only when the socket
                    // has at least one plug, and only the first plug sets its image and target.
                    if(((NexusWPDevice)deviceList.get(position)).plugs.size() > 0){
                        holder.button.setVisibility(View.VISIBLE);
                        // Clears the sensor long-press menu that a recycled holder may still
                        // carry.
                        holder.button.setOnLongClickListener(null);
                        if(!deviceList.get(position).isLost) {
                            // Picks the image from the first plug's status. A lost socket uses the
                            // disabled on and off variants instead of the selector images.
                            holder.button.setImageResource(((NexusWPDevice) deviceList.get(position)).plugs.get(0).status == NexusDevice.DeviceStatus.DEVICE_STATUS_ON ? R.drawable.toggle_power_on_selector : R.drawable.toggle_power_off_selector);
                        } else {
                            holder.button.setImageResource(((NexusWPDevice) deviceList.get(position)).plugs.get(0).status == NexusDevice.DeviceStatus.DEVICE_STATUS_ON ? R.drawable.toggle_power_on_disable : R.drawable.toggle_power_off_disable);
                        }
                        holder.button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try{
                                    if(!deviceList.get(position).isLost) {
                                        // Sends the opposite of the current state: "00" when the
                                        // plug is on, "01" otherwise. The response handler treats
                                        // "01" as on. Any exception here is swallowed, and the tap
                                        // then does nothing.
                                        String control_flag = ((NexusWPDevice)deviceList.get(position)).plugs.get(0).status.equals(NexusDevice.DeviceStatus.DEVICE_STATUS_ON) ? "00" : "01";
                                        powerClick(deviceList.get(position), control_flag);
                                    }
                                }
                                catch(Exception e){
                                }
                            }});
                    } else {
                        holder.button.setVisibility(View.GONE);
                    }
                    break;
                case DeviceLight:
                    // Same layout and toggle logic as the socket case, but the tap calls
                    // wlPowerClick.
                    if(((NexusWPDevice)deviceList.get(position)).plugs.size() > 0){
                        holder.button.setVisibility(View.VISIBLE);
                        holder.button.setOnLongClickListener(null);
                        if(!deviceList.get(position).isLost) {
                            holder.button.setImageResource(((NexusWPDevice) deviceList.get(position)).plugs.get(0).status == NexusDevice.DeviceStatus.DEVICE_STATUS_ON ? R.drawable.toggle_power_on_selector : R.drawable.toggle_power_off_selector);
                        } else {
                            holder.button.setImageResource(((NexusWPDevice) deviceList.get(position)).plugs.get(0).status == NexusDevice.DeviceStatus.DEVICE_STATUS_ON ? R.drawable.toggle_power_on_disable : R.drawable.toggle_power_off_disable);
                        }
                        holder.button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try{
                                    if(!deviceList.get(position).isLost) {
                                        String control_flag = ((NexusWPDevice)deviceList.get(position)).plugs.get(0).status.equals(NexusDevice.DeviceStatus.DEVICE_STATUS_ON) ? "00" : "01";
                                        wlPowerClick(deviceList.get(position), control_flag);
                                    }
                                }
                                catch(Exception e){
                                }
                            }});
                    } else {
                        holder.button.setVisibility(View.GONE);
                    }
                    break;
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                // A new listener is created on every bind, so this flag starts true again each
                // time the row is rebound.
                boolean wasClosed = true;                
                @Override
                public void onClick(View v) {
                    // This flow runs as follows. A tap while the swipe is open sets isEditing and
                    // clears wasClosed. The next tap once the row is closed only resets both
                    // flags. Only a tap on a closed row that was already closed opens
                    // DeviceDetailActivity, with the device id as "DEVICEID".
                    if(SwipeLayout.Status.Close == holder.swipeLayout.getOpenStatus()) {
                        if(wasClosed) {
                            isEditing = false;
                            Intent deviceIntent = new Intent(mContext, DeviceDetailActivity.class);
                            deviceIntent.putExtra("DEVICEID", deviceList.get(position).id);
                            mContext.startActivity(deviceIntent);
                        } else {
                            isEditing = false;
                            wasClosed = true;
                        }
                    } else {
                        isEditing = true;
                        wasClosed = false;
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The extra one is the add-device row, so a null or empty list still yields one row.
        return deviceList != null? deviceList.size() + 1: 1; // Add Device item
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row, including the add-device row, uses this one layout, and viewType is ignored.
        View v = LayoutInflater.from(mContext).inflate(R.layout.room_detail_devicelist_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    /**
     * Does nothing for a device without plugs. Otherwise it sends the control value for the first
     * plug. On resCode "200", a resData of "01" sets that plug on and any other value sets it off,
     * and then all rows are redrawn. Other codes and failures leave the model unchanged.
     */
    private void powerClick(final NexusDevice device, final String control) {
        if(((NexusWPDevice) device).plugs.size() == 0) return;

        RetrofitAPI.wpSetControl(device.id, ((NexusWPDevice) device).plugs.get(0).id, control, new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String resCode = jsonObject.getString("resCode");

                    switch(resCode){
                        case "200":
                            if(jsonObject.getString("resData").equals("01")){
                                ((NexusWPDevice) device).plugs.get(0).status = NexusDevice.DeviceStatus.DEVICE_STATUS_ON;
                            }
                            else {
                                ((NexusWPDevice) device).plugs.get(0).status = NexusDevice.DeviceStatus.DEVICE_STATUS_OFF;
                            }
                            notifyDataSetChanged();
                            break;
                        default:
                            break;
                    }
                } catch (JSONException e) {
                    // A malformed or incomplete reply is only printed, and the plug status stays
                    // as it was.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String code) {

            }
        });
    }

    /**
     * Sends the same wpSetControl request and handles the reply exactly as powerClick does. It is
     * called from the light rows.
     */
    private void wlPowerClick(final NexusDevice device, final String control) {
        if(((NexusWPDevice) device).plugs.size() == 0) return;

        RetrofitAPI.wpSetControl(device.id, ((NexusWPDevice) device).plugs.get(0).id, control, new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String resCode = jsonObject.getString("resCode");

                    switch(resCode){
                        case "200":
                            if(jsonObject.getString("resData").equals("01")){
                                ((NexusWPDevice) device).plugs.get(0).status = NexusDevice.DeviceStatus.DEVICE_STATUS_ON;
                            }
                            else {
                                ((NexusWPDevice) device).plugs.get(0).status = NexusDevice.DeviceStatus.DEVICE_STATUS_OFF;
                            }
                            notifyDataSetChanged();
                            break;
                        default:
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFail(String code) {
            }
        });
    }

    /**
     * The enable flag is "0" only for "OFF". For example, "SILENT" sends "1" along with the mode
     * string itself.
     */
    private void setMode(final String value, final String deviceId){
        final String enableFlag = value.equals("OFF")?"0":"1";
        RetrofitAPI.setDeviceMode(deviceId, enableFlag, value, new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    String resCode = json.getString("resCode");

                    if (resCode.equals("200")) {

                        // Starts from OFF, so "OFF" and any value not listed below both store the
                        // off mode.
                        NexusDevice.DeviceIndividualMode im = NexusDevice.DeviceIndividualMode.DEVICE_INDIVIDUAL_MODE_OFF;
                        switch (value){
                            case "ALERT":
                                im = NexusDevice.DeviceIndividualMode.DEVICE_INDIVIDUAL_MODE_ALERT;
                                break;
                            case "SILENT":
                                im = NexusDevice.DeviceIndividualMode.DEVICE_INDIVIDUAL_MODE_SILENT;
                                break;
                            case "SAFE":
                                im = NexusDevice.DeviceIndividualMode.DEVICE_INDIVIDUAL_MODE_SAFE;
                                break;
                            case "OFF":
                                break;
                        }

                        // Updates the device held by DeviceManager, looked up by id, rather than
                        // the entry in deviceList. Any exception from this lookup or the parsing
                        // is caught below and only printed.
                        DeviceManager.getSharedManager().getDeviceByID(deviceId).individualMode = im;
                        notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String code) {
            }
        });
    }

    /**
     * Does not redraw the list, so sensor buttons show the new state only when their rows are next
     * bound.
     */
    public void setOffMode(boolean offMode) {
        this.offMode = offMode;
    }

    public boolean getOffMode() {
        return offMode;
    }

    /**
     * True after a tap found the row's swipe open, and false after a tap on a closed row.
     */
    public boolean getIsEditing() {
        return isEditing;
    }

    /**
     * Read during binding to pick the disabled image for every sensor button.
     */
    public boolean offMode = false;
    /**
     * Set only by row taps in onBindViewHolder, and false until the first tap.
     */
    public boolean isEditing;

}

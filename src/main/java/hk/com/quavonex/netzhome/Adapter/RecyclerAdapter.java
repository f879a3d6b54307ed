/*
 * Backs a three-column grid of sensor, socket or light device cards. It binds each NexusDevice's
 * title, photo, status badges and mode icons into a ViewHolder, and wires taps, long-press bubble
 * menus and drag handles. Four modes share the flags isEditing, isSharing and isDeleting: each
 * mode setter turns off the other two flags and resets every device's shared flag, which doubles
 * as the selection mark in share and delete modes. Reordering arrives through the
 * ItemTouchHelperAdapter callbacks and is saved by doneClick, which also opens the share or delete
 * dialog for the selected cards. Server actions go through RetrofitAPI and, on a "200" resCode,
 * update the model and redraw the whole list.
 */
package hk.com.quavonex.netzhome.Adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import hk.com.quavonex.netzhome.Activity.DeviceDetailActivity;
import hk.com.quavonex.netzhome.Activity.MenuActivity;
import hk.com.quavonex.netzhome.Api.RetrofitAPI;
import hk.com.quavonex.netzhome.BuildConfig;
import hk.com.quavonex.netzhome.Fragment.Tag_fragment_base;
import hk.com.quavonex.netzhome.Model.Common;
import hk.com.quavonex.netzhome.Model.DeviceManager;
import hk.com.quavonex.netzhome.Model.NexusDevice;
import hk.com.quavonex.netzhome.Model.NexusWPDevice;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.common.API_Resources;
import hk.com.quavonex.netzhome.utils.DeleteDialog;
import hk.com.quavonex.netzhome.utils.ShareDeviceDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.samthompson.bubbleactions.BubbleActions;
import me.samthompson.bubbleactions.Callback;

import org.json.JSONException;
import org.json.JSONObject;

import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;

public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder>
        implements SimpleItemTouchHelperCallback.ItemTouchHelperAdapter {

    /**
     * Thumbnail size in pixels passed to Glide; these defaults hold only until onCreateViewHolder
     * recomputes them from the parent's measured width.
     */
    int imageWidth = 240;
    int imageHeight = 180;

    /**
     * user_device_id values of the cards selected for deletion; cleared and refilled on each
     * deleteDevices call and then handed to DeleteDialog.
     */
    ArrayList<String> deleteDevices = new ArrayList<String>();

    /**
     * Backing list held by reference to the caller's list; refreshDevices clears and refills it in
     * place, and reordering swaps its entries directly.
     */
    private List<NexusDevice> mDevices;
    private Context mContext;
    /**
     * Chooses which DeviceManager list refreshDevices loads and which delete type doneClick uses;
     * the code handles "Sensor", "Socket" and "Light".
     */
    private String deviceType;

    private OnStartDragListener mDragStartListener;

    /**
     * All false is the normal mode, where taps open details and long presses show bubble actions;
     * each mode setter leaves at most one of them true.
     */
    private boolean isDeleting, isSharing, isEditing;

    /**
     * Supplied by the host so that a touch on a card's drag handle can start an ItemTouchHelper
     * drag for that holder.
     */
    public interface OnStartDragListener {
        void onStartDrag(RecyclerView.ViewHolder viewHolder);
    }

    public interface ItemTouchHelperViewHolder {
        void onItemClear();

        void onItemSelected();
    }

    /**
     * Removes only the local entry and animates its removal; no server call is made here.
     */
    @Override
    public void onItemDismiss(int position) {
        mDevices.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Moves the item by a chain of adjacent swaps, so the cards in between shift by one and keep
     * their order. Example: moving from 1 to 4 swaps (1,2), (2,3) and (3,4), which leaves the old
     * items 2 to 4 at positions 1 to 3 and the moved item at 4. Returning true tells the touch
     * helper that the move was accepted.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {

        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(mDevices, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(mDevices, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);

        return true;
    }


    /**
     * Caches the card's child views once, so binding does not look them up again. The constructor
     * forces thumbnail, low battery and title visible, and onBindViewHolder then hides whatever a
     * given device does not need.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        private ImageView thumbnail, icon, lost, lowBattery, status, alarmBG, mode, drag_handle, selected, power;
        private TextView title;
        private LinearLayout botLayout;
        private CardView cardView;

        public ViewHolder(View itemView) {
            super(itemView);

            thumbnail = (ImageView) itemView.findViewById(R.id.device_listitem_grid_logo);
            icon = (ImageView) itemView.findViewById(R.id.device_listitem_grid_icon);
            lost = (ImageView) itemView.findViewById(R.id.device_listitem_grid_lost);
            lowBattery = (ImageView) itemView.findViewById(R.id.device_listitem_grid_lowBattery);
            title = (TextView) itemView.findViewById(R.id.device_listitem_grid_device_title);
            status = (ImageView) itemView.findViewById(R.id.device_listitem_grid_status);
            alarmBG = (ImageView) itemView.findViewById(R.id.device_listitem_grid_alarmBG);
            mode = (ImageView) itemView.findViewById(R.id.device_listitem_grid_mode);
            drag_handle = (ImageView) itemView.findViewById(R.id.device_listitem_grid_drag_handle);
            botLayout = (LinearLayout) itemView.findViewById(R.id.device_listitem_grid_botLayout);
            selected = (ImageView) itemView.findViewById(R.id.device_listitem_grid_selected);
            power = (ImageView) itemView.findViewById(R.id.device_listitem_grid_power);

            cardView = (CardView) itemView.findViewById(R.id.device_listitem_device_layout_grid);

            thumbnail.setVisibility(VISIBLE);
            lowBattery.setVisibility(VISIBLE);
            title.setVisibility(VISIBLE);

        }

        /**
         * Only logs when the touch helper selects this holder; onItemClear does nothing.
         */
        @Override
        public void onItemSelected() {
            Log.v("RecyclerView", "onItemSelected");
        }

        @Override
        public void onItemClear() {
        }
    }


    /**
     * The raw List is read as a list of NexusDevice. Stable ids are turned on, so getItemId must
     * return a distinct value for every device in it.
     */
    public RecyclerAdapter(Context context, List _devices, String type, OnStartDragListener dragStartListener) {
        this.setHasStableIds(true);
        this.mDevices = _devices;
        this.deviceType = type;
        this.mContext = context;
        mDragStartListener = dragStartListener;

        // The pulse animation is built once here and reused for every card.
        initAnim();

    }

    @Override
    public int getItemCount() {

        return mDevices.size();
    }

    @Override
    public RecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Context context = viewGroup.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.device_listitem, viewGroup, false);

        // Sizes each card from the parent width: take a third of the width, subtract twice a 4dp
        // gap, and use a 4:3 thumbnail. Example: a width of 1080px at density 3 gives px = 24,
        // imageWidth = 360 - 24 = 336, imageHeight = 252 and an item height of (int)(252 * 1.8) =
        // 453. The result goes into the shared fields, so every later bind uses the latest
        // measurement.
        float gapDp = 4;
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, gapDp * 2, mContext.getResources().getDisplayMetrics());
        // three items per row
        imageWidth = (int) ((viewGroup.getMeasuredWidth() / 3) - px);
        imageHeight = (int) (imageWidth * 0.75f);

        v.getLayoutParams().height = (int) (imageHeight * 1.8f);

        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    /**
     * A single alpha pulse instance, started on every sensor card that shows the alert background.
     */
    AlphaAnimation alarmPulse;

    private void initAnim() {
        // Fades between 20% and 80% opacity, one second each way, reversing forever; fillAfter
        // keeps the last alpha if the animation ends.
        alarmPulse = new AlphaAnimation(0.2f, 0.8f);

        alarmPulse.setDuration(1000);
        alarmPulse.setRepeatMode(Animation.REVERSE);
        alarmPulse.setRepeatCount(Animation.INFINITE);
        alarmPulse.setFillAfter(true);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {

        // Captured once per bind. Every mode setter calls notifyDataSetChanged, so each card is
        // rebound and its listeners see the new mode.
        final boolean isNormal = !isEditing && !isSharing && !isDeleting;

        // In share and delete modes the shared flag marks the card as selected, shown as a tick or
        // as a blank box.
        viewHolder.selected.setImageResource(mDevices.get(position).shared ? R.drawable.select_tick : R.drawable.select_blank);
        viewHolder.selected.setVisibility(isSharing || isDeleting ? VISIBLE : GONE);

        viewHolder.drag_handle.setVisibility(isEditing ? VISIBLE : GONE);
        // The lost badge shows only in normal mode.
        viewHolder.lost.setVisibility(mDevices.get(position).isLost && isNormal ? VISIBLE : GONE);

        viewHolder.title.setText(mDevices.get(position).title);


        // A device with a realPath loads that image at the current thumbnail size; otherwise
        // setImageGrid shows a default photo.
        if (mDevices.get(position).realPath != null) {
            Glide.with(mContext)
                    .load(mDevices.get(position).realPath)
                    .asBitmap()
                    .override(imageWidth, imageHeight)
                    .dontTransform()
                    .into(viewHolder.thumbnail);
            viewHolder.thumbnail.setVisibility(VISIBLE);

        } else {
            setImageGrid(viewHolder.thumbnail, mDevices.get(position));
            viewHolder.thumbnail.setVisibility(VISIBLE);
        }

        // BuildConfig.SHOW_DEVICE_ICON controls both the per-product icon overlay here and the
        // fallback photo chosen in setImageGrid.
        if (BuildConfig.SHOW_DEVICE_ICON) {
            viewHolder.icon.setVisibility(VISIBLE);
            setIconImage(viewHolder.icon, mDevices.get(position));
        } else {
            viewHolder.icon.setVisibility(GONE);
        }

        // Holders are recycled across device types and keep whatever the last bind left, so each
        // branch sets the visibility of the views it relies on.
        switch (mDevices.get(position).deviceType) {
            // Sockets and lights are cast to NexusWPDevice, and the first plug's status picks the
            // power on or off drawable. A device with no plugs leaves the power view as it was.
            case DeviceSocket:
                viewHolder.mode.setVisibility(GONE);
                if (((NexusWPDevice) mDevices.get(position)).plugs.size() != 0) {
                    NexusWPDevice.WPPlug plug = ((NexusWPDevice) mDevices.get(position)).plugs.get(0);
                    Glide.with(mContext)
                            .load("")
                            .placeholder(plug.status == NexusDevice.DeviceStatus.DEVICE_STATUS_ON ? R.drawable.power_on : R.drawable.power_off)
                            .into(viewHolder.power);
                }

                break;
            case DeviceLight:
                viewHolder.mode.setVisibility(GONE);
                if (((NexusWPDevice) mDevices.get(position)).plugs.size() != 0) {
                    NexusWPDevice.WPPlug plug = ((NexusWPDevice) mDevices.get(position)).plugs.get(0);
                    Glide.with(mContext)
                            .load("")
                            .placeholder(plug.status == NexusDevice.DeviceStatus.DEVICE_STATUS_ON ? R.drawable.power_on : R.drawable.power_off)
                            .into(viewHolder.power);
                }
                break;

            // Sensors show their individual mode as an icon a quarter of the thumbnail width.
            // Alert, chime and silent are tinted with the accent color unless Common.AppID is
            // "200", while off and unknown modes clear the tint so a recycled view does not keep
            // it.
            case DeviceSensor:


                switch (mDevices.get(position).individualMode) {
                    case DEVICE_INDIVIDUAL_MODE_ALERT:
                        Glide.with(mContext)
                                .load("")
                                .placeholder(R.drawable.alert)
                                .override(imageWidth / 4, imageWidth / 4)
                                .into(viewHolder.mode);

                        if (!Common.AppID.equals("200"))
                            viewHolder.mode.setColorFilter(ContextCompat.getColor(mContext, R.color.accent));
                        break;
                    case DEVICE_INDIVIDUAL_MODE_SAFE:
                        Glide.with(mContext)
                                .load("")
                                .placeholder(R.drawable.chime)
                                .override(imageWidth / 4, imageWidth / 4)
                                .into(viewHolder.mode);

                        if (!Common.AppID.equals("200"))
                            viewHolder.mode.setColorFilter(ContextCompat.getColor(mContext, R.color.accent));
                        break;
                    case DEVICE_INDIVIDUAL_MODE_SILENT:
                        Glide.with(mContext)
                                .load("")
                                .placeholder(R.drawable.silent)
                                .override(imageWidth / 4, imageWidth / 4)
                                .into(viewHolder.mode);

                        if (!Common.AppID.equals("200"))
                            viewHolder.mode.setColorFilter(ContextCompat.getColor(mContext, R.color.accent));
                        break;

                    case DEVICE_INDIVIDUAL_MODE_OFF:
                        Glide.with(mContext)
                                .load("")
                                .placeholder(R.drawable.off)
                                .override(imageWidth / 4, imageWidth / 4)
                                .into(viewHolder.mode);

                        viewHolder.mode.setColorFilter(null);
                        break;

                    default:
                        Glide.with(mContext)
                                .load("")
                                .placeholder(R.drawable.off)
                                .override(imageWidth / 4, imageWidth / 4)
                                .into(viewHolder.mode);

                        viewHolder.mode.setColorFilter(null);
                        break;
                }


                // A changed sensor in normal mode pulses the alert background. The else branch
                // clears the animation and hides the view, so a recycled holder stops pulsing.
                if (mDevices.get(position).change && isNormal) {
                    viewHolder.alarmBG.setVisibility(VISIBLE);

                    Glide.with(mContext)
                            .load("")
                            .placeholder(R.drawable.bubble_alert_on)
                            .into(viewHolder.alarmBG);

                    viewHolder.alarmBG.startAnimation(alarmPulse);
                } else {
                    viewHolder.alarmBG.clearAnimation();
                    viewHolder.alarmBG.setVisibility(GONE);
                }

                // Low battery badge, a quarter of the thumbnail width; hidden when the battery is
                // not low.
                if (mDevices.get(position).isLowBattery) {
                    Glide.with(mContext)
                            .load("")
                            .placeholder(R.drawable.low_batt)
                            .override(imageWidth / 4, imageWidth / 4)
                            .into(viewHolder.lowBattery);
                    viewHolder.lowBattery.setVisibility(VISIBLE);
                } else {
                    viewHolder.lowBattery.setVisibility(GONE);
                }

                // Door sensors and panic knobs get a status image; other sensors hide the status
                // view.
                if (mDevices.get(position).productCode.equalsIgnoreCase(NexusDevice.DoorSensor) || mDevices.get(position).productCode.equalsIgnoreCase(NexusDevice.PanicKnob)) {
                    // indexed by the device status ordinal
                    final int wt06[] = {R.drawable.wt06_on, R.drawable.wt06_off, R.drawable.wt06_off};
                    final int wt07[] = {R.drawable.wt07_on, R.drawable.wt07_off, R.drawable.wt07_off};
                    if (mDevices.get(position).productCode.equalsIgnoreCase(NexusDevice.DoorSensor))
                        Glide.with(mContext)
                                .load("")
                                .placeholder(wt06[mDevices.get(position).status.ordinal()])
                                .override(imageWidth / 4, imageWidth / 4)
                                .into(viewHolder.status);

                    if (mDevices.get(position).productCode.equalsIgnoreCase(NexusDevice.PanicKnob))
                        Glide.with(mContext)
                                .load("")
                                .placeholder(wt07[mDevices.get(position).status.ordinal()])
                                .override(imageWidth / 4, imageWidth / 4)
                                .into(viewHolder.status);

                    viewHolder.status.setVisibility(VISIBLE);
                } else {
                    viewHolder.status.setVisibility(GONE);
                }
                viewHolder.mode.setVisibility(VISIBLE);
                viewHolder.power.setVisibility(GONE);
                // Product code "19" keeps the space of its bottom row but hides it, and its long
                // press shows no bubble menu.
                if(mDevices.get(position).productCode.equals("19")) {
                    viewHolder.botLayout.setVisibility(INVISIBLE);
                }else {
                    viewHolder.botLayout.setVisibility(VISIBLE);
                }
                break;
            // Other device types show the mode view and the bottom row and hide the power icon,
            // without setting any images.
            default:
                viewHolder.mode.setVisibility(VISIBLE);
                viewHolder.botLayout.setVisibility(VISIBLE);
                viewHolder.power.setVisibility(GONE);

        }
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the holder's position at click time, because the bound position can be
                // stale after moves; NO_POSITION means the item is no longer in the adapter.
                final int position = viewHolder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION)
                    return;
                Log.v("onClick", mDevices.get(position).id);
                // Editing mode ignores taps. In share or delete mode a tap toggles the selection
                // mark and redraws; in normal mode it opens DeviceDetailActivity with the device
                // id under "DEVICEID".
                if (!isEditing) {
                    if (isSharing || isDeleting) {
                        mDevices.get(position).shared = !mDevices.get(position).shared;
                        notifyDataSetChanged();
                        Log.v("shared", "" + mDevices.get(position).shared);
                    }

                    if (isNormal) {
                        Intent i = new Intent(mContext, DeviceDetailActivity.class);
                        i.putExtra("DEVICEID", mDevices.get(position).id);
                        mContext.startActivity(i);
                    }
                }

            }
        });


        // Long press uses the position captured at bind time. It returns false in edit, share or
        // delete mode, or for a lost device, so the event is not consumed; otherwise it shows the
        // bubble actions and returns true.
        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View v) {

                Log.v("id", mDevices.get(position).id);

                if (!isNormal)
                    return false;


                // When offline this only shows a warning toast; the bubble menu still opens.
                if (!API_Resources.isOnline(mContext)) {
                    Toast.makeText(mContext,
                            R.string.network_not_connected,
                            Toast.LENGTH_LONG).show();
                }

                if (mDevices.get(position).isLost) {
                    return false;
                }
                switch (mDevices.get(position).deviceType) {

                    // On and Off send control "01" and "00" to the device's first plug.
                    case DeviceSocket:
                        BubbleActions.on(v)
                                .addAction(mContext.getResources().getString(R.string.bubble_on), R.drawable.toggle_power_on, new Callback() {
                                    @Override
                                    public void doAction() {
                                        powerClick(mDevices.get(position), "01");
                                    }
                                })
                                .addAction(mContext.getResources().getString(R.string.bubble_off), R.drawable.toggle_power_off, new Callback() {
                                    @Override
                                    public void doAction() {
                                        powerClick(mDevices.get(position), "00");
                                    }
                                })
                                .show();
                        break;
                    case DeviceLight:
                        BubbleActions.on(v)
                                .addAction(mContext.getResources().getString(R.string.bubble_on), R.drawable.toggle_power_on, new Callback() {
                                    @Override
                                    public void doAction() {
                                        wlPowerClick(mDevices.get(position), "01");
                                    }
                                })
                                .addAction(mContext.getResources().getString(R.string.bubble_off), R.drawable.toggle_power_off, new Callback() {
                                    @Override
                                    public void doAction() {
                                        wlPowerClick(mDevices.get(position), "00");
                                    }
                                })
                                .show();
                        break;
                    // Sensor bubbles send the mode names ALERT, SAFE, SILENT or OFF; the SAFE
                    // action is labeled as chime.
                    case DeviceSensor:
                        if (mDevices.get(position).productCode.equals("19")) {
                            return true;
                        } else {
                            BubbleActions.on(v)
                                    .addAction(mContext.getResources().getString(R.string.bubble_alert), R.drawable.toggle_alert, new Callback() {
                                        @Override
                                        public void doAction() {
                                            setMode("ALERT", mDevices.get(position).id);
                                        }
                                    })
                                    .addAction(mContext.getResources().getString(R.string.bubble_chime), R.drawable.toggle_chime, new Callback() {
                                        @Override
                                        public void doAction() {
                                            setMode("SAFE", mDevices.get(position).id);
                                        }
                                    })
                                    .addAction(mContext.getResources().getString(R.string.bubble_silent), R.drawable.toggle_silent, new Callback() {
                                        @Override
                                        public void doAction() {
                                            setMode("SILENT", mDevices.get(position).id);
                                        }
                                    })
                                    .addAction(mContext.getResources().getString(R.string.bubble_off), R.drawable.toggle_off, new Callback() {
                                        @Override
                                        public void doAction() {
                                            setMode("OFF", mDevices.get(position).id);
                                        }
                                    })
                                    .show();
                        }
                        break;
                }

                return true;
            }
        });


        // The tag lets code holding the card view reach its NexusDevice.
        viewHolder.itemView.setTag(mDevices.get(position));

        // The drag handle is visible only while editing. ACTION_DOWN on it starts the drag, and
        // returning false leaves the touch event unconsumed.
        if (isEditing) {

            viewHolder.drag_handle.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (MotionEventCompat.getActionMasked(event) ==
                            MotionEvent.ACTION_DOWN) {
                        mDragStartListener.onStartDrag(viewHolder);
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Does nothing while editing, so a reorder that doneClick has not yet saved is not
     * overwritten. Otherwise it refills the shared list in place from the DeviceManager list
     * matching deviceType; an unknown type leaves the list empty.
     */
    public void refreshDevices(DeviceManager manager) {
        if (!isEditing) {
            if (mDevices != null)
                mDevices.clear();
            switch (deviceType) {
                case "Sensor":
                    mDevices.addAll(manager.wtDevices());
                    break;
                case "Socket":
                    mDevices.addAll(manager.wpDevices());
                    break;
                case "Light":
                    mDevices.addAll(manager.wlDevices());
                    break;
            }
            notifyDataSetChanged();
        }
    }

    // stable id taken from the last four hex digits of the device id
    @Override
    public long getItemId(final int offset) {
        // The id must have at least four characters and end in hex digits, or substring or
        // parseInt throws. Two devices whose ids share the last four digits get the same stable
        // id. Example: an id ending "0A1F" gives 2591; the largest possible value is 65535.
        String id = mDevices.get(offset).id;
        return Integer.parseInt(id.substring(id.length() - 4, id.length()), 16);
    }

    /**
     * Returns the default single view type, so every card uses the same layout.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    /**
     * With SHOW_DEVICE_ICON on, every card gets the generic default photo and the product is shown
     * by the separate icon. Otherwise the photo comes from NexusDevice.getDefaultPhoto for the
     * product code. Either way the drawable is shown as a Glide placeholder, center-cropped to the
     * current thumbnail size.
     */
    private void setImageGrid(final ImageView image, NexusDevice nexusDevice) {
        String productCode = nexusDevice.productCode;
        int resId;
        if (BuildConfig.SHOW_DEVICE_ICON) {
            resId = R.drawable.photo_default;
        } else {
            resId = NexusDevice.getDefaultPhoto(productCode);
        }

        Glide.with(mContext)
                .load("")
                .override(imageWidth, imageHeight)
                .centerCrop()
                .placeholder(resId)
                .into(image);

    }


    /**
     * The icon drawable comes from the product code and is drawn the same way as the grid photo,
     * at the full thumbnail size.
     */
    private void setIconImage(final ImageView image, NexusDevice nexusDevice) {
        String productCode = nexusDevice.productCode;
        int resId = NexusDevice.getIconResId(productCode);

        Glide.with(mContext)
                .load("")
                .override(imageWidth, imageHeight)
                .centerCrop()
                .placeholder(resId)
                .into(image);

    }


    /**
     * enable_flag is "0" only for OFF and "1" for every other mode. On resCode "200" the shared
     * DeviceManager is asked to update its device list and the grid redraws; other codes, failures
     * and parse errors leave the display unchanged.
     */
    private void setMode(String value, String deviceId) {
        String enable_flag = "0";
        if (!value.equals("OFF"))
            enable_flag = "1";

        RetrofitAPI.setDeviceMode(deviceId, enable_flag, value, new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String resCode = jsonObject.getString("resCode");

                    if (resCode.equals("200")) {
                        DeviceManager.getSharedManager().updateDeviceList();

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
     * Does nothing for a device with no plugs. On resCode "200" the first plug's status is set
     * from resData, where "01" means on and anything else means off, and the card is redrawn
     * without reloading the device list.
     */
    private void powerClick(final NexusDevice device, String control) {
        if (((NexusWPDevice) device).plugs.size() != 0) {
            RetrofitAPI.wpSetControl(device.id, ((NexusWPDevice) device).plugs.get(0).id, control, new RetrofitAPI.RetrofitCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String resCode = jsonObject.getString("resCode");
                        switch (resCode) {
                            case "200":
                                if (jsonObject.getString("resData").equals("01"))
                                    ((NexusWPDevice) device).plugs.get(0).status = NexusDevice.DeviceStatus.DEVICE_STATUS_ON;
                                else
                                    ((NexusWPDevice) device).plugs.get(0).status = NexusDevice.DeviceStatus.DEVICE_STATUS_OFF;

                                notifyDataSetChanged();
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
    }

    /**
     * Sends the same request and handles the reply the same way as powerClick; called for lights.
     */
    private void wlPowerClick(final NexusDevice device, String control) {
        if (((NexusWPDevice) device).plugs.size() != 0) {
            RetrofitAPI.wpSetControl(device.id, ((NexusWPDevice) device).plugs.get(0).id, control, new RetrofitAPI.RetrofitCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String resCode = jsonObject.getString("resCode");

                        switch (resCode) {
                            case "200":
                                if (jsonObject.getString("resData").equals("01"))
                                    ((NexusWPDevice) device).plugs.get(0).status = NexusDevice.DeviceStatus.DEVICE_STATUS_ON;
                                else
                                    ((NexusWPDevice) device).plugs.get(0).status = NexusDevice.DeviceStatus.DEVICE_STATUS_OFF;

                                notifyDataSetChanged();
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
    }

    /**
     * Each mode setter sets its own flag to the given value, turns the other two off and clears
     * every selection, so no selection carries over from one mode to the next.
     */
    public void setDelete(boolean delete) {
        isDeleting = delete;
        isEditing = false;
        isSharing = false;
        clearSharedFlag();
        notifyDataSetChanged();
    }

    public void setEdit(boolean edit) {
        isEditing = edit;
        isDeleting = false;
        isSharing = false;
        clearSharedFlag();
        notifyDataSetChanged();
    }

    public void setShare(boolean share) {
        isSharing = share;
        isEditing = false;
        isDeleting = false;
        clearSharedFlag();
        notifyDataSetChanged();
    }

    /**
     * Returns to normal mode with every flag off and no card selected.
     */
    public void normalMode() {
        isEditing = false;
        isSharing = false;
        isDeleting = false;
        clearSharedFlag();
        notifyDataSetChanged();
    }

    /**
     * In edit mode the current card order is saved as a list of device ids, and the hosting
     * fragment returns to normal mode. In share mode the selected cards go to shareDevices; in
     * delete mode deviceType picks the delete type.
     */
    public void doneClick() {
        if (isEditing) {
            ArrayList<String> deviceOrder = new ArrayList<>();
            for (NexusDevice device : mDevices) {
                deviceOrder.add(device.id);
            }
            Log.v("recyclerAdapter", "updateListOrder");
            DeviceManager.getSharedManager().updateListOrder(deviceOrder);
            ((Tag_fragment_base) MenuActivity.getInstance().currentFrag).normalMode();
        }

        if (isSharing) {
            shareDevices();
        } else if (isDeleting)
            switch (deviceType) {
                case "Sensor":
                    deleteDevices(DeleteDialog.DELETE_TYPE.Sensors);
                    break;
                case "Socket":
                    deleteDevices(DeleteDialog.DELETE_TYPE.Sockets);
                    break;
                case "Light":
                    deleteDevices(DeleteDialog.DELETE_TYPE.Lights);
                    break;
            }
    }


    /**
     * With nothing selected the fragment simply leaves share mode. Otherwise the selected ids are
     * joined with commas (ids A and B give "A,B"), and a ShareDeviceDialog opens that returns the
     * fragment to normal mode once sharing completes.
     */
    private void shareDevices() {
        ArrayList<NexusDevice> shareDevices = new ArrayList<NexusDevice>();

        for (int i = 0; i < mDevices.size(); i++) {
            if (mDevices.get(i).shared)
                shareDevices.add(mDevices.get(i));
        }

        Log.v("itemSelected", "" + shareDevices.size());
        if (shareDevices.size() == 0) {
            ((Tag_fragment_base) MenuActivity.getInstance().currentFrag).normalMode();
        } else {
            String ShareDeviceIds = "";
            for (int i = 0; i < shareDevices.size(); i++) {
                ShareDeviceIds += shareDevices.get(i).id;
                if (i < shareDevices.size() - 1) {
                    ShareDeviceIds += ",";
                }
            }

            ShareDeviceDialog shareDeviceDialog = new ShareDeviceDialog(shareDevices.size(), mContext, ShareDeviceIds, new ShareDeviceDialog.DialogInterface() {
                @Override
                public void onShared() {
                    ((Tag_fragment_base) MenuActivity.getInstance().currentFrag).normalMode();
                }
            });
            shareDeviceDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                }
            });
            shareDeviceDialog.show();
        }
    }

    /**
     * Deletion uses each selected device's user_device_id, not its id. With no selection a toast
     * appears and the mode stays as it is.
     */
    void deleteDevices(DeleteDialog.DELETE_TYPE type) {
        deleteDevices.clear();

        for (int i = 0; i < mDevices.size(); i++) {
            if (mDevices.get(i).shared) {
                deleteDevices.add(mDevices.get(i).user_device_id);
            }
        }

        if (deleteDevices.size() == 0) {
            Toast.makeText(mContext, R.string.deviceList_no_device_selected, Toast.LENGTH_SHORT).show();
        } else {
            DeleteDialog dialog = new DeleteDialog(mContext, deleteDevices, type, new DeleteDialog.DialogInterface() {
                @Override
                public void onDelete() {
                    // Reloads first, so normalMode then clears the selection flags on the freshly
                    // loaded devices before the fragment leaves delete mode.
                    refreshDevices(DeviceManager.getSharedManager());
                    normalMode();
                    ((Tag_fragment_base) MenuActivity.getInstance().currentFrag).normalMode();
                }
            });

            dialog.show();
        }
    }

    /**
     * Resets every selection mark and redraws; each mode setter calls it.
     */
    public void clearSharedFlag() {
        for (int i = 0; i < mDevices.size(); i++) {
            mDevices.get(i).shared = false;
        }

        notifyDataSetChanged();
    }
}

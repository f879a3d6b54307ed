/*
 * Shows NexusDevice items as selectable rows, each with a title, a circle-cropped thumbnail and a
 * marker visible while the device's shared flag is true. A tap flips that flag on the caller's own
 * list element, rebinds every row, then passes the device's user_device_id to the
 * OnItemClickListener given to the constructor. Thumbnails come from the device's realPath when it
 * is set, otherwise from setImageGrid.
 */
package hk.com.quavonex.netzhome.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import hk.com.quavonex.netzhome.Model.NexusDevice;
import hk.com.quavonex.netzhome.utils.CircleTransform;

import java.util.ArrayList;

public class RecyclerAdapter_filter extends RecyclerView.Adapter<RecyclerAdapter_filter.ViewHolder> {

    /**
     * The caller's list; tapped items are changed in place, so the caller sees the new shared
     * values.
     */
    private ArrayList<NexusDevice> mDevices;
    private Context mContext;
    OnItemClickListener onItemClickListener;

    NexusDevice device;

    AdapterType adapterType;

    public interface OnStartDragListener {
        void onStartDrag(RecyclerView.ViewHolder viewHolder);
    }

    public interface OnItemClickListener {
        void onItemClicked(String userDeviceId);
    }

    public interface ItemTouchHelperViewHolder {
        void onItemClear();

        void onItemSelected();
    }

    @Override
    public int getItemCount() {
        // Follows the list's size at each call.
        return mDevices.size();
    }

    public RecyclerAdapter_filter(Context context, ArrayList<NexusDevice> _devices, OnItemClickListener _onItemClickListener) {
        setHasStableIds(false);
        mDevices = _devices;
        mContext = context;
        onItemClickListener = _onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Context context = viewGroup.getContext();
        View v = LayoutInflater.from(context).inflate(hk.com.quavonex.netzhome.R.layout.add_device_to_group_listitem, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        try {
            viewHolder.Title.setText(mDevices.get(position).title);

            // INVISIBLE rather than GONE keeps the marker's space, so a row keeps its layout in
            // either state.
            viewHolder.selected.setVisibility(mDevices.get(position).shared ? View.VISIBLE : View.INVISIBLE);


            // A device with realPath loads that image circle-cropped at 200x200 px into the row's
            // thumbnail view. Otherwise the bundled thumbnail resource is used.
            if (mDevices.get(position).realPath != null) {
                Glide.with(mContext)
                        .load(mDevices.get(position).realPath)
                        .asBitmap()
                        .override(200, 200)
                        .transform(new CircleTransform(mContext))
                        .into(viewHolder.thumbnail);
            } else {
                setImageGrid(viewHolder.thumbnail, mDevices.get(position));
            }

            // position is captured at bind time; notifyDataSetChanged below rebinds every row, so
            // each listener is replaced with one for the current position.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The flag is flipped before the listener is called, so the callback finds the
                    // new state in the list; a shared device becomes unshared and its marker hides
                    // on the rebind.
                    mDevices.get(position).shared = !mDevices.get(position).shared;
                    notifyDataSetChanged();
                    onItemClickListener.onItemClicked(mDevices.get(position).user_device_id);
                }
            });

            viewHolder.itemView.setTag(device);

        } catch (Exception e) {
            // Bind failures are only printed; the row keeps what was set before the exception.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    /**
     * Holds the row's three views; as ItemTouchHelperViewHolder it turns light gray when selected
     * and goes back to 0, a fully transparent color, when cleared.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {

        private ImageView thumbnail;
        private TextView Title;
        private ImageView selected;

        public ViewHolder(final View itemView) {
            super(itemView);

            thumbnail = (ImageView) itemView.findViewById(hk.com.quavonex.netzhome.R.id.add_device_to_group_thumbnail);
            Title = (TextView) itemView.findViewById(hk.com.quavonex.netzhome.R.id.add_device_to_group_title);
            selected = (ImageView) itemView.findViewById(hk.com.quavonex.netzhome.R.id.add_device_to_group_selected);
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(0);
        }

        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.LTGRAY);
        }
    }

    /**
     * Loads the device's bundled thumbnail resource with the same circle crop as realPath images,
     * but with no size override.
     */
    private void setImageGrid(ImageView imageView, NexusDevice _nexusDevice) {
        Glide.with(mContext)
                .load(_nexusDevice.getThumbnailResId())
                .transform(new CircleTransform(mContext))
                .into(imageView);
    }

    public enum AdapterType {RuleUnit, RuleAction, Room, SceneAction}
}

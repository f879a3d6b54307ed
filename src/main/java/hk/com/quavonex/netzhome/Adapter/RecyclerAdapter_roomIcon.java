/*
 * Offers a fixed grid of sixteen room icons, each cell showing a label string and an icon, where
 * one position indexes both the rooms array and PlaceGroupRoom.getRoomIcon. Tapping a cell hands
 * that position to setIcon on the host activity when it is an AddRoomActivity or
 * RoomDetailActivity, then pops the back stack entry named after BubbleSelectIconFragment to close
 * the picker. Each cell's height is set from the screen height when its view holder is created.
 * The drag hooks from SimpleItemTouchHelperCallback leave the rooms array and its order unchanged.
 */
package hk.com.quavonex.netzhome.Adapter;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import hk.com.quavonex.netzhome.Activity.AddRoomActivity;
import hk.com.quavonex.netzhome.Activity.RoomDetailActivity;
import hk.com.quavonex.netzhome.Fragment.BubbleSelectIconFragment;
import hk.com.quavonex.netzhome.Model.PlaceGroupRoom;
import hk.com.quavonex.netzhome.R;

public class RecyclerAdapter_roomIcon extends RecyclerView.Adapter<RecyclerAdapter_roomIcon.ViewHolder>  implements SimpleItemTouchHelperCallback.ItemTouchHelperAdapter{
    private static int imageWidth;
    private static int imageHeight;

    private Context mContext;
    /**
     * The order here must match PlaceGroupRoom.getRoomIcon, because one position picks the label,
     * the icon and the value passed to setIcon.
     */
    private int[] rooms = {R.string.room_babyRoom
            , R.string.room_basement
            , R.string.room_bathroom
            , R.string.room_bedroom
            , R.string.room_bedroom2
            , R.string.room_entrance
            , R.string.room_garage
            , R.string.room_garden
            , R.string.room_Gate
            , R.string.room_kitchen
            , R.string.room_laundry
            , R.string.room_living_room
            , R.string.room_Office
            , R.string.room_toilet_kitchen
            , R.string.room_toilet
            , R.string.room_tv_corner};

    @Override
    public void onItemDismiss(int position) {
        notifyItemRemoved(position);
    }

    public void refresh () {
        notifyDataSetChanged();
    }






    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {

        // Every move is declined and nothing is reordered, so positions stay tied to their room
        // labels.
        return false;
    }

    public interface OnStartDragListener {
        void onStartDrag(RecyclerView.ViewHolder viewHolder);
    }


    @Override
    public int getItemCount() {
        // Always the label array's length, sixteen.
        return rooms.length;
    }

    public RecyclerAdapter_roomIcon(Context _context) {
        mContext = _context;
    }

    @Override
    public long getItemId(int position) {
        // Stable ids are not enabled, so the base class's default no-id value comes back.
        return super.getItemId(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Context context = viewGroup.getContext();
        View v = LayoutInflater.from(context).inflate(R.layout.room_icon_listitem_grid, viewGroup, false);

        // Resources.getSystem() gives the whole display's metrics, not this view's window.
        float screenh = Resources.getSystem().getDisplayMetrics().heightPixels;

        // Each grid cell takes 14% of the screen height
        int imageHeight = (int)(screenh * 0.14f);
        // For a 1920 px tall display, 1920 * 0.14 = 268.8, cast to 268 px; this local value
        // overrides the inflated cell's own layout height.
        v.getLayoutParams().height = imageHeight;
        return new ViewHolder(v);
    }


    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        try {
            // rooms[position] is a string resource id, so setText shows the localized label.
            viewHolder.Title.setText(rooms[position]);
            Glide.with(mContext)
                    .load("")
                    .placeholder(PlaceGroupRoom.getRoomIcon(position))
                    .into(viewHolder.Thumbnail);


            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The activity gets the icon first; then POP_BACK_STACK_INCLUSIVE removes
                        // the named picker entry and every entry above it.
                        if(mContext instanceof AddRoomActivity) {
                            ((AddRoomActivity) mContext).setIcon(position);

                        }
                        if(mContext instanceof RoomDetailActivity) {
                            ((RoomDetailActivity) mContext).setIcon(position);

                        }
                        ((Activity) mContext).getFragmentManager().popBackStack(BubbleSelectIconFragment.class.toString(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    } catch (NullPointerException e) {
                        // Only a NullPointerException is caught and printed; the click is logged
                        // either way.
                        e.printStackTrace();
                    }

                    Log.v("click", "" + position);
                }

            });

        } catch (Exception e) {
            // Bind failures are printed and the cell is left as bound so far.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }


    public void setEdit (boolean _editMode) {
        // The flag is not kept; the call only rebinds every cell, as normalMode and refresh do.
        notifyDataSetChanged();
    }


    public void normalMode () {
        notifyDataSetChanged();
    }




    public interface ItemTouchHelperViewHolder {
        void onItemSelected();

        void onItemClear();
    }


    /**
     * Forces both views visible on creation; selection turns the cell light gray and clearing
     * resets it to 0, a transparent color.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        private ImageView Thumbnail;
        private TextView Title;

        public ViewHolder(View itemView) {
            super(itemView);

            Thumbnail = (ImageView) itemView.findViewById(R.id.room_lisitem_thumbnail);
            Title = (TextView) itemView.findViewById(R.id.room_lisitem_title);

            Thumbnail.setVisibility(View.VISIBLE);
            Title.setVisibility(View.VISIBLE);
        }

        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(0);
        }
    }


}

/*
 * Shows a list of rooms as grid-style cards. Each card has a title, a thumbnail chosen from the
 * room's type code, a drag handle and a selection tick. Three display modes share the isEditing
 * and isDeleting flags. In normal mode a tap opens RoomDetailActivity. In edit mode the drag
 * handles are shown, touching one starts a drag through OnStartDragListener, and onItemMove
 * reorders the shared Rooms list. In delete mode a tap toggles selection, which getSelectedRooms
 * reads back. setEdit, setDelete and normalMode are the only writers of the flags, and none of
 * them leaves both true.
 */
package hk.com.quavonex.netzhome.Adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import hk.com.quavonex.netzhome.Activity.RoomDetailActivity;
import hk.com.quavonex.netzhome.Model.DeviceManager;
import hk.com.quavonex.netzhome.Model.PlaceGroupRoom;
import hk.com.quavonex.netzhome.R;

import java.util.ArrayList;
import java.util.Collections;

public class RoomListAdapter extends RecyclerView.Adapter<RoomListAdapter.ViewHolder> implements SimpleItemTouchHelperCallback.ItemTouchHelperAdapter {
    private Context mContext;
    /**
     * Holds the room most recently bound; onBindViewHolder overwrites it on every bind, so it only
     * describes the current row during that call.
     */
    PlaceGroupRoom room = null;
    /**
     * The caller's list itself, not a copy: reorders, removals and selection changes made here are
     * visible to whoever passed it in, and getRooms hands this same list back.
     */
    private ArrayList<PlaceGroupRoom> Rooms;
    private static int imageWidth;
    private static int imageHeight;
    /**
     * Mode flags read both when rows bind and when a row is tapped, so changing them must be
     * followed by a redraw, as the three mode setters do.
     */
    private boolean isDeleting;
    private boolean isEditing;

    //長按拖動
    private OnStartDragListener mDragStartListener;

    //將內容加入到畫面中
    public RoomListAdapter(Context _context, ArrayList<PlaceGroupRoom> _rooms, OnStartDragListener dragListener) {
        setHasStableIds(true);
        Rooms = new ArrayList<>();
        Rooms = _rooms;
        mContext = _context;
        this.mDragStartListener = dragListener;
    }

    @Override
    public void onItemDismiss(int position) {
        // Removes the room from the shared list and animates only that row out; position must be
        // within the list, or ArrayList.remove throws.
        Rooms.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {

        // Adjacent swaps shift every room between the two positions by one. For example, moving
        // from 1 to 3 in [A,B,C,D] swaps (1,2) then (2,3), giving [A,C,D,B], which is exactly what
        // the single notifyItemMoved below reports.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(Rooms, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(Rooms, i, i - 1);
            }
        }
        Log.v("toPosition", "" + toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }


    @Override
    public int getItemCount() {
        // A null list is shown as empty instead of throwing.
        return (null == Rooms ? 0 : Rooms.size());
    }

    //將layout中的View與ViewHolder連結
    // Grid layout: room_listitem_grid, with thumbnail
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Context context = viewGroup.getContext();
        //比例
        LayoutInflater inflater = LayoutInflater.from(context);
        int layoutID = R.layout.room_listitem_grid;
        boolean shouldAttach = false;
        View v = inflater.inflate(layoutID, viewGroup, shouldAttach);
        // Row height is 14% of the whole screen's pixel height, taken from system display metrics
        // rather than from the parent, so a 1920 px screen gives 268 px rows whatever size the
        // RecyclerView has.
        float screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
        int listitem_height = (int) (screenHeight * 0.14F);

        v.getLayoutParams().height = listitem_height;

        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    //點擊事件
    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        try {
            room = Rooms.get(position);
            //room_listitem_grid.xml
            //set title
            viewHolder.Title.setText(room.getName());
            //click listener
            viewHolder.itemView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Taps do nothing in edit mode. In delete mode a tap flips the room's
                            // isSelected flag and redraws every row so the tick images follow.
                            // Otherwise a tap opens RoomDetailActivity with the room's id in the
                            // roomId extra.
                            if (!isEditing) {
                                if(isDeleting){
                                    Log.v("click", "" + position);
                                    //change selected status
                                    Rooms.get(position).setSelected(!Rooms.get(position).isSelected);
                                    notifyDataSetChanged();

                                }else {
                                    Log.v("click", "" + position);
                                    Intent i = new Intent(mContext, RoomDetailActivity.class);
                                    i.putExtra("roomId", Rooms.get(position).getId());
                                    mContext.startActivity(i);
                                }
                            }
                        }
                    }
            );

            //set drag handle or image delete
            if (isEditing) {
                // Recycled holders keep whatever visibility their last row had, so both the drag
                // handle and the tick are set explicitly on every bind.
                viewHolder.drag.setVisibility(View.VISIBLE);
            } else {
                viewHolder.drag.setVisibility(View.GONE);
            }
            if(isDeleting){
                viewHolder.tick.setVisibility(View.VISIBLE);
                // The tick image follows the isSelected flag that a tap toggles in delete mode.
                viewHolder.tick.setImageResource(Rooms.get(position).isSelected?R.drawable.select_tick:R.drawable.select_blank);
            }else{
                viewHolder.tick.setVisibility(View.GONE);

            }
            viewHolder.drag.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // A drag begins on the first ACTION_DOWN on the handle, without a long press;
                    // returning false leaves the event unconsumed for the view's own handling.
                    if (MotionEventCompat.getActionMasked(event) ==
                            MotionEvent.ACTION_DOWN) {
                        mDragStartListener.onStartDrag(viewHolder);
                    }
                    return false;
                }
            });

            //set image
            if (room.getType() != null) {
                int placeholder;


                // Type codes "0" to "15" each pick one room drawable, and any other code falls
                // back to the baby-room drawable. A null type skips this block, so the thumbnail
                // is not set on that bind.
                switch (room.getType()) {
                    case "0":
                        placeholder = R.drawable.room_babyroom;
                        break;
                    case "1":
                        placeholder = R.drawable.room_basement;
                        break;
                    case "2":
                        placeholder = R.drawable.room_bathroom;
                        break;
                    case "3":
                        placeholder = R.drawable.room_bedroom;
                        break;
                    case "4":
                        placeholder = R.drawable.room_bedroom2;
                        break;
                    case "5":
                        placeholder = R.drawable.room_entrance;
                        break;
                    case "6":
                        placeholder = R.drawable.room_garage;
                        break;
                    case "7":
                        placeholder = R.drawable.room_garden;
                        break;
                    case "8":
                        placeholder = R.drawable.room_gate;
                        break;
                    case "9":
                        placeholder = R.drawable.room_kitchen;
                        break;
                    case "10":
                        placeholder = R.drawable.room_laundry;
                        break;
                    case "11":
                        placeholder = R.drawable.room_livingroom;
                        break;
                    case "12":
                        placeholder = R.drawable.room_office;
                        break;
                    case "13":
                        placeholder = R.drawable.room_toilet;
                        break;
                    case "14":
                        placeholder = R.drawable.room_toilet_tab;
                        break;
                    case "15":
                        placeholder = R.drawable.room_tv_corner;
                        break;
                    default:
                        placeholder = R.drawable.room_babyroom;
                        break;
                }
                Glide.with(mContext)
                        .load("")
                        .fitCenter()
                        .placeholder(placeholder)
                        .into(viewHolder.Thumbnail);

            }
        } catch (Exception e) {
            // Any exception while binding is printed and swallowed, leaving the row partly bound
            // instead of stopping the list.
            e.printStackTrace();
        }
    }

    /**
     * Redraws only outside edit mode, so a refresh requested during reordering does not rebind the
     * rows being dragged.
     */
    public void refresh() {
        if (!isEditing) {
            notifyDataSetChanged();
        }
    }

    /**
     * Entering or leaving edit mode always ends delete mode.
     */
    public void setEdit(boolean _isEdit) {
        isEditing = _isEdit;
        isDeleting = false;
        notifyDataSetChanged();
    }
    /**
     * Entering or leaving delete mode always ends edit mode; selections already made stay on the
     * rooms.
     */
    public void setDelete(boolean _isDeleting){
        isDeleting = _isDeleting;
        isEditing = false;
        notifyDataSetChanged();
    }

    public void normalMode() {
        // DeviceManager's clearAllSharedFlag is called only when leaving edit or delete mode; from
        // normal mode this just redraws.
        if(isEditing || isDeleting){
            DeviceManager.getSharedManager().clearAllSharedFlag();
        }
        isEditing = false;
        isDeleting = false;
        notifyDataSetChanged();
    }

    public ArrayList<PlaceGroupRoom> getRooms(){
        return Rooms;
    }

    public ArrayList<String> getSelectedRooms(){
        // Collects ids of selected rooms in list order; the result is empty, never null, when
        // nothing is selected.
        ArrayList<String> selected = new ArrayList<>();
        for (PlaceGroupRoom room:Rooms){
            if(room.isSelected)selected.add(room.getId());
        }
        return selected;
    }



    /**
     * Looks up the four views once and starts with thumbnail and title shown and drag handle and
     * tick hidden; binding then sets drag and tick per mode.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder{
        private ImageView Thumbnail;
        private ImageView  drag;
        private TextView Title;
        private ImageView tick;

        public ViewHolder(View v) {
            super(v);
            Thumbnail = (ImageView) v.findViewById(R.id.room_lisitem_thumbnail);
            drag = (ImageView) v.findViewById(R.id.room_listitem_drag);
            Title = (TextView) v.findViewById(R.id.room_lisitem_title);
            tick = (ImageView)v.findViewById(R.id.room_listitem_tick);
            //parameter setup
            Thumbnail.setVisibility(View.VISIBLE);
            Title.setVisibility(View.VISIBLE);
            drag.setVisibility(View.GONE);
            tick.setVisibility(View.GONE);



        }

        @Override
        public void onItemSelected() {
            // Shades the row light gray while it is picked up.
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            // Colour 0 is fully transparent, which removes the gray shading.
            itemView.setBackgroundColor(0);
        }
    }

    public interface OnStartDragListener {

        /**
         * Called when a view is requesting a start of a drag.
         * @param viewHolder The holder of the view to drag.
         */
        void onStartDrag(RecyclerView.ViewHolder viewHolder);

    }

    public interface ItemTouchHelperViewHolder {

        void onItemClear();

        void onItemSelected();

    }



}

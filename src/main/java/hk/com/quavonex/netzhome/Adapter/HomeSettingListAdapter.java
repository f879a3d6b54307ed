/*
 * Drives the home settings list: one row per place group plus a final add row, with tap to edit,
 * swipe to reveal a delete button and a drag mode for reordering. Adding and editing both open
 * AddHomeActivity, told apart by the "isEdit" extra, with the group id added for edits. Reordering
 * works through the onItemMove and onItemDismiss callbacks of
 * SimpleItemTouchHelperCallback.ItemTouchHelperAdapter, and a drag starts when the touched holder
 * is handed to the OnStartDragListener. The isDragging flag, set through setIsDragging, swaps
 * arrows for drag handles and blocks taps while true.
 */
package hk.com.quavonex.netzhome.Adapter;

import android.content.Context;
import android.content.Intent;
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

import hk.com.quavonex.netzhome.Activity.AddHomeActivity;
import hk.com.quavonex.netzhome.Model.PlaceGroup;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.utils.DeleteDialog;
import hk.com.swipeLayout.SwipeLayout;

import java.util.ArrayList;
import java.util.Collections;

public class HomeSettingListAdapter extends RecyclerView.Adapter<HomeSettingListAdapter.ViewHolder> implements SimpleItemTouchHelperCallback.ItemTouchHelperAdapter {
    /**
     * Receives the holder whose drag handle was pressed, so the host can begin the drag.
     */
    private OnStartDragListener mDragStartListener;

    /**
     * While true, group rows show drag handles instead of arrows and taps on any row are ignored.
     */
    boolean isDragging = false;
    /**
     * Shared with the caller and changed in place by moves, swipes and deletes.
     */
    ArrayList<PlaceGroup> list;
    Context mContext;

    // Provide a suitable constructor (depends on the kind of dataset)

    public HomeSettingListAdapter(Context context, ArrayList<PlaceGroup> _list, OnStartDragListener dragListener) {
        super();
        // Stable ids come from getItemId; RecyclerView allows this setting only before observers
        // are attached, which the constructor ensures.
        setHasStableIds(true);
        mDragStartListener = dragListener;
        this.list = _list;
        this.mContext = context;
    }

    public void setIsDragging(boolean _isDragging){
        isDragging = _isDragging;

        // A full rebind is needed because the arrow and handle visibility of every group row
        // depends on the flag.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Group count plus one for the add row; two homes give three rows.
        return this.list == null ? 1 : this.list.size() + 1;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {


        // The add row sits one past the last group; its swipe is turned off so it cannot reveal a
        // delete button.
        if (position == this.list.size()){
            holder.addBtn.setVisibility(View.VISIBLE);
            if (holder.arrow != null){
                holder.arrow.setVisibility(View.GONE);
            }
            if (holder.drag_handle != null){
                holder.drag_handle.setVisibility(View.GONE);
            }
            holder.home_name.setVisibility(View.GONE);
            // Click listeners are attached on every bind, replacing the ones a recycled holder
            // carried from its previous position.
            holder.linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isDragging){
                        Intent intent = new Intent(mContext, AddHomeActivity.class);
                        intent.putExtra("isEdit", false);
                        mContext.startActivity(intent);
                    }
                }
            });
            holder.swipeLayout.setSwipeEnabled(false);
        }else {
            // Group rows restore everything the add row hides, since a recycled holder may last
            // have shown the add row.
            holder.addBtn.setVisibility(View.GONE);
            holder.swipeLayout.setSwipeEnabled(true);
            if (holder.arrow != null){
                holder.arrow.setVisibility(isDragging ? View.GONE : View.VISIBLE);
            }
            if (holder.drag_handle != null){
                holder.drag_handle.setVisibility(isDragging ? View.VISIBLE : View.GONE);
            }
            holder.home_name.setVisibility(View.VISIBLE);
            holder.home_name.setText(this.list.get(position).getName());
            holder.linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read from the holder at click time, so it follows moves.
                    final int pos = holder.getAdapterPosition();
                    if (!isDragging && pos != RecyclerView.NO_POSITION){
                        Intent intent = new Intent(mContext, AddHomeActivity.class);
                        intent.putExtra("isEdit", true);
                        intent.putExtra("groupID", list.get(pos).getId());
                        mContext.startActivity(intent);
                    }
                }
            });

            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item is removed only after the dialog reports onDelete.
                    // notifyDataSetChanged then rebinds all rows for the shorter list.
                    final int pos = holder.getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION)
                        return;
                    DeleteDialog dialog = new DeleteDialog(mContext, list.get(pos).getId(), list.get(pos).getName(), DeleteDialog.DELETE_TYPE.PlaceGroup, new DeleteDialog.DialogInterface() {
                        @Override
                        public void onDelete() {
                            list.remove(pos);
                            notifyDataSetChanged();
                        }

                    });
                    dialog.show();
                }
            });

            // Pressing the handle starts a drag at once, without a long press; returning false
            // leaves the touch unconsumed.
            holder.drag_handle.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Log.v("onStartDrag", "onTouch");
                    if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                        Log.v("onStartDrag", "onStartDrag");
                        mDragStartListener.onStartDrag(holder);
                    }
                    return false;
                }
            });
        }

    }

    // Create new views (invoked by the layout manager)
    @Override
    public HomeSettingListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        Context context = parent.getContext();

        View v = LayoutInflater.from(context)
                .inflate(R.layout.bubble_homesetting_listitem_cell, parent, false);
        HomeSettingListAdapter.ViewHolder vh = new HomeSettingListAdapter.ViewHolder(v);
        return vh;
    }


    /**
     * Removes the row at once with no confirmation dialog, unlike the delete button, and animates
     * only that row.
     */
    public void onItemDismiss(int position) {
        list.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {

        // A move onto or past the add row is refused, which keeps the add row last.
        if (toPosition >= list.size()){
            return false;
        }else {
            // Adjacent swaps shift every item between the two positions by one; moving from 0 to 2
            // in [A, B, C] gives [B, A, C], then [B, C, A].
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(list, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(list, i, i - 1);
                }
            }
        }

        // Reports the single move so RecyclerView animates it and its positions stay in step with
        // the list.
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public long getItemId(int position) {
        // stable id taken from the last 8 hex digits of the group id
        long id = 0;

        // The add row, at index list.size(), keeps id 0.
        if (position < list.size()){
            String homeID = list.get(position).getId();
            // The group id needs at least eight characters with a hex tail or parsing throws; a
            // tail of "0000001f" gives 31.
            id = Long.parseLong(homeID.substring(homeID.length()-8,homeID.length()),16);
        }

        return id;
    }


    /**
     * Interface to notify an item ViewHolder of relevant callbacks from {@link (SimpleItemTouchHelperCallback)}.
     */
    public interface ItemTouchHelperViewHolder {

        /**
         * Called when the {@link (RecyclerView.ViewHolder)} has been selected.
         */
        void onItemSelected();

        /**
         * Called when the {@link (RecyclerView.ViewHolder)} has been released. cleared
         */
        void onItemClear();
    }




    // Storing data  into ViewHolder
    public static class ViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {

        TextView home_name;
        ImageView addBtn;
        ImageView arrow;
        LinearLayout linearLayout;
        SwipeLayout swipeLayout;
        ImageView delete;

        ImageView drag_handle;

        public ViewHolder(View v) {

            super(v);
            this.home_name = (TextView) v.findViewById(R.id.homeSetting_listitem_home_name);
            this.addBtn = (ImageView) v.findViewById(R.id.homeSetting_listitem_add);
            this.arrow = (ImageView) v.findViewById(R.id.home_setting_arrow);
            this.linearLayout = (LinearLayout) v.findViewById(R.id.homeSetting_listitem_itemView);

            this.drag_handle = (ImageView) v.findViewById(R.id.drag_handle);
            this.delete = (ImageView) v.findViewById(R.id.home_setting_listitem_delete);
            this.swipeLayout = (SwipeLayout) v.findViewById(R.id.home_setting_listitem_swipe_layout);
        }


        /**
         * Selection and release change nothing on screen; both callbacks are empty.
         */
        @Override
        public void onItemSelected() {

        }

        @Override
        public void onItemClear() {

        }
    }

    /**
     * Implemented by the list's host; onStartDrag is called from the drag handle's touch listener.
     */
    public interface OnStartDragListener {


        /**
         * Called when a view is requesting a start of a drag.
         *
         * @param viewHolder The holder of the view to drag.
         */
        void onStartDrag(RecyclerView.ViewHolder viewHolder);
    }


}

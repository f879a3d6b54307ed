/*
 * Shows the user's scenes in a RecyclerView with four display modes: normal, drag (reorder),
 * delete (multi-select) and edit. At most one of isDragging, isDeleting and isEditing is set at a
 * time, because setDragging, setEdit and setDelete each clear the other two and redraw.
 * onBindViewHolder reads these flags to decide what a row shows and what a tap does: open a
 * SceneDialog to run the scene, toggle the scene's selection, or open SceneDetailActivity. A press
 * on a row's drag handle starts a drag through OnStartDragListener, and the item touch helper then
 * reorders the list through onItemMove. normalMode clears DeviceManager's shared flags after a
 * reorder or a delete.
 */
package hk.com.quavonex.netzhome.Adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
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

import hk.com.quavonex.netzhome.Activity.SceneDetailActivity;
import hk.com.quavonex.netzhome.Model.DeviceManager;
import hk.com.quavonex.netzhome.Model.Scene;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.utils.AlertDialog;
import hk.com.quavonex.netzhome.utils.SceneDialog;

import java.util.ArrayList;
import java.util.Collections;

public class SceneListAdapter extends RecyclerView.Adapter<SceneListAdapter.ViewHolder>
        implements SimpleItemTouchHelperCallback.ItemTouchHelperAdapter{

    private static int imageWidth;
    private static int imageHeight;
    /**
     * The constructor keeps the caller's list itself, so moves, removals and selection toggles act
     * on that same list, and getScenes returns it.
     */
    private ArrayList<Scene> scenes;
    private Context mContext;
    private boolean isDragging;
    private boolean isEditing;
    private boolean isDeleting;

    Scene scene = null;

    private OnStartDragListener mDragStartListener;

    public SceneListAdapter(Context context, ArrayList<Scene> _scenes, OnStartDragListener startDragListener)
    {

        // Stable ids let RecyclerView follow rows across moves; getItemId derives them from the
        // scene id.
        setHasStableIds(true);

        scenes = new ArrayList<>();

            scenes = _scenes;

        mContext = context;

        mDragStartListener = startDragListener;
    }

    @Override
    public void onItemDismiss(int position)
    {
        // The item is removed from the list before the notify call, so the item count already
        // matches when RecyclerView asks for it.
        scenes.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition)
    {
        // The move uses adjacent swaps, so every row in between shifts one place. For example, a
        // move from 1 to 3 swaps (1,2) and then (2,3); the moved item ends at index 3, and the old
        // items 2 and 3 end at 1 and 2.
        if (fromPosition< toPosition)

        {
            for (int i = fromPosition; i< toPosition; i++)
            {
                Collections.swap(scenes,i,i+1);
            }
        }

        else
        {
            for (int i = fromPosition; i > toPosition; i--)
            {
                Collections.swap(scenes,i,i-1);
            }
        }

        Log.v("toPosition",""+toPosition);
        // One notifyItemMoved covers the whole shift, and the method returns true to report the
        // move as done.
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public int getItemCount() {
        return (scenes == null) ? 0 : scenes.size();
    }

    /**
     * Holds a grid cell's thumbnail, title, drag handle and tick. The handle and tick start
     * hidden, and onBindViewHolder shows them according to the mode.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements SceneListAdapter.ItemTouchHelperViewHolder  {

        private ImageView Thumbnail;
        private ImageView drag;
        private TextView Title;
        private ImageView tick;

        public ViewHolder(View itemView)
        {
            super(itemView);

            Thumbnail = (ImageView) itemView.findViewById(R.id.room_lisitem_thumbnail);

            drag = (ImageView) itemView.findViewById(R.id.room_listitem_drag);

            Title = (TextView) itemView.findViewById(R.id.room_lisitem_title);

            tick = (ImageView) itemView.findViewById(R.id.room_listitem_tick);

            Thumbnail.setVisibility(View.VISIBLE);

            Title.setVisibility(View.VISIBLE);

            drag.setVisibility(View.GONE);

            tick.setVisibility(View.GONE);

        }

        @Override
        public void onItemSelected()
        {
            // The grey background marks the row held by the touch helper; onItemClear resets it to
            // 0, which is fully transparent.
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear()
        {
            itemView.setBackgroundColor(0);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        Context context = viewGroup.getContext();
        View v = LayoutInflater.from(context).inflate(R.layout.room_listitem_grid, viewGroup, false);

        // Row height comes from the whole display, not the parent: 14% of the screen height. For
        // example, 1920 px gives 268.8, which the int cast makes 268 px.
        float deviceHeight = Resources.getSystem().getDisplayMetrics().heightPixels;


        int height = (int)(deviceHeight *0.14F);


            v.getLayoutParams().height = height;

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder,final int position)
    {
        // Any exception while binding, such as a non-numeric icon string reaching parseInt below,
        // is printed, and the row stays partly bound instead of stopping the list.
        try {

            scene = scenes.get(position);

            viewHolder.Title.setText(scenes.get(position).getName());

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v)
                {
                    // Taps do nothing while dragging, so reordering a row never also opens it.
                    if(!isDragging) {

                            if (isDeleting) {
                                Log.v("click", ""+position);
                                scenes.get(position).setSelected(!scenes.get(position).isSelected);
                                notifyDataSetChanged();
                            } else {
                                if (isEditing) {

                                    // Edit mode goes straight to the scene's detail screen and
                                    // passes the scene's id as sceneId.
                                    Intent intent = new Intent(mContext, SceneDetailActivity.class);
                                    intent.putExtra("sceneId", scenes.get(position).getId());
                                    mContext.startActivity(intent);
                                } else {

                                    Log.v("click", "" + position);

                                    // Normal mode shows a SceneDialog whose callbacks report the
                                    // result. Success and a 403 each show a message naming the
                                    // scene, a server error shows a general message, and the
                                    // settings callback opens the detail screen.
                                    SceneDialog sceneDialog = new SceneDialog(mContext, scenes.get(position), new SceneDialog.DialogInterface() {
                                        @Override
                                        public void onActivate() {

                                            String message = String.format(mContext.getResources().getString(R.string.scene_execute), scenes.get(position).getName());
                                            AlertDialog dialog = new AlertDialog(mContext, message);

                                            dialog.show();
                                        }

                                        @Override
                                        public void onClickSetting() {
                                            Intent intent = new Intent(mContext, SceneDetailActivity.class);
                                            intent.putExtra("sceneId", scenes.get(position).getId());
                                            mContext.startActivity(intent);
                                        }

                                        @Override
                                        public void onError403() {

                                            String message = String.format(mContext.getResources().getString(R.string.scene_execute_fail), scenes.get(position).getName());
                                            AlertDialog dialog = new AlertDialog(mContext, message);

                                            dialog.show();


                                        }

                                        @Override
                                        public void onServerError() {
                                            AlertDialog dialog = new AlertDialog(mContext, R.string.camera_server_error);

                                            dialog.show();
                                        }
                                    });
                                    sceneDialog.show();
                                }
                            }
                    }
                }
            });

            // Each branch sets the drag handle, the tick and its color filter explicitly, because
            // recycled holders keep whatever an earlier mode left on them.
            if (isDragging)
            {
                viewHolder.drag.setVisibility(View.VISIBLE);
                viewHolder.tick.setVisibility(View.GONE);
                viewHolder.tick.setOnClickListener(null);
                viewHolder.tick.setColorFilter(null);
            }
            else if (isDeleting)
            {
                viewHolder.tick.setVisibility(View.VISIBLE);
                viewHolder.tick.setColorFilter(null);
                // In delete mode this listener replaces the one set above; a tap toggles the
                // scene's selection and redraws, so the tick image follows.
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        scenes.get(position).setSelected(!scenes.get(position).isSelected);
                        notifyDataSetChanged();
                    }
                });
                // select_tick or select_blank mirrors the scene's isSelected flag, which
                // getSelectedScenes reads later.
                viewHolder.tick.setImageResource(scenes.get(position).isSelected ? R.drawable.select_tick : R.drawable.select_blank);
                viewHolder.drag.setVisibility(View.GONE);
            }
            else if (isEditing)
            {
                viewHolder.drag.setVisibility(View.GONE);
                viewHolder.tick.setVisibility(View.VISIBLE);
                // In edit mode the tick view shows a forward arrow tinted dark grey; the drag and
                // delete branches clear this tint.
                viewHolder.tick.setColorFilter(ContextCompat.getColor(mContext, R.color.darkGrey));
                viewHolder.tick.setImageResource(R.drawable.forward_grey);


            }
            else
            {
                viewHolder.drag.setVisibility(View.GONE);
                viewHolder.tick.setVisibility(View.GONE);
            }

            // Pressing down on the handle asks the listener to start dragging this holder;
            // returning false leaves the event unconsumed.
            viewHolder.drag.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN)
                        {
                            mDragStartListener.onStartDrag(viewHolder);
                        }
                        return false;
                    }

            });
            if (scenes.get(position).getIcon() != null) {
                // The icon is stored as a numeric string, and Scene.getSceneIcon maps it to a
                // drawable resource that is used as the thumbnail's placeholder.
                int resID = Scene.getSceneIcon(Integer.parseInt(scenes.get(position).getIcon()));

                Glide.with(mContext)
                        .load("")
                        .centerCrop()
                        .placeholder(resID)
                        .into(viewHolder.Thumbnail);
            }

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void refresh() {
        // Redraws only in normal mode, so an outside refresh does not redraw rows while a drag, a
        // selection or an edit is in progress.
        if(!isDragging && !isDeleting && !isEditing)
            notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position)
    {
        // The id is the first 8 characters of the scene id read as hexadecimal; for example,
        // "1a2b3c4d..." gives 0x1a2b3c4d = 439041101. Scene ids must begin with at least 8 hex
        // digits, and two scenes sharing those 8 characters get the same id.
        return Long.parseLong(scenes.get(position).getId().substring(0, 8), 16);
    }

    @Override
    public int getItemViewType(int position)
    {
        return super.getItemViewType(position);
    }

    public interface OnStartDragListener
    {
        void onStartDrag(RecyclerView.ViewHolder viewHolder);
    }

    /**
     * Each mode setter clears the other two flags, which keeps at most one mode on, and then
     * redraws every row.
     */
    public void setDragging(boolean dragging) {
        this.isDragging = dragging;
        this.isDeleting=false;
        this.isEditing=false;
        notifyDataSetChanged();
    }

    public void setEdit(boolean edit) {
        this.isEditing = edit;
        this.isDragging=false;
        this.isDeleting=false;
        notifyDataSetChanged();
    }
    public void setDelete(boolean delete) {
        this.isDeleting = delete;
        this.isDragging=false;
        this.isEditing=false;
        notifyDataSetChanged();
    }
    public void normalMode() {
        if (isDragging || isDeleting) { // Scenes just reordered or deleted, clear shared flag
            DeviceManager.getSharedManager().clearAllSharedFlag();
        }
        this.isDragging=false;
        this.isDeleting=false;
        this.isEditing=false;
        notifyDataSetChanged();
    }


    public interface ItemTouchHelperViewHolder
    {
        void onItemSelected();

        void onItemClear();
    }

    public ArrayList<Scene> getScenes() {
        return this.scenes;
    }

    /**
     * Returns the ids of the selected scenes in list order; the list is empty when no scene is
     * selected.
     */
    public ArrayList<String> getSelectedScenes() {
        ArrayList<String> selectedArray=new ArrayList<>();
        for(Scene scene:this.scenes) {
            if(scene.isSelected) {
                selectedArray.add(scene.getId());
            }
        }
        return selectedArray;
    }

}

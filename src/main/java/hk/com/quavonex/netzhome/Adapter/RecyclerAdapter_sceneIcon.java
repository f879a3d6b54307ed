/*
 * Offers a fixed grid of eight scene icons, each cell showing a label string and the icon
 * Scene.getSceneIcon gives for the same position. Tapping a cell passes that position to setIcon
 * on the host activity when it is a CreateSceneActivity or SceneDetailActivity, then pops the back
 * stack entry named after BubbleSelectSceneIconFragment to close the picker. Each cell's height is
 * set from the screen height when its view holder is created.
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

import hk.com.quavonex.netzhome.Activity.CreateSceneActivity;
import hk.com.quavonex.netzhome.Activity.SceneDetailActivity;
import hk.com.quavonex.netzhome.Fragment.BubbleSelectSceneIconFragment;
import hk.com.quavonex.netzhome.Model.Scene;
import hk.com.quavonex.netzhome.R;

public class RecyclerAdapter_sceneIcon extends RecyclerView.Adapter<RecyclerAdapter_sceneIcon.ViewHolder>{



    private static int imageWidth;
    private static int imageHeight;


    private Context mContext;
    /**
     * The order must stay aligned with Scene.getSceneIcon, since one position selects the label,
     * the icon and the value given to setIcon.
     */
    private int[] sceneIconLabels = {R.string.scene_icon_arrive_home
            , R.string.scene_icon_leave_home
            , R.string.scene_icon_morning
            , R.string.scene_icon_night
            , R.string.scene_icon_movie
            , R.string.scene_icon_romantic
            , R.string.scene_icon_blue
            , R.string.scene_icon_custom};

    
    @Override
    public int getItemCount() {
        // Always eight, the label array's length.
        return sceneIconLabels.length;
    }

    public RecyclerAdapter_sceneIcon(Context _context) {
        mContext = _context;
    }

    @Override
    public long getItemId(int position) {
        // No stable ids are enabled, so the base class's default no-id value is returned.
        return super.getItemId(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Context context = viewGroup.getContext();
        View v = LayoutInflater.from(context).inflate(R.layout.room_icon_listitem_grid, viewGroup, false);

        // Whole-display height from system resources, not this view's window.
        float screenh = Resources.getSystem().getDisplayMetrics().heightPixels;

        // Each grid cell takes 14% of the screen height
        int imageHeight = (int)(screenh * 0.14f);
        // For a 2400 px tall display, 2400 * 0.14 gives 336 px; that value overrides the inflated
        // cell's own layout height.
        v.getLayoutParams().height = imageHeight;
        return new ViewHolder(v);
    }


    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        try {
            // sceneIconLabels holds string resource ids, so setText shows the localized label.
            viewHolder.Title.setText(sceneIconLabels[position]);
            Glide.with(mContext)
                    .load("")
                    .placeholder(Scene.getSceneIcon(position))
                    .into(viewHolder.Thumbnail);


            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The activity receives the icon first; then POP_BACK_STACK_INCLUSIVE
                        // removes the named picker entry and every entry above it.
                        if(mContext instanceof CreateSceneActivity) {
                            ((CreateSceneActivity) mContext).setIcon(position);
                            Log.v("instanceof", "CreateSceneActivity");
                        }
                        if(mContext instanceof SceneDetailActivity) {
                            ((SceneDetailActivity) mContext).setIcon(position);
                            Log.v("instanceof", "CreateSceneActivity");
                        }
                        ((Activity) mContext).getFragmentManager().popBackStack(BubbleSelectSceneIconFragment.class.toString(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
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

    /**
     * refresh, setEdit and normalMode each only rebind every cell; setEdit does not store its
     * flag.
     */
    public void refresh() {
        notifyDataSetChanged();
    }


    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    public void setEdit (boolean _editMode) {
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
     * Forces both views visible on creation; selection colors the cell light gray and clearing
     * sets it to 0, a transparent color.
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






    public interface OnStartDragListener {
        void onStartDrag(RecyclerView.ViewHolder viewHolder);
    }
}

/*
 * Shows the scenes assigned to one slot (`number`) of a device as swipeable, draggable rows, or a
 * single "add scene" row when the list is empty. `getItemCount` and `onBindViewHolder` together
 * decide which row type is drawn: the add row opens `ChooseSceneActivity`, while a scene row can
 * be deleted through `DeleteDialog` or opened in `SceneDetailActivity`. The flags `isClickable`
 * and `isDragging` gate every click and decide whether the arrow or the drag handle is shown;
 * their setters rebind all rows. Touching a drag handle reports the holder to
 * `onStartDragListener`, after which `onItemMove` reorders `list` in step with the drag.
 */
package hk.com.quavonex.netzhome.Adapter

import android.content.Context
import android.content.Intent
import android.support.v4.view.MotionEventCompat
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import hk.com.quavonex.netzhome.Activity.ChooseSceneActivity
import hk.com.quavonex.netzhome.Activity.SceneDetailActivity
import hk.com.quavonex.netzhome.Api.QuavonexAPI
import hk.com.quavonex.netzhome.Model.Scene
import hk.com.quavonex.netzhome.R
import hk.com.quavonex.netzhome.utils.DeleteDialog
import hk.com.swipeLayout.SwipeLayout

import java.util.Collections

import org.json.JSONObject

class SmartButtonListAdapter(val mContext: Context, val deviceId: String?, val number: Int, var list: ArrayList<Scene>, val onStartDragListener: OnStartDragListener): RecyclerView.Adapter<SmartButtonListAdapter.ViewHolder>(), SimpleItemTouchHelperCallback.ItemTouchHelperAdapter{
    /**
     * Starts false, so every click handler below ignores taps until `setIsClickable(true)` is
     * called.
     */
    var isClickable = false
    internal var isDragging = false

    override fun getItemCount(): Int {
        var count = 0
        list.size.let {
            // Reserves one row for the add placeholder when the list is empty. For example, 0
            // scenes give 1 row and 3 scenes give 3 rows.
            count = if(list.size != 0) list.size else 1
        }
        return count
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // This is the placeholder case: position 0 with no scenes, which is the only row
        // `getItemCount` allows then.
        if(holder.adapterPosition == 0 && list.size == 0) {
            holder.icon.visibility = View.VISIBLE
            holder.icon.setImageResource(R.drawable.add_circle_stroke)
            holder.arrow?.visibility = View.GONE
            holder.drag_handle?.visibility = View.GONE
            holder.textView.visibility = View.VISIBLE
            holder.textView.setText(R.string.add_scene)
            holder.linearLayout.setOnClickListener {
                if(!isDragging && isClickable) {
                    val intent = Intent(mContext, ChooseSceneActivity::class.java)
                    intent.putExtra("deviceId", deviceId)
                    intent.putExtra("number", number)
                    mContext.startActivity(intent)
                }
            }
            // Turns swiping off so the placeholder cannot reveal the delete button. The scene
            // branch turns it back on, because holders are recycled between both row types.
            holder.swipeLayout.setSwipeEnabled(false)
        }
        else {
            holder.icon.visibility = View.VISIBLE
            holder.swipeLayout.setSwipeEnabled(true)
            holder.delete.setOnClickListener {
                if(!isDragging && isClickable) {
                    // The id is read at click time from the holder's current position. `getOrNull`
                    // gives null when that position is outside the list, for example -1 while the
                    // holder is unbound.
                    val targetId = list.getOrNull(holder.adapterPosition)?.Id
                    val deleteDialog = DeleteDialog(mContext, deviceId, DeleteDialog.DELETE_TYPE.SmartButtonItem, object : DeleteDialog.DialogInterface {
                        override fun onDelete() {
                            // The scene is taken by id when the dialog opens, because the list,
                            // and its Scene objects on a refresh, may change while it is open.
                            val index = list.indexOfFirst { it.Id == targetId }
                            if (targetId == null || index < 0)
                                return
                            list.removeAt(index)
                            notifyDataSetChanged()
                        }
                    })
                    deleteDialog.setIndex(number)
                    deleteDialog.show()
                }
            }
            // In drag mode each scene row swaps its arrow for a drag handle. The setters rebind
            // all rows so the change shows at once.
            holder.arrow?.visibility = if (isDragging) View.GONE else View.VISIBLE
            holder.drag_handle?.visibility = if (isDragging) View.VISIBLE else View.GONE
            holder.textView.visibility = View.VISIBLE
            holder.linearLayout.setOnClickListener {
                if(!isDragging && isClickable) {
                    // Navigation happens only when `QuavonexAPI` already returns this scene.
                    // Otherwise `listScene` is requested with empty callbacks, and that tap opens
                    // nothing.
                    val scene = QuavonexAPI.getSceneById(list[holder.adapterPosition].Id)
                    if (scene == null) {
                        QuavonexAPI(object : QuavonexAPI.Callback {
                            override fun onSuccess(successCode: QuavonexAPI.QuavonexAPICallback?) {}

                            override fun onSuccessWithJson(successCode: QuavonexAPI.QuavonexAPICallback?, jsonObject: JSONObject?) {}

                            override fun onFail(failCode: QuavonexAPI.QuavonexAPICallback?) {}
                        }).listScene()
                    } else {
                        val i = Intent(mContext, SceneDetailActivity::class.java)
                        i.putExtra("sceneId", list[holder.adapterPosition].Id)
                        mContext.startActivity(i)
                    }
                }
            }
            // `position` is the argument passed in, while the click handlers read
            // `holder.adapterPosition` when the tap happens.
            holder.textView.text = list[position].name
            holder.icon.setImageResource(list[position].sceneIcon)
            // `!!` requires the layout to contain a drag handle. The listener returns false, so
            // the touch is not consumed after it starts the drag.
            holder.drag_handle!!.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View, event: MotionEvent): Boolean {
                    Log.v("onStartDrag", "onTouch")
                    if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                        Log.v("onStartDrag", "onStartDrag")
                        onStartDragListener.onStartDrag(holder)
                    }
                    return false
                }
            })
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(viewGroup.context).inflate(R.layout.scene_listitem_horizontal, viewGroup, false)
        return ViewHolder(v)
    }



    /**
     * Looks up the row's views once when the holder is created. Each cast fails if
     * `scene_listitem_horizontal` lacks a matching view of that type.
     */
    class ViewHolder: RecyclerView.ViewHolder, ItemTouchHelperViewHolder{
        internal var textView: TextView
        internal var arrow: ImageView?
        internal var drag_handle: ImageView?
        internal var delete: ImageView
        internal var icon: ImageView
        internal var linearLayout: LinearLayout
        internal var swipeLayout:SwipeLayout


        constructor(itemView: View): super(itemView) {
            textView = itemView.findViewById(R.id.scene_listitem_horizontal_text) as TextView
            arrow = itemView.findViewById(R.id.scene_listitem_horizontal_arrow) as ImageView
            drag_handle = itemView.findViewById(R.id.drag_handle) as ImageView
            delete = itemView.findViewById(R.id.scene_listitem_horizontal_delete) as ImageView
            icon = itemView.findViewById(R.id.scene_listitem_horizontal_imageView) as ImageView
            linearLayout = itemView.findViewById(R.id.scene_listitem_horizontal_itemView) as LinearLayout
            swipeLayout = itemView.findViewById(R.id.scene_listitem_horizontal_swipe_layout) as SwipeLayout
        }

        /**
         * Both hooks are empty, so a row gets no visual change when it is picked up or released.
         */
        override fun onItemSelected() {}

        override fun onItemClear() {}
    }

    interface ItemTouchHelperViewHolder {
        fun onItemClear()

        fun onItemSelected()
    }

    override fun onItemDismiss(position: Int) {
        // Removes the row from the backing list and animates only that one row.
        list.removeAt(position)
        notifyItemRemoved(position)
    }

    /**
     * Moves an entry with adjacent swaps along the drag direction. For example, moving from 1 to 3
     * swaps (1,2) and then (2,3), so the item ends at 3 and items 2 and 3 shift up by one. When
     * `toPosition` is not below `list.size`, the list is left unchanged.
     */
    override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
        if (toPosition < list.size) {
            if (fromPosition < toPosition) {
                for (i in fromPosition until toPosition) {
                    //順著拖曳方向將資料交換
                    Collections.swap(list, i, i + 1)
                }
            } else {
                for (i in fromPosition downTo toPosition + 1) {
                    //順著拖曳方向將資料交換
                    Collections.swap(list, i, i - 1)
                }
            }
        }
        notifyItemMoved(fromPosition, toPosition)
        return true
    }

    override fun getItemId(position: Int): Long {
        // Builds the id from the last eight characters of the scene Id, read as hex. For example,
        // an Id ending in `0000001f` gives 31. The Id needs at least eight characters, and they
        // must form a hex value that fits an Int. The placeholder row returns 0.
        return if(position < list.size) Integer.parseInt(list[position].getId().substring(list[position].getId().length - 8, list[position].getId().length), 16).toLong()
        else 0
    }

    /**
     * Implemented by the host, which receives the holder whose drag handle was pressed so it can
     * start the drag.
     */
    interface OnStartDragListener {
        fun onStartDrag(viewHolder: RecyclerView.ViewHolder)
    }

    fun setIsClickable(_isClickable: Boolean) {
        isClickable = _isClickable
        // Rebinds every row so the click handlers see the new value.
        notifyDataSetChanged()
    }

    fun setIsDragging(_isDragging: Boolean) {
        isDragging = _isDragging
        // Rebinds every row so each one switches between arrow and drag handle.
        notifyDataSetChanged()
    }
}

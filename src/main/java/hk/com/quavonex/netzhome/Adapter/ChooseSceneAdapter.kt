/*
 * Shows a scene list in a RecyclerView, plus one extra trailing row for adding a scene. Tapping a
 * scene row calls RetrofitAPI.addSceneToDevice with that scene's id in the second or third
 * argument, chosen by number, and reports success through apiCallback. Tapping the trailing row
 * calls onItemClickInterface instead. Both row click handlers ignore taps while isDragging is true
 * or isClickable is false; the setters for these flags rebind every row. Item touch callbacks
 * reorder or remove entries of list directly, so list always holds one item fewer than
 * getItemCount reports.
 */
package hk.com.quavonex.netzhome.Adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import hk.com.quavonex.netzhome.Api.RetrofitAPI
import hk.com.quavonex.netzhome.Model.Scene
import hk.com.quavonex.netzhome.R
import hk.com.swipeLayout.SwipeLayout

import java.util.Collections

class ChooseSceneAdapter(val mContext: Context, val deviceId:String,val number:Int,var list: ArrayList<Scene>, val apiCallback : APICallback, val onItemClickInterface: ChooseSceneAdapterInterface) : RecyclerView.Adapter<ChooseSceneAdapter.ViewHolder>(),SimpleItemTouchHelperCallback.ItemTouchHelperAdapter {

    /**
     * Read at click time by every row listener, so a change takes effect without rebinding; the
     * setter still rebinds.
     */
    var isClickable:Boolean = false
    internal var isDragging:Boolean = false

    fun setIsClickable(isClickable: Boolean) {
        this.isClickable = isClickable
        // A full rebind is needed because the visibility of the arrow and drag handle is computed
        // only while binding.
        notifyDataSetChanged()
    }

    fun setIsDragging(isDragging: Boolean){
        this.isDragging = isDragging
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // The extra item is the trailing add row, so an empty list still shows one row.
        return list.size + 1
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // The add row is the one whose index equals list.size, e.g. index 3 when the list holds 3
        // scenes.
        if(holder.adapterPosition == list.size) {
            holder.icon.visibility = View.VISIBLE
            holder.icon.setImageResource(R.drawable.add_circle_stroke)

            holder.arrow?.visibility = View.GONE
            holder.drag_handle?.visibility = View.GONE

            holder.textView.visibility = View.VISIBLE
            holder.textView.setText(R.string.add_scene)
            holder.linearLayout.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    if (isDragging || !isClickable) return
                    onItemClickInterface.onItemClick()
                }
            })


            // Neither kind of row can be swiped open.
            holder.swipeLayout.setSwipeEnabled(false)

            return
        }else{
            holder.icon.visibility = View.VISIBLE
            holder.icon.setImageResource(list[holder.adapterPosition].sceneIcon)


            holder.swipeLayout.setSwipeEnabled(false)
            holder.delete.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    if (isDragging || !isClickable) return
                }
            })

            // When the arrow view exists, the lines below overwrite this, so its final visibility
            // follows isSelected and it shows the tick image.
            holder.arrow?.visibility = if(isDragging) View.GONE else View.VISIBLE
            if(holder.arrow != null) {
                holder.arrow!!.setImageResource(R.drawable.tick)
                holder.arrow!!.visibility  = if(list[position].isSelected) View.VISIBLE else View.GONE
            }
            holder.drag_handle?.visibility = if(isDragging) View.VISIBLE else View.GONE

            holder.textView.visibility = View.VISIBLE
            holder.textView.text = list[holder.adapterPosition].name
            holder.linearLayout.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    if (isDragging || !isClickable) return
                    // For 1 the scene id goes in the second argument and for 2 in the third; any
                    // other value makes the tap do nothing.
                    when(number){
                        1->{
                            // The scene is looked up by the holder's current position at tap time,
                            // so a row moved after binding still sends the right id.
                            RetrofitAPI.addSceneToDevice(deviceId,list[holder.adapterPosition].id,null,object :RetrofitAPI.RetrofitCallback<String>{
                                override fun onSuccess(result: String?) {
                                    apiCallback.onSuccess()
                                }

                                override fun onFail(code: String?) {

                                }

                            })
                        }
                        2->{
                            RetrofitAPI.addSceneToDevice(deviceId,null,list[holder.adapterPosition].id,object :RetrofitAPI.RetrofitCallback<String>{
                                override fun onSuccess(result: String?) {
                                    apiCallback.onSuccess()
                                }

                                override fun onFail(code: String?) {

                                }

                            })
                        }
                    }
                }
            })

        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ChooseSceneAdapter.ViewHolder {
        val v = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.scene_listitem_horizontal, viewGroup, false)
        return ChooseSceneAdapter.ViewHolder(v)
    }

    /**
     * Looks up the row's child views once, so binding only changes their content.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),ItemTouchHelperViewHolder {
        internal var textView: TextView
        internal var arrow: ImageView?
        internal var drag_handle:ImageView?
        internal var delete: ImageView
        internal var icon:ImageView
        internal var swipeLayout:SwipeLayout
        internal var linearLayout : LinearLayout
        init {
            textView = itemView.findViewById(R.id.scene_listitem_horizontal_text) as TextView
            arrow = itemView.findViewById(R.id.scene_listitem_horizontal_arrow) as ImageView
            drag_handle = itemView.findViewById(R.id.drag_handle) as ImageView
            delete = itemView.findViewById(R.id.scene_listitem_horizontal_delete) as ImageView
            icon = itemView.findViewById(R.id.scene_listitem_horizontal_imageView) as ImageView
            swipeLayout = itemView.findViewById(R.id.scene_listitem_horizontal_swipe_layout) as SwipeLayout
            linearLayout = itemView.findViewById(R.id.scene_listitem_horizontal_itemView) as LinearLayout
        }

        override fun onItemSelected() {

        }

        override fun onItemClear() {

        }
    }

    interface OnStartDragListener {
        fun onStartDrag(viewHolder: RecyclerView.ViewHolder)
    }

    interface ChooseSceneAdapterInterface{
        fun onItemClick()
    }
    interface APICallback{
        fun onSuccess()
    }
    /**
     * Removes the scene from the shared list, then notifies so the rows that follow shift up.
     */
    override fun onItemDismiss(position: Int) {
        list.removeAt(position)
        notifyItemRemoved(position)
    }

    override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
        // A move onto the add row (toPosition == list.size) is refused and returns false, so that
        // row stays last.
        if(toPosition < list.size) {
            if (fromPosition < toPosition) {
                // Adjacent swaps carry the item forward: moving from 0 to 2 swaps (0,1) then
                // (1,2), so the old items 1 and 2 each shift back one place.
                for (i in fromPosition until toPosition) {
                    Collections.swap(list, i, i + 1)
                }
            } else if (fromPosition >= toPosition + 1) {
                // Moving from 3 to 1 swaps (3,2) then (2,1), so the old items 1 and 2 each shift
                // forward one place.
                for (i in fromPosition downTo toPosition + 1) {
                    Collections.swap(list, i, i - 1)
                }
            }
            notifyItemMoved(fromPosition, toPosition)
            return true
        }
        return false
    }

    // Stable id taken from the last 8 hex digits of the scene id; the trailing "add" row gets 0
    override fun getItemId(position: Int): Long {
        // Eight hex digits give at most 0xFFFFFFFF, so the parsed id is never negative; an id
        // ending in 000000ff gives 255.
        if (position < list.size) {
            return java.lang.Long.parseLong(list[position].id.substring(list[position].id.length - 8, list[position].id.length), 16)
        } else {
            return 0
        }
    }

    /**
     * ViewHolder implements both callbacks with empty bodies, so selecting or releasing a row
     * during a drag changes nothing in the row.
     */
    interface ItemTouchHelperViewHolder {

        fun onItemClear()

        fun onItemSelected()
    }
}

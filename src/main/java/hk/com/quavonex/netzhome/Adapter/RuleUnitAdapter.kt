/*
 * Binds a list of RuleUnit conditions to a RecyclerView. Each row shows the device title, a
 * condition label and a round device image, and each row can be dragged by its handle, swiped to
 * delete or tapped to edit. An empty list still gives one row, a placeholder that opens device
 * selection to add a condition. The flags isClickable and isDragging guard every tap and decide
 * whether arrows or drag handles show. A press on a drag handle calls the owner's
 * OnStartDragListener, and the touch helper then calls onItemMove and onItemDismiss, which change
 * the shared list in place.
 */
package hk.com.quavonex.netzhome.Adapter

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.support.v4.view.MotionEventCompat
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget

import hk.com.quavonex.netzhome.Activity.ChooseDeviceActivity
import hk.com.quavonex.netzhome.Activity.CreateRuleUnitActivity
import hk.com.quavonex.netzhome.Model.DeviceManager
import hk.com.quavonex.netzhome.Model.NexusDevice
import hk.com.quavonex.netzhome.Model.RuleUnit
import hk.com.quavonex.netzhome.R
import hk.com.quavonex.netzhome.utils.CircleTransform
import hk.com.quavonex.netzhome.utils.DeleteDialog
import hk.com.swipeLayout.SwipeLayout

import java.util.ArrayList
import java.util.Collections

/**
 * The list is held by reference and changed in place by moves and deletions, so the owner sees the
 * new order and contents without a copy.
 */
class RuleUnitAdapter(val mContext: Context, val rule_id: String?, var list: ArrayList<RuleUnit>, val onStartDragListener: OnStartDragListener) : RecyclerView.Adapter<RuleUnitAdapter.ViewHolder>(), SimpleItemTouchHelperCallback.ItemTouchHelperAdapter {

    /**
     * Starts false, so no row reacts to taps until setIsClickable(true) is called.
     */
    var isClickable: Boolean = false

    /**
     * While true, drag handles show, arrows hide and all taps are ignored.
     */
    internal var isDragging = false

    /**
     * Click listeners read the flag when tapped, and the full rebind redraws every row with the
     * new state.
     */
    fun setIsClickable(_isClickable: Boolean) {
        isClickable = _isClickable
        notifyDataSetChanged()
    }

    /**
     * Rebinds every row so each drag handle and arrow switches visibility to match the new mode.
     */
    fun setIsDragging(_isDragging: Boolean) {
        isDragging = _isDragging
        notifyDataSetChanged()
    }

    /**
     * Implemented by the owner, which receives the holder whose drag handle was pressed.
     */
    interface OnStartDragListener {
        fun onStartDrag(viewHolder: RecyclerView.ViewHolder)
    }

    interface ItemTouchHelperViewHolder {
        fun onItemClear()

        fun onItemSelected()
    }

    /**
     * Looks up the row's child views once when the holder is created, so binding does not search
     * the layout again.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), ItemTouchHelperViewHolder {
        internal var textView: TextView = itemView.findViewById(R.id.rule_unit_listitem_text) as TextView
        internal var arrow: ImageView? = itemView.findViewById(R.id.rule_unit_arrow) as ImageView
        internal var drag_handle: ImageView? = itemView.findViewById(R.id.drag_handle) as ImageView
        internal var delete: ImageView = itemView.findViewById(R.id.rule_unit_listitem_delete) as ImageView
        internal var icon: ImageView = itemView.findViewById(R.id.rule_unit_imageView) as ImageView
        internal var linearLayout: LinearLayout = itemView.findViewById(R.id.rule_unit_listitem_itemView) as LinearLayout
        internal var swipeLayout: SwipeLayout = itemView.findViewById(R.id.rule_unit_listitem_swipe_layout) as SwipeLayout

        override fun onItemSelected() {

        }

        override fun onItemClear() {

        }
    }

    /**
     * An empty list still reports one row, for the add placeholder. For example, 0 units give 1
     * row and 3 units give 3 rows.
     */
    override fun getItemCount(): Int {
        if (list.size == 0) {
            return 1
        } else {
            return list.size
        }
    }

    /**
     * Reads holder.adapterPosition instead of position, also inside the listeners, so taps act on
     * the row's current place after drags.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Placeholder case: the list is empty and this is its only row.
        if (holder.adapterPosition == 0 && list.size == 0) {
            holder.icon.visibility = View.VISIBLE
            holder.icon.setImageResource(R.drawable.add_circle_stroke)
            holder.arrow?.visibility = View.GONE
            holder.drag_handle?.visibility = View.GONE
            holder.textView.visibility = View.VISIBLE
            holder.textView.setText(R.string.rule_setting_add_condition)
            // The placeholder tap opens device selection, passing a creation flag and the rule id.
            holder.linearLayout.setOnClickListener {
                if (!isDragging && isClickable) {
                    val intent = Intent(mContext, ChooseDeviceActivity::class.java)
                    intent.putExtra("isCreateRuleUnit", true)
                    intent.putExtra("rule_id", rule_id)
                    mContext.startActivity(intent)
                }
            }
            // Swiping is turned off so the placeholder cannot show a delete button.
            holder.swipeLayout.isSwipeEnabled = false
        } else {
            // Looked up by the unit's user_device_id. The result may be null, so later uses go
            // through safe calls.
            val nexusDevice = DeviceManager.getSharedManager().getDeviceByUserDeviceId(list.get(holder.adapterPosition).user_device_id)
            holder.icon.visibility = View.VISIBLE
            holder.swipeLayout.isSwipeEnabled = true
            holder.delete.setOnClickListener {
                if (!isDragging && isClickable) {
                    // Deletion waits for the confirmation dialog, which gets the unit id and rule
                    // id. The local list changes only in onDelete.
                    val deleteDialog = DeleteDialog(mContext, list.get(holder.adapterPosition)?.id, DeleteDialog.DELETE_TYPE.RuleUnit, object : DeleteDialog.DialogInterface {
                        override fun onDelete() {
                            // The position is read again when the dialog confirms, by which time
                            // the list may have shrunk.
                            if (list.size > holder.adapterPosition) {
                                list.removeAt(holder.adapterPosition)
                                // A full rebind also covers the case where removing the last unit
                                // turns the list into the single placeholder row.
                                notifyDataSetChanged()
                            }
                        }
                    })
                    deleteDialog.setRuleId(rule_id)
                    deleteDialog.show()
                }
            }
            // Uses the same options-index test as the tap handler below, so an arrow appears only
            // on rows whose tap opens an editor.
            holder.arrow?.visibility = if (isDragging || NexusDevice.getRuleUnitOptionsIndex(nexusDevice?.sensorType) <= 1) View.GONE else View.VISIBLE
            holder.drag_handle?.visibility = if (isDragging) View.VISIBLE else View.GONE
            holder.textView.visibility = View.VISIBLE
            holder.linearLayout.setOnClickListener {
                if (!isDragging && isClickable) {
                    // Devices with an options index of 1 or less have no editor, so the tap does
                    // nothing.
                    if (NexusDevice.getRuleUnitOptionsIndex(nexusDevice?.sensorType) > 1) {
                        val intent = Intent(mContext, CreateRuleUnitActivity::class.java)
                        intent.putExtra("isModifyRuleUnit", true)
                        intent.putExtra("rule_id", rule_id)
                        intent.putExtra("rule_unit_id", list.get(holder.adapterPosition).id)
                        intent.putExtra("user_device_id", list.get(holder.adapterPosition).user_device_id)
                        intent.putExtra("value", list.get(holder.adapterPosition).unit_key)

                        // Only temperature units pass their above and below thresholds to the
                        // editor.
                        if (nexusDevice?.sensorType == NexusDevice.SensorType.SensorTemperature) {
                            intent.putExtra("temperatureAbove", list.get(holder.adapterPosition).f_INTERNAL_TRIGGER_ABOVE)
                            intent.putExtra("temperatureBelow", list.get(holder.adapterPosition).f_INTERNAL_TRIGGER_BELOW)
                        }
                        mContext.startActivity(intent)
                    }
                }
            }
            // Each branch builds a bold device title, a line break and a description, then renders
            // it with Html.fromHtml. Keys with no branch set no text.
            when (list.get(holder.adapterPosition).unit_key) {
                RuleUnit.CHANGED_FROM_CLOSE_TO_OPEN -> {
                    val text = String.format("<b>%s</b><br></br>%s", nexusDevice?.title, mContext.resources.getString(R.string.rule_unit_door_opened))
                    holder.textView.text = Html.fromHtml(text)
                }
                RuleUnit.CHANGED_FROM_OPEN_TO_CLOSE -> {
                    val text = String.format("<b>%s</b><br></br>%s", nexusDevice?.title, mContext.resources.getString(R.string.rule_unit_door_closed))
                    holder.textView.text = Html.fromHtml(text)
                }
                // The label depends on the device's sensor type. PIR and PIR light sensors share
                // one label.
                RuleUnit.CHANGED -> {
                    var handled = false
                    if (nexusDevice?.sensorType != null) {
                        when (nexusDevice?.sensorType) {
                            NexusDevice.SensorType.SensorGSensor -> {
                                val text = String.format("<b>%s</b><br></br>%s", nexusDevice?.title, mContext.resources.getString(R.string.rule_unit_vibration))
                                holder.textView.text = Html.fromHtml(text)
                                handled = true
                            }
                            NexusDevice.SensorType.SensorPIR -> {
                                val text = String.format("<b>%s</b><br></br>%s", nexusDevice?.title, mContext.resources.getString(R.string.rule_unit_pir))
                                holder.textView.text = Html.fromHtml(text)
                                handled = true
                            }
                            NexusDevice.SensorType.SensorPIRLight -> {
                                val text = String.format("<b>%s</b><br></br>%s", nexusDevice?.title, mContext.resources.getString(R.string.rule_unit_pir))
                                holder.textView.text = Html.fromHtml(text)
                                handled = true
                            }
                            NexusDevice.SensorType.SensorDoor -> {
                                val text = String.format("<b>%s</b><br></br>%s", nexusDevice?.title, mContext.resources.getString(R.string.rule_unit_door_change))
                                holder.textView.text = Html.fromHtml(text)
                                handled = true
                            }
                            NexusDevice.SensorType.SensorPanicButton -> {
                                val text = String.format("<b>%s</b><br></br>%s", nexusDevice?.title, mContext.resources.getString(R.string.rule_unit_panic_button))
                                holder.textView.text = Html.fromHtml(text)
                                handled = true
                            }
                            NexusDevice.SensorType.SensorPanicKnob -> {
                                val text = String.format("<b>%s</b><br></br>%s", nexusDevice?.title, mContext.resources.getString(R.string.rule_unit_panic_knob))
                                holder.textView.text = Html.fromHtml(text)
                                handled = true
                            }
                            NexusDevice.SensorType.SensorTemperature -> {
                                val text = String.format("<b>%s</b><br></br>%s", nexusDevice?.title, mContext.resources.getString(R.string.rule_unit_temp_change))
                                holder.textView.text = Html.fromHtml(text)
                                handled = true
                            }
                            else -> {}
                        }
                    }

                    // A null device, a null sensor type or a sensor type not listed above gets the
                    // placeholder "...".
                    if (!handled) {
                        holder.textView.text = "..."
                    }
                }
                RuleUnit.OVER_LIMIT -> {
                    // The stored value is in plain degrees, as the editor stores it. For example,
                    // a stored "30" displays as ">30". A non-numeric or null value makes parseInt
                    // throw, and nothing here catches it.
                    val number = Integer.parseInt(list.get(holder.adapterPosition).f_INTERNAL_TRIGGER_ABOVE)
                    // Parsing and printing again drops leading zeros, so a stored "007" shows as
                    // 7.
                    val numberStr = number.toString()
                    // The ">" is written as an HTML entity so that Html.fromHtml shows it as text
                    // instead of reading it as a tag.
                    val text = String.format("<b>%s</b><br></br>%s%s%s%s%s",
                            nexusDevice?.title,
                            mContext.resources.getString(R.string.rule_unit_temp_over),
                            " (&gt;",
                            numberStr,
                            mContext.resources.getString(R.string.Celsius),
                            ")")
                    holder.textView.text = Html.fromHtml(text)
                }
                // This key reuses the temperature-change label and shows no threshold.
                RuleUnit.OUT_LIMIT -> {
                    val text = String.format("<b>%s</b><br></br>%s", nexusDevice?.title, mContext.resources.getString(R.string.rule_unit_temp_change))
                    holder.textView.text = Html.fromHtml(text)
                }
                RuleUnit.BELOW_LIMIT -> {
                    // Plain degrees, as for OVER_LIMIT. For example, a stored "-10" displays as
                    // "<-10".
                    val number = Integer.parseInt(list.get(holder.adapterPosition).f_INTERNAL_TRIGGER_BELOW)
                    val numberStr = number.toString()
                    val text = String.format("<b>%s</b><br></br>%s%s%s%s%s",
                            nexusDevice?.title,
                            mContext.resources.getString(R.string.rule_unit_temp_below),
                            " (&lt;",
                            numberStr,
                            mContext.resources.getString(R.string.Celsius),
                            ")")
                    // The "<" is escaped as "&lt;" for the same reason as in OVER_LIMIT.
                    holder.textView.text = Html.fromHtml(text)
                }
                else -> {
                }
            }

            // Any exception while loading the image, including from the !! below when no device is
            // found, only prints a stack trace, and the icon stays as it was.
            try {
                // A device with a realPath has its image loaded as a 150×150 round bitmap.
                // Otherwise its bundled thumbnail resource is used.
                if (DeviceManager.getSharedManager().getDeviceByUserDeviceId(list.get(holder.adapterPosition).user_device_id)?.realPath != null) {
                    Glide.with(mContext).load(DeviceManager.getSharedManager().getDeviceByUserDeviceId(list.get(holder.adapterPosition).user_device_id).realPath).asBitmap()
                            .override(150, 150)
                            .transform(CircleTransform(mContext))
                            .into(object : SimpleTarget<Bitmap>() {
                                // SimpleTarget is not bound to a view, so the finished bitmap is
                                // set on the icon by hand.
                                override fun onResourceReady(resource: Bitmap, glideAnimation: GlideAnimation<in Bitmap>) {
                                    holder.icon.setImageBitmap(resource)
                                }
                            })
                } else {
                    Glide.with(mContext).load(DeviceManager.getSharedManager().getDeviceByUserDeviceId(list.get(holder.adapterPosition).user_device_id)!!.thumbnailResId)
                            .transform(CircleTransform(mContext))
                            .into(holder.icon)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // getActionMasked removes the pointer index, so a first finger down matches
            // ACTION_DOWN. Returning false leaves the event unconsumed.
            holder.drag_handle!!.setOnTouchListener {v, event ->
                Log.v("onStartDrag", "onTouch")
                if (MotionEventCompat.getActionMasked(event) ==
                        MotionEvent.ACTION_DOWN) {
                    Log.v("onStartDrag", "onStartDrag")
                    onStartDragListener.onStartDrag(holder)
                }
                false
            }

        }
    }

    /**
     * One layout serves all rows, and viewType is ignored. The placeholder is the same layout with
     * some views hidden during binding.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val context = viewGroup.context
        val v = LayoutInflater.from(context).inflate(R.layout.rule_unit_listitem, viewGroup, false)
        return ViewHolder(v)
    }

    /**
     * Removes the unit from the shared list and animates only that row away.
     */
    override fun onItemDismiss(position: Int) {
        list.removeAt(position)
        notifyItemRemoved(position)
    }

    /**
     * Moves the item by swapping neighbours one step at a time, so the items in between shift by
     * one. From 1 to 3, the swaps (1,2) and (2,3) turn [a,b,c,d] into [a,c,d,b]. From 3 to 1, they
     * turn it into [a,d,b,c].
     */
    override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
        // A target at or past the end of the list leaves the list unchanged.
        if (toPosition < list.size) {
            if (fromPosition < toPosition) {
                for (i in fromPosition..toPosition - 1) {
                    Collections.swap(list, i, i + 1)
                }
            } else {
                for (i in fromPosition downTo toPosition + 1) {
                    Collections.swap(list, i, i - 1)
                }
            }
        }

        notifyItemMoved(fromPosition, toPosition)
        // Returning true tells the touch helper that the move was accepted.
        return true
    }

    /**
     * Rows past the end of the list, such as the placeholder, get id 0. For example, an id ending
     * in "0000001f" gives 31.
     */
    override fun getItemId(position: Int): Long {
        if (position < list.size) {
            // the last 8 hex digits of the id serve as the stable item id
            return Integer.parseInt(list.get(position).id.substring(list.get(position).id.length - 8, list.get(position).id.length), 16).toLong()
        } else {
            return 0
        }

    }
}

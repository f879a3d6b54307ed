/*
 * Shows the actions of one automation rule as a reorderable, swipe-to-delete RecyclerView list,
 * with an extra "add action" row after the last action. onBindViewHolder picks one of three row
 * layouts by position: the add row, a hidden row at index 16 or above, or an action row with
 * device icon, power and siren text and an optional colour dot. The isClickable and isDragging
 * flags change how every row looks and whether its taps open another activity, and their setters
 * rebind the whole list. Drag gestures start from a row's handle through OnStartDragListener, and
 * the touch helper then calls onItemMove and onItemDismiss to change the shared list in place.
 */
package hk.com.quavonex.netzhome.Adapter

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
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
import hk.com.quavonex.netzhome.Activity.SceneActionActivity
import hk.com.quavonex.netzhome.Model.DeviceManager
import hk.com.quavonex.netzhome.Model.NexusDevice
import hk.com.quavonex.netzhome.Model.RuleAction
import hk.com.quavonex.netzhome.R
import hk.com.quavonex.netzhome.utils.CircleTransform
import hk.com.quavonex.netzhome.utils.DeleteDialog
import hk.com.swipeLayout.SwipeLayout

import java.util.ArrayList
import java.util.Collections

/**
 * The list is edited in place by moves and deletes, so the caller's ArrayList sees the same
 * changes.
 */
class RuleActionAdapter (internal var mContext: Context, var ruleId : String?, internal var list: ArrayList<RuleAction>?, mDragStartListener: OnStartDragListener)
    : RecyclerView.Adapter<RuleActionAdapter.ViewHolder>(), SimpleItemTouchHelperCallback.ItemTouchHelperAdapter {

    /**
     * When false, taps on the add row and on action rows do nothing.
     */
    var isClickable: Boolean = false
    private val mDragStartListener = mDragStartListener
    /**
     * In drag mode each action row shows its drag handle instead of its arrow, and taps are
     * ignored so a drag does not also open an activity.
     */
    internal var isDragging: Boolean = false

    init {

        // Stable ids come from getItemId, which turns each action id into a Long so RecyclerView
        // can follow rows across moves and removals.
        setHasStableIds(true)
    }

    fun setIsClickable(_isClickable: Boolean) {
        isClickable = _isClickable
        notifyDataSetChanged()
    }

    fun setIsDragging(_isDragging: Boolean) {
        isDragging = _isDragging
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // One more than the action count, to leave room for the trailing add row; a null list
        // still yields that one row.
        return if (list == null) 1 else list!!.size + 1
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // The add row only appears while there are fewer than 16 actions. With 16 actions the
        // count is 17, and position 16 falls into the hidden branch below, so no add row is shown.
        if (holder.adapterPosition == list!!.size && holder.adapterPosition < 16) {
            holder.itemView.visibility = View.VISIBLE
            holder.icon!!.visibility = View.VISIBLE
            holder.icon!!.setImageResource(R.drawable.add_circle_stroke)
            holder.arrow?.visibility = View.GONE
            holder.drag_handle?.visibility = View.GONE
            holder.textView!!.visibility = View.VISIBLE
            holder.linearLayout!!.setOnClickListener {
                if (!isDragging && isClickable) {
                    val intent = Intent(mContext, ChooseDeviceActivity::class.java)
                    intent.putExtra("isCreateRuleAction", true)
                    intent.putExtra("rule_id", ruleId)
                    mContext.startActivity(intent)
                }
            }

            // The add row cannot be swiped, so it never exposes the delete button.
            holder.swipeLayout?.isSwipeEnabled = false
            holder.textView?.setText(R.string.rule_setting_add_action)
            holder.color?.visibility = View.GONE
        }else if (holder.adapterPosition >= 16) {
            holder.itemView.visibility = View.GONE
        }
        else {

            holder.itemView.visibility = View.VISIBLE
            holder.swipeLayout?.isSwipeEnabled = true
            holder.positionText?.text = (holder.adapterPosition + 1).toString()
            // Looks up the device by the action's user_device_id; a null device leaves the icon
            // unloaded and the text unset in the branches below.
            val device: NexusDevice? = DeviceManager.getSharedManager().getDeviceByUserDeviceId(list?.get(holder.adapterPosition)?.user_device_id)
            holder.icon?.visibility = View.VISIBLE
            try {
                if (device?.realPath != null) {
                    // A device with a realPath is loaded as a 150x150 bitmap, cropped to a circle,
                    // and placed into the icon through a callback target. Without one, the
                    // device's thumbnail resource is loaded straight into the icon.
                    Glide.with(mContext)
                            .load(device.realPath)
                            .asBitmap()
                            .override(150, 150)
                            .transform(CircleTransform(mContext))
                            .into(object : SimpleTarget<Bitmap>() {
                                override fun onResourceReady(resource: Bitmap, glideAnimation: GlideAnimation<in Bitmap>) {
                                    holder.icon?.setImageBitmap(resource)
                                }
                            })
                }
                else
                    Glide.with(mContext).load((DeviceManager.getSharedManager().getDeviceByUserDeviceId(list?.get(holder.adapterPosition)?.user_device_id))?.thumbnailResId).transform(CircleTransform(mContext)).into(holder.icon)
            }
            catch (e: Exception) {
                e.printStackTrace()
            }

            holder.arrow?.apply {
                visibility = if(isDragging) View.GONE else View.VISIBLE
            }
            holder.drag_handle?.apply {
                visibility = if(isDragging) View.VISIBLE else View.GONE
            }

            holder.textView?.apply {
                visibility = View.VISIBLE
                // Starts as "label: /". A powerString of "01" becomes on and "00" becomes off; any
                // other value keeps the slash.
                var power = String.format("%s: /", mContext.resources.getString(R.string.scene_action_power))
                if (list?.get(holder.adapterPosition)?.powerString != null) {
                    when (list?.get(holder.adapterPosition)?.powerString) {
                        "01" -> {
                            power = String.format("%s: %s", mContext.resources.getString(R.string.scene_action_power), mContext.resources.getString(R.string.scene_action_power_on))
                        }
                        "00" -> {
                            power = String.format("%s: %s", mContext.resources.getString(R.string.scene_action_power), mContext.resources.getString(R.string.scene_action_power_off))
                        }
                        else -> {/*do nothing*/
                        }
                    }
                }
                var sirenString = String.format("%s: /", mContext.resources.getString(R.string.rule_action_siren))
                if (list?.get(holder.adapterPosition)?.localAlertString != null) {
                    when (list?.get(holder.adapterPosition)?.localAlertString) {
                        "01" -> {
                            sirenString = String.format("%s: %s", mContext.resources.getString(R.string.rule_action_siren), mContext.resources.getString(R.string.scene_action_power_on))
                        }
                    }
                }
                // Checked after localAlertString, so either localAlertString "01" or
                // pushLocalAlertString "1" shows the siren as on.
                if (list?.get(holder.adapterPosition)?.pushLocalAlertString != null) {
                    when (list?.get(holder.adapterPosition)?.pushLocalAlertString) {
                        "1" -> {
                            sirenString = String.format("%s: %s", mContext.resources.getString(R.string.rule_action_siren), mContext.resources.getString(R.string.scene_action_power_on))
                        }
                    }
                }

                // Text is only assigned for socket and light devices, as a bold title followed by
                // the power and siren parts on a second line.
                when (device?.deviceType) {
                    NexusDevice.DeviceType.DeviceSocket -> {
                        holder.textView?.apply {
                            text = Html.fromHtml(String.format("<b>%s</b><br></br>%s     %s", device?.title, power, sirenString))
                        }
                    }
                    NexusDevice.DeviceType.DeviceLight -> {
                        holder.textView?.apply {
                            text = Html.fromHtml(String.format("<b>%s</b><br></br>%s     %s", device?.title, power, sirenString))
                        }
                    }
                    else -> {}
                }
            }

            //edit the action detail method
            holder.linearLayout?.apply {
                // Opens the action editor with the rule, device, action id and the action's
                // current actions, so the existing values can be changed.
                setOnClickListener {
                    if (!isDragging && this@RuleActionAdapter.isClickable) {
                        val intent = Intent(this@RuleActionAdapter.mContext, SceneActionActivity::class.java)
                        intent.putExtra("isModifyRuleAction", true)
                        intent.putExtra("rule_id", ruleId)
                        intent.putExtra("user_device_id", device?.user_device_id)
                        intent.putExtra("rule_action_id", list?.get(holder.adapterPosition)?.id)
                        intent.putExtra("actions", list?.get(holder.adapterPosition)?.actions)
                        intent.putExtra("device_name", device?.title ?: null)
                        this@RuleActionAdapter.mContext.startActivity(intent)
                    }
                }
            }

            holder.delete?.apply {
                // The dialog gets the action id and the rule id set before it is shown. Only after
                // the dialog's onDelete callback is the row removed from the local list, and then
                // the whole list is rebound.
                setOnClickListener { DeleteDialog(this@RuleActionAdapter.mContext, list?.get(holder.adapterPosition)?.id, DeleteDialog.DELETE_TYPE.RuleAction, object : DeleteDialog.DialogInterface {
                    override fun onDelete() {
                        list?.removeAt(holder.adapterPosition)
                        notifyDataSetChanged()
                    }
                }).apply {
                    this.setRuleId(this@RuleActionAdapter.ruleId)
                }.show()
                }
            }

            holder.color?.apply {
                if (list?.get(holder.adapterPosition)?.colorString != null) {
                    visibility = View.VISIBLE
                    // Shows a bordered circle tinted with the action's colour. The stored string
                    // is first turned into "#RRGGBB" by parseColorString.
                    setImageResource(R.drawable.circle_with_border)
                    setColorFilter(Color.parseColor(list?.get(holder.adapterPosition)?.colorString.parseColorString()), PorterDuff.Mode.DST_ATOP)
                    Log.v("parseColor", list?.get(holder.adapterPosition)?.colorString.toString())
                    Log.v("parseColor", list?.get(holder.adapterPosition)?.colorString.parseColorString())
                }
                else {
                    // The filter is cleared so that a recycled view does not keep the tint from an
                    // earlier colour action.
                    visibility = View.GONE
                    colorFilter = null
                }
            }

            holder.drag_handle?.setOnTouchListener{_, event ->
                Log.v("onStartDrag", "onTouch")
                // Only ACTION_DOWN starts a drag. Returning false leaves the touch event
                // unconsumed.
                if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN)
                {
                    Log.v("onStartDrag", "onStartDrag")
                    mDragStartListener.onStartDrag(holder)
                }
                false
            }
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {

        val context = viewGroup.context
        val inflater = LayoutInflater.from(context)
        // Every row, including the add row, uses the same layout; onBindViewHolder hides or shows
        // parts of it.
        val v = inflater.inflate(R.layout.rule_action_listitem, viewGroup, false)
        return ViewHolder(v)

    }

    class ViewHolder : RecyclerView.ViewHolder, ItemTouchHelperViewHolder {
        /**
         * Looks up each child view once per inflated row, so later binds reuse the references.
         */
        constructor(itemView: View) : super(itemView) {
            textView = itemView.findViewById(R.id.rule_action_listitem_text) as TextView
            positionText = itemView.findViewById(R.id.rule_action_listitem_position) as TextView
            arrow = itemView.findViewById(R.id.rule_action_arrow) as ImageView
            drag_handle = itemView.findViewById(R.id.drag_handle) as ImageView
            delete = itemView.findViewById(R.id.rule_action_listitem_delete) as ImageView
            icon = itemView.findViewById(R.id.rule_action_imageView) as ImageView
            color = itemView.findViewById(R.id.rule_action_color) as ImageView
            linearLayout = itemView.findViewById(R.id.rule_action_listitem_itemView) as LinearLayout
            swipeLayout = itemView.findViewById(R.id.rule_action_listitem_swipe_layout) as SwipeLayout
        }

        override fun onItemSelected() {

        }

        override fun onItemClear() {

        }

        internal var textView: TextView? = null
        internal var positionText: TextView? = null
        internal var arrow: ImageView? = null
        internal var drag_handle: ImageView? = null
        internal var delete: ImageView? = null
        internal var icon: ImageView? = null
        internal var color: ImageView? = null
        internal var linearLayout: LinearLayout? = null
        internal var swipeLayout: SwipeLayout? = null
    }

    override fun getItemId(position: Int): Long {
        // Parses the last 8 characters of the action id as hex. For example, an id ending in
        // "0000001a" gives 26. The add row, at position list.size, always gets 0.
        return if(position < list!!.size) {
            val id = list!![position].id
            java.lang.Long.parseLong(id.substring(id.length - 8, id.length), 16)
        }
        else 0L
    }

    override fun onItemDismiss(position: Int) {
        // Removes the action from the list and animates only that row away, without a full rebind.
        list!!.removeAt(position)
        notifyItemRemoved(position)
    }

    override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {

        // Moves that target the add row's position are refused, so the add row always stays last.
        if (toPosition < list!!.size) {
            // Adjacent swaps shift the dragged item one slot at a time. For example, moving from 0
            // to 2 swaps (0,1) and then (1,2), so the item ends at index 2 and the two items
            // before it each move up one place.
            if (fromPosition < toPosition) {
                for (i in fromPosition until toPosition) {
                    Collections.swap(list!!, i, i + 1)
                }
            } else {
                for (i in fromPosition downTo toPosition + 1) {
                    Collections.swap(list!!, i, i - 1)
                }
            }
            notifyItemMoved(fromPosition, toPosition)
            return true
        }
        return false
    }

    private fun setImageGrid(image: ImageView, nexusDeviceInfo: NexusDevice) {
        Glide.with(mContext)
                .load(nexusDeviceInfo.thumbnailResId)
                .transform(CircleTransform(mContext))
                .into(image)
    }

    /**
     * Returns "#FFFFFF" unless the string is exactly 22 characters long. In that case characters 2
     * to 13 are read as three 4-hex-digit channels, and the rest is ignored.
     */
    private fun String?.parseColorString() : String {
        var colorString  = ""
        var result = "#FFFFFF"
        if (this != null && this.length == 22) {

            colorString = this.substring(2, 22) //skip the first 2 characters
            //red, green and blue are 4 hex characters each
            val redHex = colorString.substring(0,4)
            val greenHex = colorString.substring(4,8)
            val blueHex = colorString.substring(8,12)

            // Each channel is scaled by value * 255 / 22222 with integer division. For example,
            // "2B67" is 11111, which gives 127, formatted as "7F".
            var redRGB = redHex.toInt(16) * 255 / 22222
            var greenRGB = greenHex.toInt(16) * 255 / 22222
            var blueRGB = blueHex.toInt(16) * 255 / 22222

            // If all three channels scale to 0, the result becomes white instead of black.
            if (redRGB == 0 && greenRGB == 0 && blueRGB == 0) {
                redRGB = 255
                greenRGB = 255
                blueRGB = 255
            }

            val red = String.format("%02X", redRGB)
            val green = String.format("%02X", greenRGB)
            val blue = String.format("%02X", blueRGB)

        result = "#$red$green$blue"

        return result
        }
        return result
    }

    interface OnStartDragListener {

        /**
         * Called with the holder whose drag handle was pressed, so the listener can start dragging
         * that row.
         */
        fun onStartDrag(viewHolder: RecyclerView.ViewHolder)
    }

    /**
     * Row callbacks for the moments when a row is picked up for dragging and when it is released.
     */
    interface ItemTouchHelperViewHolder {

        fun onItemClear()

        fun onItemSelected()
    }
}

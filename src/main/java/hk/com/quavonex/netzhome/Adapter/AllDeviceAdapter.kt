/*
 * Binds a list of devices to RecyclerView rows, showing each title, a round thumbnail and a status
 * text chosen from the device type, sensor type, lost flag and first plug state. Each row is
 * matched to a DeviceManager entry by user_device_id, which supplies the thumbnail and the id
 * passed to the detail screen. The adapter also receives drag and swipe callbacks from the touch
 * helper: onItemMove reorders the backing list by adjacent swaps and onItemDismiss removes an
 * entry, each followed by the matching notify call so the rows track the list. Both flag setters
 * rebind every row.
 */
package hk.com.quavonex.netzhome.Adapter

import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide

import hk.com.quavonex.netzhome.Activity.DeviceDetailActivity
import hk.com.quavonex.netzhome.Model.DeviceManager
import hk.com.quavonex.netzhome.Model.NexusDevice
import hk.com.quavonex.netzhome.Model.NexusWPDevice
import hk.com.quavonex.netzhome.R
import hk.com.quavonex.netzhome.utils.CircleTransform
import hk.com.swipeLayout.SwipeLayout

import java.util.Collections

class AllDeviceAdapter(val mContext: Context, var list: ArrayList<NexusDevice>, val onStartDragListener: OnStartDragListener) : RecyclerView.Adapter<AllDeviceAdapter.ViewHolder>(), SimpleItemTouchHelperCallback.ItemTouchHelperAdapter  {

    /**
     * Read only inside the delete click listener; change it through setIsDragging so visible rows
     * are rebound.
     */
    internal var isDragging: Boolean = false
    var isClickable: Boolean = false

    interface OnStartDragListener {

        /**
         * Called when a view is requesting a start of a drag.

         * @param viewHolder The holder of the view to drag.
         */
        fun onStartDrag(viewHolder: RecyclerView.ViewHolder)
    }

    /**
     * notifyDataSetChanged rebinds every row, so listeners created in onBindViewHolder run after
     * the flag has been updated.
     */
    fun setIsClickable(_isClickable: Boolean) {
        this.isClickable = _isClickable
        notifyDataSetChanged()
    }

    fun setIsDragging(_isDragging: Boolean) {
        this.isDragging = _isDragging
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Entries are read through holder.adapterPosition rather than position. The manager lookup
        // may return null, and the row click then passes a null id.
        val nexusDevice = DeviceManager.getSharedManager().getDeviceByUserDeviceId(list[holder.adapterPosition].user_device_id)
        holder.icon.visibility = View.VISIBLE
        // Swiping is turned off on every bind, so a recycled row cannot keep a swipe state from an
        // earlier bind.
        holder.swipeLayout.isSwipeEnabled = false

        holder.delete.setOnClickListener {
            if (!isDragging && isClickable) {
            }
        }
        holder.title.text = list[holder.adapterPosition].title
        val deviceType = list[holder.adapterPosition].deviceType
        if (deviceType != null) {
            when (deviceType) {
                NexusDevice.DeviceType.DeviceSensor -> {
                    val sensorType = list[holder.adapterPosition].sensorType
                    // Only door and panic knob sensors map DEVICE_STATUS_ON/OFF/Disable to open,
                    // close and not available. All other sensors show Online or Offline based on
                    // isLost. A null status leaves the text as it was.
                    if (sensorType != null && (sensorType == NexusDevice.SensorType.SensorDoor || sensorType == NexusDevice.SensorType.SensorPanicKnob)) {
                        val status = list[holder.adapterPosition].status
                        if (status != null) {
                            when (status) {
                                NexusDevice.DeviceStatus.DEVICE_STATUS_ON -> holder.status.setText(R.string.history_open)
                                NexusDevice.DeviceStatus.DEVICE_STATUS_OFF -> holder.status.setText(R.string.history_close)
                                NexusDevice.DeviceStatus.DEVICE_STATUS_Disable -> holder.status.setText(R.string.not_available)
                            }
                        }

                    } else {
                        holder.status.setText(if (list[holder.adapterPosition].isLost) "Offline" else "Online")
                    }
                }
                NexusDevice.DeviceType.DeviceSocket -> {
                    // Socket and light entries are cast to NexusWPDevice. Their status comes from
                    // the first plug, and isLost takes priority over plug state.
                    val socket = list[holder.adapterPosition] as NexusWPDevice
                    if (socket.isLost) {
                        holder.status.setText("Offline")
                    } else {
                        val socketPlug = socket.plugs?.get(0)
                        if (socketPlug != null) {
                            holder.status.setText(if (socketPlug.status == NexusDevice.DeviceStatus.DEVICE_STATUS_ON) R.string.bubble_on else R.string.bubble_off)
                        } else {
                            holder.status.setText(R.string.not_available)
                        }
                    }
                }
                NexusDevice.DeviceType.DeviceLight -> {
                    val light = list[holder.adapterPosition] as NexusWPDevice
                    if (light.isLost) {
                        holder.status.setText("Offline")
                    } else {
                        val lightPlug = light.plugs?.get(0)
                        if (lightPlug != null) {
                            holder.status.setText(if (lightPlug.status == NexusDevice.DeviceStatus.DEVICE_STATUS_ON) R.string.bubble_on else R.string.bubble_off)
                        } else {
                            holder.status.setText(R.string.not_available)
                        }
                    }
                }
                else -> {}
            }
        }

        // Opens DeviceDetailActivity with the manager's device id under the "DEVICEID" extra.
        holder.linearLayout.setOnClickListener {
            val intent = Intent(mContext, DeviceDetailActivity::class.java)
            intent.putExtra("DEVICEID", nexusDevice?.id)
            mContext.startActivity(intent)
        }

        // If the manager has no matching device, the !! throws. The catch prints the trace and
        // leaves the icon's current image in place.
        try {
            Glide.with(mContext)
                    .load(DeviceManager.getSharedManager().getDeviceByUserDeviceId(list[holder.adapterPosition].user_device_id)!!.thumbnailResId)
                    .transform(CircleTransform(mContext))
                    .into(holder.icon)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val context = viewGroup.context
        val li = LayoutInflater.from(context).inflate(R.layout.all_device_listitem, viewGroup, false)
        return ViewHolder(li)
    }

    /**
     * The entry is removed and the removal is notified, so every later row shifts up one position.
     */
    override fun onItemDismiss(position: Int) {
        list.removeAt(position)
        notifyItemRemoved(position)
    }

    /**
     * Moves one entry by repeated adjacent swaps. For example, from 1 to 3 it swaps (1,2) then
     * (2,3), and from 3 to 1 it swaps (3,2) then (2,1); in both cases the other entries keep their
     * order.
     */
    override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
        // The list is reordered only when toPosition lies inside it. notifyItemMoved is called and
        // true is returned in every case.
        if (toPosition < list.size) {
            if (fromPosition < toPosition) {
                for (i in fromPosition..toPosition - 1) {
                    Collections.swap(list, i, i + 1)
                }
            } else {
                if (fromPosition >= toPosition + 1) {
                    var i = fromPosition
                    while (i >= toPosition + 1) {
                        Collections.swap(list, i, i - 1)
                        i--
                    }
                }
            }
        }
        notifyItemMoved(fromPosition, toPosition)
        return true
    }

    override fun getItemId(position: Int): Long {
        // The item id is taken from the last 8 hex digits of the device id
        var result: Long = 0
        if (position < list.size) {
            val deviceId = list[position].id
            // For example, an id ending in "000000ff" gives 255. The id must have at least eight
            // characters and end in valid hex, or substring or parseLong throws. Positions past
            // the end of the list return 0.
            result = java.lang.Long.parseLong(deviceId.substring(deviceId.length - 8, deviceId.length), 16)
        }
        return result
    }

    /**
     * Looks up its six child views once in init, so binding only sets text, listeners and images
     * on them.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), ItemTouchHelperViewHolder {
        internal var title: TextView
        internal var status: TextView
        internal var delete: ImageView
        internal var icon: ImageView
        internal var linearLayout: LinearLayout
        internal var swipeLayout: SwipeLayout

        override fun onItemSelected() {

        }

        override fun onItemClear() {

        }

        init {
            title = itemView.findViewById(R.id.all_device_listitem_title) as TextView
            status = itemView.findViewById(R.id.all_device_listitem_status) as TextView
            delete = itemView.findViewById(R.id.all_device_listitem_delete) as ImageView
            icon = itemView.findViewById(R.id.all_device_listitem_icon) as ImageView
            linearLayout = itemView.findViewById(R.id.all_device_listitem_itemView) as LinearLayout
            // The swipe layout is kept so onBindViewHolder can turn swiping off on each bind.
            swipeLayout = itemView.findViewById(R.id.all_device_listitem_swipe_layout) as SwipeLayout

        }
    }

    // Notified by the touch helper when an item's drag or swipe state changes
    interface ItemTouchHelperViewHolder {
        fun onItemClear()

        fun onItemSelected()
    }
}

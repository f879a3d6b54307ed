/*
 * Lists the trigger conditions a rule can use for one sensor type, one row per condition, with a
 * tick on the selected row. getItemCount chooses the row count from sensorType, and
 * onBindViewHolder fills each row's text from the same sensorType and the row position. Tapping a
 * row first reports the view and position to onItemClickListener, then moves selectedIndex and
 * rebinds every row so the tick follows. setSelectedIndex moves the tick the same way from
 * outside, so both paths share selectedIndex as the only selection state.
 */
package hk.com.quavonex.netzhome.Adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import hk.com.quavonex.netzhome.Model.NexusDevice.SensorType
import hk.com.quavonex.netzhome.R

class RuleUnitOptionsAdapter(val mContext: Context, var sensorType: SensorType, var onItemClickListener: OnItemClickListener) : RecyclerView.Adapter<RuleUnitOptionsAdapter.ViewHolder>() {
    internal var isDragging: Boolean = false
    /**
     * Position of the ticked row; it starts at 0, so the first row is ticked until something
     * changes it. No range check is made, so an index at or past getItemCount ticks no row.
     */
    internal var selectedIndex: Int = 0
    /**
     * Holds the title, subtitle and tick views of one row inflated from
     * rule_unit_options_listitem; its ItemTouchHelperViewHolder hooks do nothing.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), ItemTouchHelperViewHolder {
        internal var textView1: TextView
        internal var textView2: TextView
        internal var tick: ImageView

        init {
            textView1 = itemView.findViewById<View>(R.id.simple_option_listitem_textView1) as TextView
            textView2 = itemView.findViewById<View>(R.id.simple_option_listitem_textView2) as TextView
            tick = itemView.findViewById<View>(R.id.rule_unit_options_tick) as ImageView
        }

        override fun onItemSelected() {
        }

        override fun onItemClear() {
        }
    }
    interface OnStartDragListener {
        fun onStartDrag(viewHolder: RecyclerView.ViewHolder)
    }

    interface OnItemClickListener  {
        fun onItemClick(view: View, position: Int)
    }

    /**
     * Door and temperature sensors each offer three conditions, which onBindViewHolder reads as
     * positions 0 to 2; every other type offers a single row at position 0.
     */
    override fun getItemCount(): Int {
        return when (sensorType) {
            SensorType.SensorDoor, SensorType.SensorTemperature-> {
                3
            }
            else -> 1
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // Each branch sets the title, and rows with no second line hide textView2.
        when (sensorType) {
            SensorType.SensorGSensor -> {
                holder.textView1.setText(R.string.rule_unit_if_vibration)
                holder.textView2.visibility = View.GONE
            }
            SensorType.SensorPanicButton -> {
                holder.textView1.setText(R.string.rule_unit_if_button_press)
                holder.textView2.visibility = View.GONE
            }
            SensorType.SensorDoor -> {
                // For example, a door row at position 1 shows the close title together with its
                // close subtitle.
                when (position) {
                    0 -> {
                        holder.textView1.setText(R.string.rule_unit_if_door_open)
                        holder.textView2.setText(R.string.rule_unit_if_door_open_sub)
                    }
                    1 -> {
                        holder.textView1.setText(R.string.rule_unit_if_door_close)
                        holder.textView2.setText(R.string.rule_unit_if_door_close_sub)
                    }
                    2 -> {
                        holder.textView1.setText(R.string.rule_unit_if_door_change)
                        holder.textView2.visibility = View.GONE
                    }
                }
            }
            SensorType.SensorPanicKnob -> {
                holder.textView1.setText(R.string.rule_unit_if_panic_knob)
                holder.textView2.visibility = View.GONE
            }
            SensorType.SensorTemperature -> {
                when (position) {
                    0 -> {
                        holder.textView1.setText(R.string.rule_unit_if_temp_over)
                    }
                    1 -> {
                        holder.textView1.setText(R.string.rule_unit_if_temp_below)
                    }
                    2 -> {
                        holder.textView1.setText(R.string.rule_unit_if_temp_out_limit)
                        holder.textView2.visibility = View.GONE
                    }
                }
            }
            SensorType.SensorPIR -> {
                holder.textView1.setText(R.string.rule_unit_if_pir)
                holder.textView2.visibility = View.GONE
            }
            SensorType.SensorWaterLeak -> {
                holder.textView1.setText(R.string.rule_unit_if_water_leak)
                holder.textView2.visibility = View.GONE
            }
            SensorType.SensorWaterLevel -> {
                holder.textView1.setText(R.string.rule_unit_if_water_level)
                holder.textView2.visibility = View.GONE
            }
            SensorType.SensorSoundLevel -> {
                holder.textView1.setText(R.string.rule_unit_if_sound_level)
                holder.textView2.visibility = View.GONE
            }
            else -> {
                holder.textView1.setText(R.string.rule_unit_if_default)
                holder.textView2.visibility = View.GONE
            }
        }

        // Rebinding happens for every visible row after a selection change, so this check both
        // shows the new tick and hides the old one.
        if (selectedIndex == position) {
            holder.tick.visibility = View.VISIBLE
        }
        else {
            holder.tick.visibility = View.GONE
        }

        // The listener runs before selectedIndex changes, so getSelectedIndex called inside the
        // callback still returns the previous row. For example, tapping row 2 while row 0 is
        // selected calls onItemClick(view, 2), then sets selectedIndex to 2, then redraws so the
        // tick moves from row 0 to row 2.
        holder.itemView.setOnClickListener {
            onItemClickListener.onItemClick(holder.itemView, position)
            selectedIndex = position
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val context = viewGroup.context
        // Passing false leaves attaching the row to the RecyclerView itself.
        val v = LayoutInflater.from(context).inflate(R.layout.rule_unit_options_listitem, viewGroup, false)
        return ViewHolder(v)
    }

    fun getSelectedIndex(): Int {
        return selectedIndex
    }

    /**
     * A full redraw is needed because both the old and the new ticked rows must be rebound.
     */
    fun setSelectedIndex(index: Int) {
        selectedIndex = index
        notifyDataSetChanged()
    }

    /**
     * Callbacks for a row's touch selection starting and ending; ViewHolder implements both as
     * empty methods.
     */
    interface ItemTouchHelperViewHolder {

        fun onItemSelected()


        fun onItemClear()
    }
}

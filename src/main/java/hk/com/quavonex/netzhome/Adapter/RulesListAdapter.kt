/*
 * Shows a list of rules as RecyclerView rows and switches between a normal mode and edit or delete
 * selection modes. Each row shows the rule name, an on/off switch, a timer icon, one image for the
 * rule's first unit device and up to five images for its action devices, with a "+N" count for any
 * more. Tapping the switch sends the new enabled state through RetrofitAPI and flips the local
 * rule only after the server call succeeds. Drag-and-drop and swipe callbacks change the backing
 * `rules` list in place. In selection modes, taps toggle each rule's `isSelected` flag, and
 * getSelectedItems reads those flags back.
 */
package hk.com.quavonex.netzhome.Adapter

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide

import hk.com.quavonex.netzhome.Activity.RuleDetailActivity
import hk.com.quavonex.netzhome.Api.RetrofitAPI
import hk.com.quavonex.netzhome.Model.DeviceManager
import hk.com.quavonex.netzhome.Model.Rule
import hk.com.quavonex.netzhome.R
import hk.com.quavonex.netzhome.utils.CircleTransform

class RulesListAdapter (private val mContext: Context, val rules:ArrayList<Rule>, private val onStartDragListener: RulesListAdapter.OnStartDragListener) : RecyclerView.Adapter<RulesListAdapter.ViewHolder>(),SimpleItemTouchHelperCallback.ItemTouchHelperAdapter {
    /**
     * At most one of these two flags is true after setEdit, setDelete or normalMode; when both are
     * false, rows show the switch and tapping a row opens its detail screen.
     */
    private var isEditing = false
    private var isDeleting = false

    init {
        // Stable ids make RecyclerView key rows by getItemId, so every rule in the list needs a
        // distinct derived id.
        setHasStableIds(true)
    }

    override fun onItemDismiss(position: Int) {
        // Removes the rule from the backing list and notifies only that position, so the remaining
        // rows animate up.
        rules.removeAt(position)
        notifyItemRemoved(position)
    }

    override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
        Log.v("toPosition", "" + toPosition.toString())
        // Removing first and then inserting moves one item: for [A,B,C] moving 0 to 2, removal
        // gives [B,C] and inserting at 2 gives [B,C,A].
        rules.add(toPosition, rules.removeAt(fromPosition))
        notifyItemMoved(fromPosition, toPosition)
        // Returning true tells the touch helper that the move was applied.
        return true
    }


    override fun getItemCount(): Int {
        return rules.size
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val context = viewGroup.context
        val inflater = LayoutInflater.from(context)
        val v = inflater.inflate(R.layout.rules_listitem, viewGroup, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        // In edit or delete mode a tap flips the rule's selection and redraws every row so the
        // tick images update; otherwise the tap opens RuleDetailActivity with the rule id under
        // the "rule_id" extra.
        viewHolder.itemView.setOnClickListener(View.OnClickListener { it ->
            if(isEditing || isDeleting)
            {
                rules[viewHolder.adapterPosition].isSelected = !rules[viewHolder.adapterPosition].isSelected
                notifyDataSetChanged()
            }
            else {
                val intent = Intent(mContext, RuleDetailActivity::class.java)
                intent.putExtra("rule_id", rules[viewHolder.adapterPosition].id)
                mContext.startActivity(intent)
            }
        })

        // Normal mode shows the switch and timer icon and hides the tick; selection modes do the
        // reverse and choose the tick image from the rule's isSelected flag.
        if(!isEditing && !isDeleting) {
            viewHolder.switch_image.visibility = View.VISIBLE
            viewHolder.timerEnabled.visibility = View.VISIBLE
            viewHolder.tick.visibility = View.GONE
        }
        else
        {
            viewHolder.switch_image.visibility = View.GONE
            viewHolder.tick.visibility = View.VISIBLE
            val isSelected = rules[viewHolder.adapterPosition].isSelected
            if (isSelected)
                viewHolder.tick.setImageResource(R.drawable.select_tick)
            else if(!isSelected)
                viewHolder.tick.setImageResource(R.drawable.select_blank)
            viewHolder.timerEnabled.visibility = View.GONE
        }

        // The timer icon is tinted with the accent colour only when the rule is both enabled and
        // has its timer enabled; otherwise the filter is cleared so a recycled row does not keep
        // an old tint.
        if(rules[viewHolder.adapterPosition].isEnabled && rules[viewHolder.adapterPosition].isTimerEnabled)
            viewHolder.timerEnabled.setColorFilter(mContext.resources.getColor(R.color.accent), PorterDuff.Mode.SRC_ATOP)
        else
            viewHolder.timerEnabled.colorFilter = null
        viewHolder.rule_title.text = rules[viewHolder.adapterPosition].name
        // The switch and arrow images both follow isEnabled, using the on or off drawable.
        viewHolder.switch_image.setImageResource(if (rules[viewHolder.adapterPosition].isEnabled) R.drawable.switch_on else R.drawable.switch_off)
        viewHolder.arrows.setImageResource(if (rules[viewHolder.adapterPosition].isEnabled) R.drawable.rules_arrow_on else R.drawable.rules_arrow_off)

        viewHolder.switch_image.setOnClickListener(View.OnClickListener {
            // The guard skips the server call when the row's position is past the end of the list.
            if (rules.size > viewHolder.adapterPosition) {
                // The rule object is taken before the asynchronous call, so the success callback
                // flips that same object even if the list is reordered in the meantime.
                val rule = rules[viewHolder.adapterPosition]
                RetrofitAPI.updateRule(
                        rules[viewHolder.adapterPosition].id,
                        null,
                        if (rules[viewHolder.adapterPosition].isEnabled) "0" else "1",
                        null,
                        object : RetrofitAPI.RetrofitCallback<String> {
                            override fun onSuccess(result: String) {
                                Log.v("switch", result)

                                // The new value is the inverse of the current one, which matches
                                // the "0" or "1" that was sent: an enabled rule sends "0" and
                                // becomes disabled here.
                                val enable = rule.isEnabled == false
                                rule.isEnabled = enable

                                // keep the cached rule list in sync with the toggled rule
                                RetrofitAPI.getRules().find { it.id == rule.id }?.isEnabled = enable

                                notifyDataSetChanged()
                            }
                            // On failure only the code is logged, and the local rule keeps its old
                            // state.
                            override fun onFail(code: String) {
                                Log.v("switch", code)
                            }
                        }
                )
            }

        })

        var ruleUnitList = rules[viewHolder.adapterPosition].allRuleUnitsUserDeviceID
        if(ruleUnitList != null)
        {
            if(ruleUnitList.isNotEmpty())
            {
                // Only the first unit device is shown; an empty list gives a plain grey circle.
                setImageView(viewHolder.left_image, ruleUnitList[0])
            }
            else
            {
                Glide.clear(viewHolder.left_image)
                viewHolder.left_image.setImageDrawable(ColorDrawable(mContext.resources.getColor(R.color.Grey)))
            }
        }
        var ruleActionList = rules[viewHolder.adapterPosition].allRuleActionsUserDeviceID
        if(ruleActionList != null) {
            // Slots 0 to 4 map to right_image1 to right_image5. With 2 actions, slots 1 and 2 get
            // device images and slots 3 to 5 are hidden; with none, the first slot turns grey and
            // the others are hidden.
            for (i in 0..4) {
                if (ruleActionList.size>i) {
                    Log.v("ruleActionList", ruleActionList.size.toString()+ " i : "+i.toString())
                    when (i) {
                        0 -> setImageView(viewHolder.right_image1, ruleActionList[0])
                        1 -> setImageView(viewHolder.right_image2, ruleActionList[1])
                        2 -> setImageView(viewHolder.right_image3, ruleActionList[2])
                        3 -> setImageView(viewHolder.right_image4, ruleActionList[3])
                        4 -> setImageView(viewHolder.right_image5, ruleActionList[4])
                    }
                }
                else
                {
                    when (i) {
                        0 -> {
                            Glide.clear(viewHolder.right_image1)
                            viewHolder.right_image1.setImageDrawable(ColorDrawable(mContext.resources.getColor(R.color.Grey)))
                        }
                        // These slots become INVISIBLE rather than GONE, so the row layout keeps
                        // its width; setImageView makes them visible again when the row is reused.
                        1 -> viewHolder.right_image2.visibility = View.INVISIBLE
                        2 -> viewHolder.right_image3.visibility = View.INVISIBLE
                        3 -> viewHolder.right_image4.visibility = View.INVISIBLE
                        4 -> viewHolder.right_image5.visibility = View.INVISIBLE
                    }
                }
            }
            // With more than five actions, the count shows the overflow, for example 7 actions
            // give "+2", and the first image is greyed under it.
            if(ruleActionList.size>5) {
                viewHolder.extra_count.text = "+"+((ruleActionList.size)-5).toString()
                viewHolder.extra_count.visibility = View.VISIBLE
                viewHolder.right_image1.setColorFilter(mContext.resources.getColor(R.color.Grey), PorterDuff.Mode.SRC_ATOP)
            }
            else
            {
                viewHolder.extra_count.visibility = View.INVISIBLE
                viewHolder.right_image1.colorFilter = null
            }
        }
        else
        {
            viewHolder.extra_count.visibility = View.INVISIBLE
            Glide.clear(viewHolder.right_image1)
            viewHolder.right_image1.setImageDrawable(ColorDrawable(mContext.resources.getColor(R.color.Grey)))
            viewHolder.right_image2.visibility = View.INVISIBLE
            viewHolder.right_image3.visibility = View.INVISIBLE
            viewHolder.right_image4.visibility = View.INVISIBLE
            viewHolder.right_image5.visibility = View.INVISIBLE
            viewHolder.extra_count.visibility = View.INVISIBLE
        }
    }

    override fun getItemId(position: Int): Long {
            // The id is made from the first ten characters of the rule id read as hexadecimal, so
            // ids must be at least ten hex characters long; for example "00000001ff" gives 511.
            var id = rules[position].id
            id = id.substring(0,10)
            return id.toLong(16)
    }

    /**
     * Fills one device image in three cases: a device with a realPath loads that file as a 150x150
     * circular bitmap, an unknown device gets a grey fill, and a known device without a realPath
     * loads its thumbnailResId as a circle.
     */
    fun setImageView(imageView: ImageView, user_device_id: String?)
    {
        try {
            imageView.visibility = View.VISIBLE
            // Clearing first cancels any Glide load still pending from the row's earlier binding,
            // so an older image cannot land on the reused view.
            Glide.clear(imageView)
            if(user_device_id != null
                    && DeviceManager.getSharedManager().getDeviceByUserDeviceId(user_device_id)?.realPath != null) {
                Glide.with(mContext).load(DeviceManager.getSharedManager().getDeviceByUserDeviceId(user_device_id).realPath).asBitmap().override(150,150).transform(CircleTransform(mContext)).into(imageView)
            } else if(DeviceManager.getSharedManager().getDeviceByUserDeviceId(user_device_id) == null) {
                imageView.setImageDrawable(ColorDrawable(mContext.resources.getColor(R.color.Grey)))
            } else {
                Glide.with(mContext).load(DeviceManager.getSharedManager().getDeviceByUserDeviceId(user_device_id)!!.thumbnailResId).transform(CircleTransform(mContext)).into(imageView)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Entering edit mode always leaves delete mode, and every row is redrawn to swap switches for
     * ticks.
     */
    fun setEdit(edit:Boolean) {
        isEditing = edit
        isDeleting = false
        notifyDataSetChanged()
    }

    /**
     * Entering delete mode always leaves edit mode, with the same full redraw as setEdit.
     */
    fun setDelete(delete:Boolean) {
        isDeleting = delete
        isEditing = false
        notifyDataSetChanged()
    }

    fun normalMode() {
        // The shared flags in DeviceManager are cleared only when leaving a selection mode, not
        // when the adapter is already in normal mode.
        if(isEditing || isDeleting)
            DeviceManager.getSharedManager().clearAllSharedFlag()
        isEditing = false
        isDeleting = false

        notifyDataSetChanged()
    }

    /**
     * Returns the ids of selected rules in their current list order, or an empty list if none are
     * selected.
     */
    fun getSelectedItems():ArrayList<String> {
        val result = ArrayList<String>()
        for (i in 0 until rules.size) {
            if(rules[i].isSelected)
                result.add(rules[i].id)
        }
        return result
    }

    fun refresh() {

    }


    /**
     * Implemented by ViewHolder so the drag callback can highlight a row when it is picked up and
     * reset it when it is released.
     */
    interface ItemTouchHelperViewHolder {
        fun onItemClear()

        fun onItemSelected()
    }

    interface OnStartDragListener {
        fun onStartDrag(viewHolder: RecyclerView.ViewHolder)
    }

    /**
     * View holder for a rule row; highlights its background while it is being dragged.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), ItemTouchHelperViewHolder {
        internal var rule_title: TextView = itemView.findViewById(R.id.rules_listitem_title) as TextView
        internal var switch_image: ImageView = itemView.findViewById(R.id.rules_listitem_switch) as ImageView
        internal var left_image: ImageView = itemView.findViewById(R.id.rules_listitem_left_image) as ImageView
        internal var right_image1: ImageView = itemView.findViewById(R.id.rules_listitem_right_image1) as ImageView
        internal var right_image2: ImageView = itemView.findViewById(R.id.rules_listitem_right_image2) as ImageView
        internal var right_image3: ImageView = itemView.findViewById(R.id.rules_listitem_right_image3) as ImageView
        internal var right_image4: ImageView = itemView.findViewById(R.id.rules_listitem_right_image4) as ImageView
        internal var right_image5: ImageView = itemView.findViewById(R.id.rules_listitem_right_image5) as ImageView
        internal var arrows: ImageView = itemView.findViewById(R.id.rules_listitem_arrows) as ImageView
        internal var bottom_view: RelativeLayout = itemView.findViewById(R.id.rules_listitem_bottom_view) as RelativeLayout
        internal var extra_count: TextView = itemView.findViewById(R.id.rules_listitem_extra_count) as TextView
        internal var tick: ImageView = itemView.findViewById(R.id.rules_listitem_tick) as ImageView
        internal var timerEnabled: ImageView = itemView.findViewById(R.id.rules_listitem_timer_enable) as ImageView


        override fun onItemSelected() {
            // The light grey background marks the row as being dragged.
            itemView.setBackgroundColor(Color.LTGRAY)
        }

        override fun onItemClear() {
            // Colour 0 is fully transparent, which removes the drag highlight.
            itemView.setBackgroundColor(0)
        }
    }
}

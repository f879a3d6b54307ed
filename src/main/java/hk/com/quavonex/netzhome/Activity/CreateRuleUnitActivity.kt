/*
 * Lets the user create or edit one rule unit, the condition on a single device that a rule reacts
 * to. onCreate reads the rule, unit and device ids and the current choice from the launching
 * intent. It then looks the device up in DeviceManager and closes at once if none is found.
 * initViews shows three number pickers for a temperature sensor, or a list from
 * RuleUnitOptionsAdapter for any other sensor type. Tapping next sends the chosen key and
 * thresholds through RetrofitAPI, as a new unit or as an update of rule_unit_id, and the screen
 * closes only when the call succeeds.
 */
package hk.com.quavonex.netzhome.Activity

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import android.widget.Toast

import com.akexorcist.localizationactivity.ui.LocalizationActivity

import hk.com.quavonex.netzhome.Adapter.RuleUnitOptionsAdapter
import hk.com.quavonex.netzhome.Api.RetrofitAPI
import hk.com.quavonex.netzhome.Model.DeviceManager
import hk.com.quavonex.netzhome.Model.NexusDevice
import hk.com.quavonex.netzhome.Model.RuleUnit
import hk.com.quavonex.netzhome.R

class CreateRuleUnitActivity : LocalizationActivity() {

    var ruleId: String? = ""
    var rule_unit_id: String? = ""
    var user_device_id: String? = ""
    /**
     * Key of the selected condition. It is seeded from the intent and overwritten by list taps.
     */
    var value: String? = ""
    var isModifyRuleUnit: Boolean? = false
    /**
     * Read only for temperature sensors; true preselects "over" in the first picker.
     */
    var isOver = true
    var tempStr: String? = "45"
    /**
     * Threshold in degrees shown by the value picker. It stays 45 unless the intent carries an
     * over or below limit.
     */
    var temp = 45

    var nexusDevice: NexusDevice? = null
    lateinit var mContext : Context

    lateinit var recyclerView : RecyclerView
    var rulesUnitOptionsAdapter : RuleUnitOptionsAdapter? = null

    lateinit var temp_picker_ll : LinearLayout
    lateinit var tempOverbelowPicker : NumberPicker
    lateinit var tempValuePicker : NumberPicker
    lateinit var tempUnitPicker : NumberPicker

    lateinit var next : TextView
    lateinit var back: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_rule_unit)
        mContext = this
        ruleId = intent?.getStringExtra("rule_id")
        rule_unit_id = intent?.getStringExtra("rule_unit_id")
        user_device_id = intent?.getStringExtra("user_device_id")
        // Decides between updateRuleUnit and createRuleUnit when next is tapped; a missing extra
        // gives false.
        isModifyRuleUnit = intent?.getBooleanExtra("isModifyRuleUnit", false)
        value = intent?.getStringExtra("value")
        // Only the two limit keys carry a stored threshold, so any other value leaves isOver and
        // temp at their defaults.
        when (value) {
            RuleUnit.OVER_LIMIT -> {
                isOver = true
                // Reads the threshold from the extra that matches the direction, so an over-limit
                // unit never reads temperatureBelow.
                tempStr = intent?.getStringExtra("temperatureAbove")
                temp = tempStr!!.toInt()
            }
            RuleUnit.BELOW_LIMIT -> {
                isOver = false
                tempStr = intent?.getStringExtra("temperatureBelow")
                temp = tempStr!!.toInt()
            }
        }

        if (user_device_id != null) {
            nexusDevice = DeviceManager.getSharedManager()?.getDeviceByUserDeviceId(user_device_id)
        }

        // Without a device there is no sensor type to build the views from, so the screen finishes
        // before initViews runs.
        if (nexusDevice == null) {
            DeviceManager.getSharedManager().updateDeviceList()
            finish()
        } else {
            initViews()
        }
    }

    fun initViews() {
        temp_picker_ll = findViewById(R.id.temp_picker_ll) as LinearLayout
        tempOverbelowPicker = findViewById(R.id.temp_picker_over_below) as NumberPicker
        tempValuePicker = findViewById(R.id.temp_picker_value) as NumberPicker
        tempUnitPicker = findViewById(R.id.temp_picker_unit) as NumberPicker
        recyclerView = findViewById(R.id.activity_create_rule_unit_recyclerView) as RecyclerView
        next = findViewById(R.id.header_next) as TextView
        back = findViewById(R.id.webview_back) as ImageView

        next.visibility = View.VISIBLE
        next.setOnClickListener {
            if (isModifyRuleUnit == true) {
                updateRuleUnit()
            } else {
                createRuleUnit()
            }
        }
        back.setOnClickListener { finish() }

        // Temperature sensors hide the list and return early, so the adapter below is only set up
        // for other sensor types.
        when (nexusDevice!!.sensorType) {
            NexusDevice.SensorType.SensorTemperature -> {
                recyclerView.visibility = View.GONE

                // Temp Over/below Picker
                val overOrBelow = arrayOf(resources.getString(R.string.rule_unit_over), resources.getString(R.string.rule_unit_below))
                // Index 0 means over and index 1 means below; saving reads this index, not the
                // displayed text.
                tempOverbelowPicker.minValue = 0
                tempOverbelowPicker.maxValue = 1
                tempOverbelowPicker.displayedValues = overOrBelow
                // Blocks focus on the picker's text field, so no keyboard opens and values can
                // only be scrolled.
                tempOverbelowPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS)
                tempOverbelowPicker.setOnValueChangedListener(NumberPicker.OnValueChangeListener { picker, oldVal, newVal -> Log.v("Value: ", overOrBelow[newVal]) })

                if (isOver) {
                    tempOverbelowPicker.value = 0
                } else if (!isOver) {
                    tempOverbelowPicker.value = 1
                }

                // Temp Value Picker
                val array = ArrayList<Int>()
                // Collects the 81 whole degrees from -20 to 60 inclusive.
                for (a in -20..60){
                    array.add(a)
                }
                // Turns the list into display labels by stripping the brackets from its toString
                // form and splitting on commas, giving one string per degree in the same order.
                val values = array.toString().replace("[", "").replace("]", "").split(",").toTypedArray()

                tempValuePicker.minValue = 0
                tempValuePicker.maxValue = values.size - 1
                tempValuePicker.displayedValues = values
                tempValuePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS)
                tempValuePicker.setOnValueChangedListener(NumberPicker.OnValueChangeListener { picker, oldVal, newVal -> Log.v("Value: ", values[newVal]) })

                // Picker index 0 shows -20
                tempValuePicker.value = temp + 20

                // Temp Unit Picker
                val unit = arrayOf(resources.getString(R.string.Celsius))
                // Has a single entry, so the unit picker only displays Celsius and is never read
                // when saving.
                tempUnitPicker.minValue = 0
                tempUnitPicker.maxValue = unit.size - 1
                tempUnitPicker.displayedValues = unit
                tempUnitPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS)
                tempUnitPicker.setOnValueChangedListener(NumberPicker.OnValueChangeListener { picker, oldVal, newVal -> Log.v("Value: ", unit[newVal]) })

                tempOverbelowPicker.setDividerDrawable(ColorDrawable(resources.getColor(R.color.accent)))
                tempValuePicker.setDividerDrawable(ColorDrawable(resources.getColor(R.color.accent)))
                tempUnitPicker.setDividerDrawable(ColorDrawable(resources.getColor(R.color.accent)))
                return
            }
            else -> {
                // Other sensors pick from the list below instead of the pickers.
                temp_picker_ll.visibility = View.GONE
            }
        }

        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rulesUnitOptionsAdapter = RuleUnitOptionsAdapter(this, nexusDevice!!.sensorType, object : RuleUnitOptionsAdapter.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                Log.v("item", getValueFromIndex(position, nexusDevice!!.sensorType))
                // Keeps the tapped key in value, while saving reads the adapter's selectedIndex.
                value = getValueFromIndex(position, nexusDevice!!.sensorType)
            }
        })
        recyclerView.adapter = rulesUnitOptionsAdapter
        // Restores the existing choice: for a door sensor, CHANGED gives index 2, and an unknown
        // or null value falls back to index 0.
        rulesUnitOptionsAdapter?.selectedIndex = getIndexFromValue(value, nexusDevice?.sensorType)

        // When creating a unit and the list holds exactly one option, there is nothing to choose,
        // so the unit is saved at once without waiting for next.
        if (isModifyRuleUnit == false && rulesUnitOptionsAdapter != null && rulesUnitOptionsAdapter?.itemCount == 1) {
            createRuleUnit()
        }
    }

    private fun createRuleUnit() {
        // Defaults used when no branch overrides them; the threshold for the direction not chosen
        // is sent as the text "NULL".
        var unit_key = RuleUnit.CHANGED
        var trigger_above = "NULL"
        var trigger_below = "NULL"
        when (nexusDevice!!.sensorType) {
            NexusDevice.SensorType.SensorTemperature -> {
                if (tempOverbelowPicker.value == 0) {
                    unit_key = RuleUnit.OVER_LIMIT
                    // Converts the picker index back to degrees. For example, index 65 gives 65 -
                    // 20 = 45.
                    trigger_above = (tempValuePicker.value - 20).toString()
                } else if (tempOverbelowPicker.value == 1) {
                    unit_key = RuleUnit.BELOW_LIMIT
                    trigger_below = (tempValuePicker.value - 20).toString()
                }
            }
            else -> {
                // Non-temperature sensors send the key for the highlighted list row and no
                // thresholds.
                unit_key = getValueFromIndex(rulesUnitOptionsAdapter!!.selectedIndex, nexusDevice!!.sensorType)
            }
        }
        // On failure the screen stays open, so the user can change the choice and tap next again.
        RetrofitAPI.createRuleUnit(ruleId, user_device_id, unit_key, trigger_above, trigger_below, object : RetrofitAPI.RetrofitCallback<String>{
            override fun onSuccess(result: String?) {
                finish()
            }
            override fun onFail(code: String?) {
                when (code) {
                    "422" -> {
                        Toast.makeText(this@CreateRuleUnitActivity,
                                R.string.rule_unit_create_over_limit,
                                Toast.LENGTH_LONG).show()
                    }
                    else -> Toast.makeText(this@CreateRuleUnitActivity,
                            R.string.rule_unit_create_fail,
                            Toast.LENGTH_LONG).show()
                }
            }
        })
    }

    /**
     * Builds the same key and thresholds as createRuleUnit, but sends them with rule_unit_id so
     * the existing unit is changed. Every failure code shows the same message.
     */
    private fun updateRuleUnit() {
        var unit_key = RuleUnit.CHANGED
        var trigger_above = "NULL"
        var trigger_below = "NULL"
        when (nexusDevice!!.sensorType) {
            NexusDevice.SensorType.SensorTemperature -> {
                if (tempOverbelowPicker.value == 0) {
                    unit_key = RuleUnit.OVER_LIMIT
                    trigger_above = (tempValuePicker.value - 20).toString()
                } else if (tempOverbelowPicker.value == 1) {
                    unit_key = RuleUnit.BELOW_LIMIT
                    trigger_below = (tempValuePicker.value - 20).toString()
                }
            }
            else -> {
                unit_key = getValueFromIndex(rulesUnitOptionsAdapter!!.selectedIndex, nexusDevice!!.sensorType)

            }
        }
        RetrofitAPI.updateRuleUnit(rule_unit_id, ruleId, user_device_id, unit_key, trigger_above, trigger_below, object : RetrofitAPI.RetrofitCallback<String>{
            override fun onSuccess(result: String?) {
                finish()
            }
            override fun onFail(code: String?) {
                Toast.makeText(this@CreateRuleUnitActivity, R.string.rule_unit_update_fail, Toast.LENGTH_LONG).show()
            }
        })
    }

    /**
     * Maps a list position to a unit key for each sensor type. For indices 0 to 2 it is the
     * inverse of getIndexFromValue, and out-of-range indices or other sensor types fall back to
     * CHANGED.
     */
    private fun getValueFromIndex(index : Int, sensorType: NexusDevice.SensorType) : String {
        return when (sensorType) {
            NexusDevice.SensorType.SensorDoor -> when (index) {
                0 -> RuleUnit.CHANGED_FROM_CLOSE_TO_OPEN
                1 -> RuleUnit.CHANGED_FROM_OPEN_TO_CLOSE
                2 -> RuleUnit.CHANGED
                else -> RuleUnit.CHANGED
            }

            NexusDevice.SensorType.SensorTemperature -> when (index) {
                0 -> RuleUnit.OVER_LIMIT
                1 -> RuleUnit.BELOW_LIMIT
                2 -> RuleUnit.OUT_LIMIT
                else -> RuleUnit.CHANGED
            }
            else -> RuleUnit.CHANGED
        }
    }

    /**
     * Reverses getValueFromIndex. An unmatched value, a null sensor type or another sensor type
     * gives 0, so the first option is preselected.
     */
    private fun getIndexFromValue(value : String?, sensorType: NexusDevice.SensorType?) : Int {
        return when (sensorType) {
            NexusDevice.SensorType.SensorDoor -> when (value) {
                RuleUnit.CHANGED_FROM_CLOSE_TO_OPEN -> 0
                RuleUnit.CHANGED_FROM_OPEN_TO_CLOSE -> 1
                RuleUnit.CHANGED -> 2
                else -> 0
            }
            NexusDevice.SensorType.SensorTemperature -> when (value) {
                RuleUnit.OVER_LIMIT -> 0
                RuleUnit.BELOW_LIMIT -> 1
                RuleUnit.OUT_LIMIT -> 2
                else -> 0
            }
            else -> 0
        }
    }
}

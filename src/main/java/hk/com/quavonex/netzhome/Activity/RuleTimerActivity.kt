/*
 * Shows a time-range editor with start and end pickers and a weekday toggle row, edits a
 * NexusWPDevice.Timer, and on confirm sends it to up to three targets chosen by intent extras: a
 * rule update through RetrofitAPI, a plug or sensor schedule on a device from DeviceManager, or a
 * camera alarm window through ITHKDeviceManager. onCreate reads the extras, binds views, empties
 * both pickers, builds the timer from the timerString extra, then copies its days and times into
 * the views. Until confirmClick folds them back into the timer, chosen weekdays live in timeFlag
 * and each picker's on/off state lives in a boolean. Each picker either holds a full time list or
 * a single "/" placeholder, switched by its clear button.
 */
package hk.com.quavonex.netzhome.Activity

import android.content.Intent
import android.os.Bundle
import android.text.format.DateFormat
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import android.widget.Toast

import com.akexorcist.localizationactivity.ui.LocalizationActivity
import com.solrinor.camera.control.ITHKDeviceManager

import hk.com.quavonex.netzhome.Api.RetrofitAPI
import hk.com.quavonex.netzhome.Model.DeviceManager
import hk.com.quavonex.netzhome.Model.NexusDevice
import hk.com.quavonex.netzhome.Model.NexusWPDevice
import hk.com.quavonex.netzhome.R

import java.util.Arrays

/**
 * The mode flags are not exclusive in code: confirmClick tests isCamera, isRuleTimer and
 * isDeviceTimer separately, so every flag set in the intent gets its branch run.
 */
class RuleTimerActivity : LocalizationActivity() {

    /**
     * True while the start pickers hold real hour and minute lists rather than the "/"
     * placeholder; setTimerValue writes a start time only when this is true, and checkNextDay
     * needs both flags true.
     */
    var isEnableStartPicker = false
    var isEnableEndPicker = false

    var isRuleTimer = false
    var isDeviceTimer = false
    var isCamera = false
    /**
     * Created on the first camera confirm and reused on later taps.
     */
    var ithkDeviceManager: ITHKDeviceManager? = null
    var id: String? = null
    var timerId: String? = null
    var timerString: String? = null

    lateinit var titleText:TextView
    lateinit var descriptionText:TextView
    lateinit var pickerStartText:TextView
    lateinit var pickerEndText:TextView
    lateinit var nextDayText:TextView
    lateinit var startHourPicker:NumberPicker
    lateinit var startMinutePicker:NumberPicker
    lateinit var startAMPMPicker:NumberPicker
    lateinit var endHourPicker:NumberPicker
    lateinit var endMinutePicker:NumberPicker
    lateinit var endAMPMPicker:NumberPicker
    lateinit var dayFlagMon:ImageView
    lateinit var dayFlagTue:ImageView
    lateinit var dayFlagWed:ImageView
    lateinit var dayFlagThur:ImageView
    lateinit var dayFlagFri:ImageView
    lateinit var dayFlagSat:ImageView
    lateinit var dayFlagSun:ImageView
    lateinit var dayFlag_linear_layout:LinearLayout
    lateinit var textMon:TextView
    lateinit var textTue:TextView
    lateinit var textWed:TextView
    lateinit var textThur:TextView
    lateinit var textFri:TextView
    lateinit var textSat:TextView
    lateinit var textSun:TextView
    lateinit var confirm:Button
    lateinit var cancel:TextView

    /**
     * Index 0 is Sunday through index 6 Saturday, matching the bit positions of timer.dayFlag;
     * filled by parseTimerDayFlag, flipped by toggleFlag, written back by setDayFlagToTimer.
     */
    var timeFlag = BooleanArray(7)
    /**
     * Assigned only in onCreate after both pickers are cleared, so the clear methods must not
     * touch it.
     */
    lateinit var timer: NexusWPDevice.Timer
    lateinit var startClear:ImageView
    lateinit var endClear:ImageView

    /**
     * The order matters: getData must run before initView, which reads isCamera; initView must
     * bind the lateinit views before initTextView and the clear calls use them; the timer must
     * exist before parseTimerDayFlag reads it.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_rule_timer)
        getData()
        initView()
        initTextView()
        clearStartPicker()
        clearEndPicker()

        // A null, empty or blank timerString gives a default Timer; anything else is handed to the
        // string constructor for parsing.
        timer = if (timerString.isNullOrBlank()){
            NexusWPDevice.Timer()
        }else{
            NexusWPDevice.Timer(timerString!!)
        }
        //camera only
        if(isCamera) {
            // Camera windows are whole hours only: the extras give hours, minutes are forced to 0,
            // and the camera minute picker offers only "00".
            val start_time = intent.getIntExtra("start_time",0)
            Log.v("start_time", start_time.toString())
            timer.start.hour = start_time
            timer.start.minutes = 0
            val end_time = intent.getIntExtra("end_time",0)
            Log.v("end_time", end_time.toString())
            timer.end.hour = end_time
            timer.end.minutes = 0
        }
        // The id always comes from the timerId extra, replacing any id the parsed string carried.
        timer.id = timerId
        parseTimerDayFlag()
        // Runs after the picker values are loaded so the next-day label reflects the stored times;
        // setting values in code does not trigger the pickers' change listeners.
        checkNextDay()

    }

    /**
     * Missing boolean extras default to false and missing string extras leave the fields null.
     */
    fun getData() {
        isRuleTimer = intent.getBooleanExtra("isRuleTimer", false)
        isDeviceTimer = intent.getBooleanExtra("isDeviceTimer", false)
        isCamera = intent.getBooleanExtra("isCamera", false)
        id = intent.getStringExtra("id")
        timerId = intent.getStringExtra("timerId")
        timerString = intent.getStringExtra("timerString")
    }

    /**
     * Chooses title, description and picker labels by mode; device mode looks the device up by id
     * and words them per device type.
     */
    fun initTextView() {
        if (isDeviceTimer) {
            // The device must be registered in DeviceManager under id, since its type is read
            // straight away.
            val mDevice = DeviceManager.getSharedManager().getDeviceByID(id)
            when(mDevice.deviceType){
                NexusDevice.DeviceType.DeviceSocket -> {
                    titleText.text = resources.getString(R.string.Timer)
                    descriptionText.text = resources.getString(R.string.timer_description_timer)
                    pickerStartText.text = resources.getString(R.string.timer_turn_on)
                    pickerEndText.text = resources.getString(R.string.timer_turn_off)
                }

                NexusDevice.DeviceType.DeviceLight -> {
                    titleText.text = resources.getString(R.string.Timer)
                    descriptionText.text = resources.getString(R.string.timer_description_timer)
                    pickerStartText.text = resources.getString(R.string.timer_turn_on)
                    pickerEndText.text = resources.getString(R.string.timer_turn_off)
                }

                NexusDevice.DeviceType.DeviceSensor -> {
                    titleText.text = resources.getString(R.string.timer_title_sensor)
                    descriptionText.text = resources.getString(R.string.timer_description_off_time)
                    pickerStartText.text = resources.getString(R.string.timer_start_mute)
                    pickerEndText.text = resources.getString(R.string.timer_stop_mute)
                }

                else -> {
                    // Other device types get only a title; description and picker labels keep
                    // whatever the layout provides.
                    titleText.text = resources.getString(R.string.off_time)
                }
            }
        }else if (isRuleTimer) {
            titleText.text = resources.getString(R.string.rule_setting_activate_time)
            descriptionText.text = resources.getString(R.string.timer_description_rule)
            pickerStartText.text = resources.getString(R.string.From)
            pickerEndText.text = resources.getString(R.string.To)
        } else {
            // The plain-timer path sets a description only for cameras, and both paths use From/To
            // labels.
            if(isCamera) {
                titleText.text = resources.getString(R.string.Timer)
                descriptionText.text = resources.getString(R.string.timer_description_timer)
            } else {
                titleText.text = resources.getString(R.string.Timer)
            }
            pickerStartText.text = resources.getString(R.string.From)
            pickerEndText.text = resources.getString(R.string.To)

        }
    }

    /**
     * Binds every view and wires the click handlers; dayFlagOnClick is a property initialised when
     * the activity is built, so it already exists here.
     */
    fun initView() {
        titleText = findViewById(R.id.timer_title)
        descriptionText = findViewById(R.id.timer_description)
        pickerStartText = findViewById(R.id.timer_start_text)
        pickerEndText = findViewById(R.id.timer_to_text)
        nextDayText = findViewById(R.id.timer_nextday_text)
        startHourPicker = findViewById(R.id.timer_picker_start_hour)
        startMinutePicker = findViewById(R.id.timer_picker_start_minute)
        startAMPMPicker = findViewById(R.id.timer_picker_start_am_pm)
        endHourPicker = findViewById(R.id.timer_picker_to_hour)
        endMinutePicker = findViewById(R.id.timer_picker_to_minute)
        endAMPMPicker = findViewById(R.id.timer_picker_to_am_pm)

        dayFlagMon = findViewById(R.id.timer_mon_btn)
        dayFlagTue = findViewById(R.id.timer_tue_btn)
        dayFlagWed = findViewById(R.id.timer_wed_btn)
        dayFlagThur = findViewById(R.id.timer_thur_btn)
        dayFlagFri = findViewById(R.id.timer_fri_btn)
        dayFlagSat = findViewById(R.id.timer_sat_btn)
        dayFlagSun = findViewById(R.id.timer_sun_btn)
        // All seven day buttons share one listener, which tells them apart by view id.
        dayFlagMon.setOnClickListener(dayFlagOnClick)
        dayFlagTue.setOnClickListener(dayFlagOnClick)
        dayFlagWed.setOnClickListener(dayFlagOnClick)
        dayFlagThur.setOnClickListener(dayFlagOnClick)
        dayFlagFri.setOnClickListener(dayFlagOnClick)
        dayFlagSat.setOnClickListener(dayFlagOnClick)
        dayFlagSun.setOnClickListener(dayFlagOnClick)

        textMon = findViewById(R.id.timer_mon_text)
        textTue = findViewById(R.id.timer_tue_text)
        textWed = findViewById(R.id.timer_wed_text)
        textThur = findViewById(R.id.timer_thur_text)
        textFri = findViewById(R.id.timer_fri_text)
        textSat = findViewById(R.id.timer_sat_text)
        textSun = findViewById(R.id.timer_sun_text)

        confirm = findViewById(R.id.timer_confirm_btn)
        cancel = findViewById(R.id.timer_cancel_btn)
        confirm.setOnClickListener { confirmClick() }
        cancel.setOnClickListener { finish() }

        dayFlag_linear_layout = findViewById(R.id.dayFlag_linear_layout)
        // Cameras have no weekday choice, so the whole day row is hidden.
        if (isCamera) {
            dayFlag_linear_layout.visibility = View.GONE
        } else {
            dayFlag_linear_layout.visibility = View.VISIBLE
        }




        startClear = findViewById(R.id.timer_start_clear)
        // The button toggles its picker: a filled picker is emptied to "/" and an empty one is
        // filled with time lists reset to index 0.
        startClear.setOnClickListener {
            if (isEnableStartPicker) {
                clearStartPicker()
            } else {
                setStartPicker()
            }
        }
        endClear = findViewById(R.id.timer_to_clear)
        endClear.setOnClickListener {
            if (isEnableEndPicker) {
                clearEndPicker()
            } else {
                setEndPicker()
            }
        }

        // The AM/PM pickers are still filled and cleared in 24-hour mode, only hidden;
        // setTimerValue and checkNextDay ignore them there.
        if (getIs24Format()) {
            startAMPMPicker.visibility=View.GONE
            endAMPMPicker.visibility=View.GONE
        } else {
            startAMPMPicker.visibility=View.VISIBLE
            endAMPMPicker.visibility=View.VISIBLE
        }

    }

    //update timer properties to view
    private fun parseTimerDayFlag() {
        // Bit i of dayFlag maps to weekday i with Sunday as 0, so the calls run Sunday to
        // Saturday.
        checkRuleTimerFlag(0, dayFlagSun, textSun)
        checkRuleTimerFlag(1, dayFlagMon, textMon)
        checkRuleTimerFlag(2, dayFlagTue, textTue)
        checkRuleTimerFlag(3, dayFlagWed, textWed)
        checkRuleTimerFlag(4, dayFlagThur, textThur)
        checkRuleTimerFlag(5, dayFlagFri, textFri)
        checkRuleTimerFlag(6, dayFlagSat, textSat)
        // A time shows in the picker only when both hour and minutes differ from -1; otherwise
        // that side is left as "/".
        if (timer!!.start.hour != -1) {
            if (timer!!.start.minutes != -1) {
                // The picker must be filled first so its range covers the value about to be set.
                setStartPicker()
                Log.v("hour", timer!!.id + " : " + timer.start.hour.toString())
                if (getIs24Format()) {
                    startHourPicker.value = timer!!.start.hour
                } else {
                    // In 12-hour mode the hour list begins with "12", so the index is hour mod 12:
                    // hour 15 gives index 3 ("03") with PM, and hour 0 gives index 0 ("12") with
                    // AM.
                    startHourPicker.value = timer!!.start.hour % 12

                }
                startMinutePicker.value = timer!!.start.minutes

                // Index 0 of the AM/PM picker is AM and index 1 is PM, as built in setStartPicker.
                if (timer!!.start.hour >= 12) {
                    startAMPMPicker.value = 1
                } else {
                    startAMPMPicker.value = 0
                }
            } else {
                clearStartPicker()
            }
        } else {
            clearStartPicker()
        }

        if (timer!!.end.hour != -1) {
            if (timer!!.end.minutes != -1) {
                setEndPicker()
                Log.v("hour", timer!!.id + " : " + timer.end.hour.toString())
                if (getIs24Format()) {
                    endHourPicker.value = timer!!.end.hour
                } else {
                    endHourPicker.value = timer!!.end.hour % 12
                }
                endMinutePicker.value = timer!!.end.minutes

                if (timer!!.end.hour >= 12) {
                    endAMPMPicker.value = 1
                } else {
                    endAMPMPicker.value = 0
                }
            } else {
                clearEndPicker()
            }
        } else {
            clearEndPicker()
        }


    }

    /**
     * Each day id maps to its timeFlag index, Monday 1 through Saturday 6 and Sunday 0, the same
     * mapping parseTimerDayFlag uses.
     */
    var dayFlagOnClick = View.OnClickListener { v ->
        when (v.id) {
            R.id.timer_mon_btn -> toggleFlag(1, findViewById(R.id.timer_mon_btn), findViewById(R.id.timer_mon_text))
            R.id.timer_tue_btn -> toggleFlag(2, findViewById(R.id.timer_tue_btn), findViewById(R.id.timer_tue_text))
            R.id.timer_wed_btn -> toggleFlag(3, findViewById(R.id.timer_wed_btn), findViewById(R.id.timer_wed_text))
            R.id.timer_thur_btn -> toggleFlag(4, findViewById(R.id.timer_thur_btn), findViewById(R.id.timer_thur_text))
            R.id.timer_fri_btn -> toggleFlag(5, findViewById(R.id.timer_fri_btn), findViewById(R.id.timer_fri_text))
            R.id.timer_sat_btn -> toggleFlag(6, findViewById(R.id.timer_sat_btn), findViewById(R.id.timer_sat_text))
            R.id.timer_sun_btn -> toggleFlag(0, findViewById(R.id.timer_sun_btn), findViewById(R.id.timer_sun_text))

            else -> {
            }
        }
    }

    /**
     * Changes only timeFlag and the look of the day button; timer.dayFlag is rebuilt from timeFlag
     * at confirm time.
     */
    fun toggleFlag(i: Int, imageView: ImageView, textView: TextView) {
        timeFlag[i] = !timeFlag[i]
        if (timeFlag[i]) {
            imageView.setImageResource(R.drawable.lineargradient_circle)
            textView.setTextColor(resources.getColor(R.color.white))

        } else {
            imageView.setImageResource(R.drawable.white_circle)
            textView.setTextColor(resources.getColor(R.color.darkerGrey))

        }
    }

    private fun checkRuleTimerFlag(dayIndex: Int, imageView: ImageView, textView: TextView) {
        // Infix shr and and bind tighter than ==, so this tests bit dayIndex: a flag of 138 (bits
        // 7, 3, 1) marks Monday and Wednesday.
        if (timer!!.dayFlag.toInt() shr dayIndex and 1 == 1) {
            imageView.setImageResource(R.drawable.lineargradient_circle)
            textView.setTextColor(resources.getColor(R.color.white))
            timeFlag[dayIndex] = true
        } else {
            imageView.setImageResource(R.drawable.white_circle)
            textView.setTextColor(resources.getColor(R.color.darkerGrey))
            timeFlag[dayIndex] = false
        }
    }

    /**
     * Fills the start pickers with display lists and resets each to index 0, so the value read
     * later is an index into these lists.
     */
    private fun setStartPicker() {

        isEnableStartPicker = true
        val hour = ArrayList<String>()
        if (getIs24Format()) {
            var i = 0
            while (i < 24) {
                // The 24-hour list runs "00" to "23", so index equals hour.
                val strI = String.format("%02d", i)
                hour.add(strI)
                i++
            }
            setPicker(startHourPicker, hour.toTypedArray(), 0)
        } else {
            // The 12-hour list is "12", "01" to "11", twelve items, so index 0 is shown as 12 and
            // is treated as hour 0 before PM adds 12.
            hour.add("12")
            var i = 1
            while (i < 12) {
                val strI = String.format("%02d", i)
                hour.add(strI)
                i++
            }
            setPicker(startHourPicker, hour.toTypedArray(), 0)
        }

        val minute = ArrayList<String>()
        // Non-camera timers offer every minute, so index equals minute; cameras get only "00".
        if(!isCamera) {
            var i = 0
            while (i < 60) {
                val strI = String.format("%02d", i)
                minute.add(strI)
                i++
            }
        }else{
            run {
                val strI = String.format("%02d", 0)
                minute.add(strI)
            }
        }
        setPicker(startMinutePicker, minute.toTypedArray(), 0)

        val ampm = arrayOf(resources.getString(R.string.timer_AM), resources.getString(R.string.timer_PM))
        setPicker(startAMPMPicker,ampm,0)

        startClear.setImageResource(R.drawable.timer_clear)

        // Rechecks the next-day label now that this side counts as enabled.
        checkNextDay()

    }

    /**
     * Replaces every start list with the single "/" entry and marks the side disabled, so confirm
     * leaves the start time empty.
     */
    private fun clearStartPicker() {
        isEnableStartPicker = false
        clearPicker(startHourPicker)
        clearPicker(startMinutePicker)
        clearPicker(startAMPMPicker)

        startClear.setImageResource(R.drawable.timer_add)
        // With one side empty no time range exists, so the label is hidden without calling
        // checkNextDay.
        nextDayText.visibility = View.GONE
    }

    /**
     * Mirrors setStartPicker for the end side, with the same hour, minute and AM/PM lists and the
     * same index rules.
     */
    private fun setEndPicker() {

        isEnableEndPicker = true

        val hour = ArrayList<String>()
        if (getIs24Format()) {
            var i = 0
            while (i < 24) {
                val strI = String.format("%02d", i)
                hour.add(strI)
                i++
            }
            setPicker(endHourPicker, hour.toTypedArray(),0)
        } else {
            hour.add("12")
            var i = 1
            while (i < 12) {
                val strI = String.format("%02d", i)
                hour.add(strI)
                i++
            }
            setPicker(endHourPicker, hour.toTypedArray(),0)
        }

        val minute = ArrayList<String>()

        if(!isCamera) {
            var i = 0
            while (i < 60) {
                val strI = String.format("%02d", i)
                minute.add(strI)
                i++
            }
        }else{
            run {
                val strI = String.format("%02d", 0)
                minute.add(strI)
            }
        }


        setPicker(endMinutePicker, minute.toTypedArray(), 0)


        val ampm = arrayOf(resources.getString(R.string.timer_AM), resources.getString(R.string.timer_PM))
        setPicker(endAMPMPicker,ampm,0)


        endClear.setImageResource(R.drawable.timer_clear)

        checkNextDay()
    }

    /**
     * Mirrors clearStartPicker for the end side.
     */
    private fun clearEndPicker() {
        isEnableEndPicker = false
        clearPicker(endHourPicker)
        clearPicker(endMinutePicker)
        clearPicker(endAMPMPicker)

        endClear.setImageResource(R.drawable.timer_add)
        nextDayText.visibility = View.GONE
    }

    /**
     * Every caller passes 0 for minValue, so picker indices line up with array positions.
     */
    private fun setPicker(numberPicker: NumberPicker, array: Array<String>, minValue: Int) {
        // Dropping the old displayed values before changing the range keeps the picker from
        // checking the previous array against the new bounds.
        numberPicker.setDisplayedValues(null)
        numberPicker.minValue = minValue
        numberPicker.maxValue = array.size - 1
        numberPicker.displayedValues = array

        //disable keyboard interactions
        numberPicker.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
        // Each scroll rechecks whether the end time falls on the next day.
        numberPicker.setOnValueChangedListener(NumberPicker.OnValueChangeListener { picker, oldVal, newVal ->
            Log.v("Value: ", array[newVal])
            checkNextDay()
        })
    }

    private fun checkNextDay() {
        // The next-day hint applies only to rule timers and only when both sides hold a time.
        if (isEnableStartPicker && isEnableEndPicker&&isRuleTimer) {
            var starthour: Int = startHourPicker.value
            val startminute: Int = startMinutePicker.value
            var endhour: Int = endHourPicker.value
            val endminute: Int = endMinutePicker.value

            // determine am or pm
            if (!getIs24Format()) {
                val isStartAM: Boolean = if (startAMPMPicker.value == 0) true else false
                val isEndAM: Boolean = if (endAMPMPicker.value == 0) true else false

                // Converts picker indices to 24-hour values: index 10 with PM becomes 22, index 0
                // with AM stays 0.
                if (!isStartAM) starthour = starthour + 12
                if (!isEndAM) endhour = endhour + 12
            }

            Log.v("Value: ", startHourPicker.value.toString())
            Log.v("Value: ", startMinutePicker.value.toString())
            Log.v("Value: ", endHourPicker.value.toString())
            Log.v("Value: ", endMinutePicker.value.toString())


            // An end earlier than the start wraps to the next day: 22:00 to 06:00 shows the label,
            // while 08:00 to 08:00 does not.
            if (endhour < starthour) {
                nextDayText.visibility = View.VISIBLE
            } else if (endhour == starthour && endminute < startminute){
                nextDayText.visibility = View.VISIBLE
            }else {
                nextDayText.visibility = View.GONE
            }
        } else {
            nextDayText.visibility = View.GONE
        }
    }

    /**
     * Leaves one "/" entry at index 0 and swaps in a listener that does nothing, so the empty
     * picker no longer triggers checkNextDay.
     */
    private fun clearPicker(numberPicker: NumberPicker) {
        numberPicker.setDisplayedValues(null)
        numberPicker.minValue = 0
        numberPicker.maxValue = 0
        numberPicker.displayedValues = arrayOf("/")
        numberPicker.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
        numberPicker.setOnValueChangedListener(NumberPicker.OnValueChangeListener { _, _, _ ->
            //do nothing
        })
    }

    /**
     * Writes days and times into the timer first, then sends it to each target whose mode flag is
     * set; each target finishes the activity only on success.
     */
    private fun confirmClick() {


        setDayFlagToTimer()
        setTimerValue()
        Log.v("timer", timer.toRuleTimerString())


        if (isCamera) {
            // The listener is registered before the request, so the completion callback is in
            // place when the alarm call returns.
            if (ithkDeviceManager == null) {
                ithkDeviceManager = ITHKDeviceManager(this)
            }
            ithkDeviceManager?.setSetAlarmTimeListener(
                    {
                        val intent = Intent()
                        intent.putExtra("start_time", timer!!.start.hour)
                        intent.putExtra("end_time", timer!!.end.hour)
                        // Returns the saved whole hours to the caller under result code 999 with
                        // the same extra names onCreate reads.
                        setResult(999, intent)
                        finish()
                    })
            val startHour = timer!!.start.hour
            ithkDeviceManager?.setAlarmTimeForSid(id, startHour, timer!!.end.hour)
        }

        if (isRuleTimer) {
            // The rule is updated with the timer's rule string; on failure the activity stays open
            // with a toast so the user can retry.
            RetrofitAPI.updateRule(id, null, null, timer.toRuleTimerString(), object : RetrofitAPI.RetrofitCallback<String> {
                override fun onSuccess(result: String?) {
                    Log.v("updateRule", result)
                    finish()

                }

                override fun onFail(code: String?) {
                    Log.v("updateRule", code)
                    Toast.makeText(this@RuleTimerActivity, R.string.rule_update_fail, Toast.LENGTH_LONG).show()
                }

            })
        }

        if (isDeviceTimer) {
            val mDevice = DeviceManager.getSharedManager().getDeviceByID(id)
            when (mDevice.deviceType) {
                NexusDevice.DeviceType.DeviceSocket, NexusDevice.DeviceType.DeviceLight -> {
                    // Socket and light devices are cast to NexusWPDevice, and only plug 0's timer
                    // list is edited and sent.
                    val wpDevice = mDevice as NexusWPDevice
                    val timers = wpDevice.plugs.get(0).timers
                    // timerId must be a decimal index into the existing list; parseInt throws on
                    // anything else, and set needs an index already in range.
                    timers.set(Integer.parseInt(timerId), timer)
                    // Sends plug 0's timer list, which the line above has already changed in
                    // place.
                    wpDevice.setTimers(0, object : NexusWPDevice.SetTimerInterface {
                        override fun onSuccess() {
                            finish()
                        }

                        override fun onFail() {
                            Toast.makeText(this@RuleTimerActivity, R.string.setFail, Toast.LENGTH_LONG).show()
                        }
                    })

                    if (wpDevice.plugs!= null) {
                        val mTimers = wpDevice.plugs.get(0).timers
                        // Builds a comma-joined log string by dropping the list brackets and
                        // spaces: "[a, b]" becomes "a,b".
                        val schedulerString = Arrays.toString(mTimers.toTypedArray()).replace("[", "").replace("]", "").replace(" ", "")
                        Log.d("timers", schedulerString)
                    }
                }
                // Sensors keep timers in the device scheduler; the entry at timerId is replaced
                // and the whole schedule is sent.
                NexusDevice.DeviceType.DeviceSensor -> {
                    val schedule = mDevice.scheduler
                    schedule[Integer.parseInt(timerId)] = timer
                    val schedulerString = Arrays.toString(schedule.toTypedArray()).replace("[", "").replace("]", "").replace(" ", "")
                    Log.v("scheduler", schedulerString)
                    mDevice.setScheduler(object : NexusDevice.SetTimerInterface {
                        override fun onSuccess() {
                            finish()
                        }

                        override fun onFail() {
                            Toast.makeText(this@RuleTimerActivity, R.string.setFail, Toast.LENGTH_LONG).show()
                        }
                    })
                }
                else -> {
                }
            }
        }

    }

    /**
     * Returns the parsed integer or -1 when the text is not a number: "08" gives 8, "ab" gives -1.
     */
    private fun parseTimeString(time: String): Int {
        var int_time = -1
        try {
            int_time = Integer.parseInt(time)
        } catch (e: Exception) {

        }

        return int_time
    }

    private fun setDayFlagToTimer() {
        // Bit 7 is always set and bit i is added for each chosen weekday i: Monday and Wednesday
        // give 128 + 2 + 8 = 138.
        var flag = 128
        for (i in timeFlag.indices) {
            if (timeFlag[i]) {
                flag += 1 shl i
            }
        }
        // As a signed byte 138 becomes -118; checkRuleTimerFlag reads only bits 0 to 6, which the
        // sign extension of toInt leaves unchanged.
        timer.dayFlag = flag.toByte()
    }

    /**
     * A disabled side has its Time replaced by a new Time from the no-argument constructor instead
     * of keeping its old hour and minutes.
     */
    private fun setTimerValue() {
        if (isEnableStartPicker) {
            var startHour: Int = startHourPicker.value
            val startMinute: Int = startMinutePicker.value
            val startAMPM: Int = startAMPMPicker.value
            // determine am or pm
            if (!getIs24Format()) {
                // In 12-hour mode PM adds 12 to the index: "12" PM (index 0) becomes 12 and "12"
                // AM stays 0.
                if (startAMPM == 1) startHour = startHour + 12
            }

            val startTimeString = String.format("%02d%02d", startHour, startMinute)
            timer.Time(startTimeString)
            timer.start.hour=startHour
            timer.start.minutes=startMinute

        } else {
            timer.start = timer.Time()
        }
        if (isEnableEndPicker) {
            var endHour: Int = endHourPicker.value
            val endMinute: Int = endMinutePicker.value
            val endAMPM: Int = endAMPMPicker.value
            // determine am or pm
            if (!getIs24Format()) {
                if (endAMPM == 1) endHour = endHour + 12
            }

            val endTimeString = String.format("%02d%02d", endHour, endMinute)
            timer.Time(endTimeString)
            timer.end.hour=endHour
            timer.end.minutes=endMinute
        } else {
            timer.end = timer.Time()
        }

    }

    /**
     * Follows the device's 24-hour clock setting and is queried on each call, so list building,
     * value loading and conversion all use the same current setting.
     */
    fun getIs24Format(): Boolean {
        return DateFormat.is24HourFormat(this)
    }



}

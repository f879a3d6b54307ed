/*
 * Shows and edits one automation rule: its name, an on/off switch, a weekly timer with active days
 * and a start–end time, and the rule's condition and action lists. onCreate resolves the rule from
 * the "rule_id" extra through RetrofitAPI.findRuleById, binds the views and their listeners, and
 * draws the timer. onResume then starts a loop that fetches the rule with RetrofitAPI.viewRule
 * every few seconds, refills both lists in place and redraws the timer, and onPause stops that
 * loop. Each edit (rename, rule switch, timer switch) is sent with RetrofitAPI.updateRule, and the
 * local rule and views change only in its success callback.
 */
package hk.com.quavonex.netzhome.Activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.akexorcist.localizationactivity.ui.LocalizationActivity

import hk.com.quavonex.netzhome.Adapter.RuleActionAdapter
import hk.com.quavonex.netzhome.Adapter.RuleUnitAdapter
import hk.com.quavonex.netzhome.Api.RetrofitAPI
import hk.com.quavonex.netzhome.Model.DeviceManager
import hk.com.quavonex.netzhome.Model.NexusWPDevice
import hk.com.quavonex.netzhome.Model.Rule
import hk.com.quavonex.netzhome.Model.RuleAction
import hk.com.quavonex.netzhome.Model.RuleUnit
import hk.com.quavonex.netzhome.R

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar

/**
 * Implements DeviceManagerInterface so that onUpdateDeviceList can redraw both lists after the
 * device refresh started in onResume.
 */
class RuleDetailActivity : LocalizationActivity() , DeviceManager.DeviceManagerInterface{

    var ruleId : String? = ""
    var rule : Rule? = Rule()
    companion object {
        // Lives in the companion, so every instance of this activity shares one list. The adapter
        // holds this same object, so it is cleared and refilled in place and never reassigned.
        var ruleActionList : ArrayList<RuleAction> = java.util.ArrayList<RuleAction>()
    }
    /**
     * Handed to RuleUnitAdapter by reference, so getRuleDetail must mutate it in place for
     * notifyDataSetChanged to show new data.
     */
    private var ruleUnitList : ArrayList<RuleUnit> = java.util.ArrayList<RuleUnit>()

    /**
     * Read from the intent. When true, a missing rule does not close the activity, and a found
     * rule is switched on locally.
     */
    var ruleIsNull : Boolean? = false
    /**
     * Lets server data overwrite the name field and the rule switch only on the first successful
     * fetch, so later polls do not reset a name the user is typing.
     */
    var firstInit = true
    lateinit var name_edit : EditText
    lateinit var name_edit_pen : ImageView
    lateinit var activate_button : ImageView
    lateinit var activate_time_button : ImageView
    lateinit var activity_rule_activate_time_rl : RelativeLayout
    lateinit var activity_rule_activate_time_lineView : View
    lateinit var rule_time_ll : LinearLayout
    lateinit var rule_time : TextView
    lateinit var if_recyclerView: RecyclerView
    var ruleUnitAdapter : RuleUnitAdapter? = null
    lateinit var then_recyclerView: RecyclerView
    var ruleActionAdapter : RuleActionAdapter? = null
    lateinit var backBtn : ImageView
    lateinit var handler: Handler

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rule_detail)
        handler = Handler(Looper.getMainLooper());
        // If the extra is absent, ruleId is null, no lookup happens, and rule keeps its empty
        // default Rule(), so the activity stays open.
        ruleId = intent?.getStringExtra("rule_id")
        ruleIsNull = intent?.getBooleanExtra("ruleIsNull",false)
        if(ruleId!=null){
            rule = RetrofitAPI.findRuleById(ruleId)
        }
        // finish() does not return early. The else branch is what keeps view setup from running on
        // a finishing activity.
        if(rule == null && ruleIsNull == false){
            finish()
        }else{
            if(rule!=null && ruleIsNull==true){
                // The enabled flag is set only on the local object. No update is sent to the
                // server here.
                rule?.setEnabled(true)
            }
            // initViews must run before setTimeDisplay, because setTimeDisplay writes to the
            // lateinit rule_time and activate_time_button.
            initViews()
            setTimeDisplay()
            Log.v("RuleDetailActivity",ruleId)
        }
    }

    /**
     * Builds an HTML string of seven one-letter day labels, Sunday first, each coloured by bits
     * 0–6 of dayFlag, followed by "  start - end", and sets the timer switch image from bit 7. For
     * example, dayFlag 0x83 shows Sunday and Monday in the active colour and the switch as on.
     */
    fun setTimeDisplay(){
        if(rule!=null){
            // Without a stored effective_time, a default-constructed Timer is displayed instead.
            val timer = if(rule?.effective_time == null) NexusWPDevice.Timer() else NexusWPDevice.Timer(rule?.effective_time)
            val dayFlag = timer.dayFlag
            var displayText = ""
            val weekdays = arrayOfNulls<String>(7)
            weekdays[0] = resources.getString(R.string.weekdays_sun_1digit)
            weekdays[1] = resources.getString(R.string.weekdays_mon_1digit)
            weekdays[2] = resources.getString(R.string.weekdays_tue_1digit)
            weekdays[3] = resources.getString(R.string.weekdays_wed_1digit)
            weekdays[4] = resources.getString(R.string.weekdays_thu_1digit)
            weekdays[5] = resources.getString(R.string.weekdays_fri_1digit)
            weekdays[6] = resources.getString(R.string.weekdays_sat_1digit)
            for (i in 0..6) {
                // Sign extension in toInt only fills bits above 7, so a byte whose top bit is set
                // still gives correct results for bits 0–6 and for the bit-7 test below.
                if (dayFlag.toInt() shr i and 1 == 1) {
                    val color = resources.getColor(R.color.detail_activity_dayflag_colorActive)
                    // The 0xFFFFFF mask drops the alpha byte, so a colour like 0xFF33AA55 becomes
                    // "#33AA55", the six-digit form used in the font tag.
                    val colorString = String.format("#%06X", 0xFFFFFF and color)
                    displayText += "<font color=" +colorString + ">" + weekdays[i] + "</font> "
                }else{
                    val color = resources.getColor(R.color.detail_activity_dayflag_colorInactive)
                    val colorString = String.format("#%06X", 0xFFFFFF and color)
                    displayText += "<font color=" +colorString + ">" + weekdays[i] + "</font> "
                }
            }
            // Today's date only carries the hour and minute. The patterns print no date part, so
            // the day it holds does not matter.
            val c = Calendar.getInstance()
            val date = c.time
            val displayFormat : SimpleDateFormat  = if(getIs24Format()){
                SimpleDateFormat("HH:mm", getCurrentLanguage())
            }else{
                SimpleDateFormat("hh:mm a", getCurrentLanguage())
            }
            // An hour or minute of -1 means unset and is shown as "--:--". Otherwise, hour 14 and
            // minute 5 print as "14:05" in 24-hour mode or "02:05 PM" in 12-hour mode, with the
            // marker in the current app locale.
            var startString= if(timer.start.hour == -1 || timer.start.minutes == -1)  "--:--" else{
                date.hours = timer.start.hour
                date.minutes = timer.start.minutes
                displayFormat.format(date)
            }
            var endString= if(timer.end.hour == -1 || timer.end.minutes == -1)  "--:--" else{
                date.hours = timer.end.hour
                date.minutes = timer.end.minutes
                displayFormat.format(date)
            }
            val timeString = String.format("  %s - %s", startString,endString)
            displayText += timeString
            rule_time.text = Html.fromHtml(displayText)
            // bit 7 of the day flag marks the timer as enabled
            if (dayFlag.toInt() shr 7 and 1 == 1) {
                activate_time_button.setImageResource(R.drawable.switch_on)
            }else{
                activate_time_button.setImageResource(R.drawable.switch_off)
            }
        }
    }
    private fun getIs24Format(): Boolean {
        // Follows the device's 24-hour clock setting, which picks between the two SimpleDateFormat
        // patterns above.
        return android.text.format.DateFormat.is24HourFormat(this)
    }

    /**
     * Binds the views and attaches every listener. It is called once from onCreate, and rule may
     * still be null here, so each access is null-guarded.
     */
    fun initViews(){
        name_edit = findViewById<EditText>(R.id.activity_rule_name)
        name_edit_pen = findViewById<ImageView>(R.id.activity_name_edit_pen)
        activate_button = findViewById<ImageView>(R.id.activity_rule_activate)
        activate_time_button = findViewById<ImageView>(R.id.activity_rule_activate_timer)
        activity_rule_activate_time_rl = findViewById<RelativeLayout>(R.id.activity_rule_activate_time_rl)
        activity_rule_activate_time_lineView = findViewById<View>(R.id.activity_rule_activate_time_lineView)
        rule_time_ll = findViewById<LinearLayout>(R.id.activity_rule_time_ll)
        rule_time = findViewById<TextView>(R.id.activity_rule_time)
        if_recyclerView = findViewById(R.id.rules_if_recyclerView)
        then_recyclerView = findViewById(R.id.rules_then_recyclerView)
        backBtn =  findViewById<ImageView>(R.id.activity_rule_backBtn)
        backBtn.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })

        name_edit.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                System.out.println("afterTextChanged")
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                System.out.println("beforeTextChanged")
            }

            // The pen icon doubles as a save button. It shows only while the text differs from the
            // rule's saved name, and with a null rule the comparison is false, so it shows.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                System.out.println("onTextChanged")
                var nameUnchanged = name_edit.getText().toString().equals(rule?.getName())
                if (nameUnchanged){
                    name_edit_pen.visibility  = View.INVISIBLE
                }else if (!nameUnchanged){
                    name_edit_pen.visibility  = View.VISIBLE
                }
            }
        })
        // The text watcher is attached first, so this setText fires onTextChanged and hides the
        // pen for the unchanged name.
        name_edit.setText(rule?.getName())
        var enabled : Boolean ? = null
        // With a null rule, enabled stays null and neither branch runs, so the switch and timer
        // rows keep their layout defaults.
        if(rule!=null) enabled = rule!!.isEnabled()
        if(enabled==true){
            activate_button.setImageResource(R.drawable.switch_on)
            activity_rule_activate_time_rl.visibility  = View.VISIBLE
            rule_time_ll.visibility  = View.VISIBLE
            activity_rule_activate_time_lineView.visibility = View.VISIBLE
        }
        else if (enabled==false){
            activate_button.setImageResource(R.drawable.switch_off)
            activity_rule_activate_time_rl.visibility  = View.GONE
            rule_time_ll.visibility  = View.GONE
            activity_rule_activate_time_lineView.visibility = View.GONE
        }
        // Both adapters get ruleId and the backing lists by reference. Their drag callbacks are
        // empty.
        ruleUnitAdapter = RuleUnitAdapter(this,ruleId,ruleUnitList,object : RuleUnitAdapter.OnStartDragListener{
            override fun onStartDrag(viewHolder: RecyclerView.ViewHolder) {
            }
        })
        if_recyclerView.layoutManager = LinearLayoutManager(this,LinearLayoutManager.VERTICAL, false)
        if_recyclerView.adapter = ruleUnitAdapter
        if_recyclerView.isNestedScrollingEnabled = false
        ruleActionAdapter = RuleActionAdapter(this,ruleId,ruleActionList,object : RuleActionAdapter.OnStartDragListener{
            override fun onStartDrag(viewHolder: RecyclerView.ViewHolder) {
            }
        })
        then_recyclerView.layoutManager = LinearLayoutManager(this,LinearLayoutManager.VERTICAL, false)
        then_recyclerView.adapter = ruleActionAdapter
        then_recyclerView.isNestedScrollingEnabled = false
        name_edit_pen.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Only names of 1 to 20 characters are sent. A 21-character or empty name sets an
                // error on the field and sends no request.
                if(name_edit.getText().toString().length <= 20 && name_edit.getText().toString().length != 0){
                    RetrofitAPI.updateRule(ruleId, name_edit.getText().toString(),null,null,object :
                        RetrofitAPI.RetrofitCallback<String> {
                        override fun onSuccess(result: String?) {
                            // The saved name is updated only after the server accepts it. The pen
                            // is then hidden because the field now matches.
                            rule?.setName(name_edit.getText().toString())
                            name_edit_pen.visibility  = View.INVISIBLE
                        }

                        override fun onFail(code: String?) {
                            Toast.makeText(this@RuleDetailActivity, R.string.rule_update_fail, Toast.LENGTH_LONG).show()
                        }
                    })
                }else{
                    name_edit.setError(getResources().getString(R.string.rule_name_error))
                }
            }
        })
        activate_button.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val wasEnabled : Boolean? = rule?.isEnabled()
                // Sends "1" to enable a disabled rule, and "0" otherwise. That includes a null
                // rule, where wasEnabled is null and the default "0" is kept.
                var value = "0"
                if(wasEnabled==true){
                    value = "0"
                }else if(wasEnabled==false){
                    value = "1"
                }
                RetrofitAPI.updateRule(ruleId, null,value,null,object :
                    RetrofitAPI.RetrofitCallback<String> {
                    override fun onSuccess(result: String?) {
                        // The local state is taken from the value that was sent, not from the
                        // response body.
                        rule?.setEnabled(value.equals("1"))
                        var enabled : Boolean? = rule?.isEnabled()
                        if(enabled == true){
                            activity_rule_activate_time_rl.visibility = View.VISIBLE
                            rule_time_ll.visibility  = View.VISIBLE
                            activity_rule_activate_time_lineView.visibility = View.VISIBLE
                        }else if(enabled ==false){
                            activity_rule_activate_time_rl.visibility = View.GONE
                            rule_time_ll.visibility  = View.GONE
                            activity_rule_activate_time_lineView.visibility = View.GONE
                        }
                        var resId = R.drawable.switch_off
                        if(rule?.isEnabled() == true) resId = R.drawable.switch_on
                        activate_button.setImageResource(resId)
                    }

                    override fun onFail(code: String?) {
                        Toast.makeText(this@RuleDetailActivity, R.string.rule_update_fail, Toast.LENGTH_LONG).show()
                    }
                })
            }
        })
        activate_time_button.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if(rule!=null){
                    val timer = if(rule?.effective_time == null) NexusWPDevice.Timer() else {
                        var t = NexusWPDevice.Timer(rule?.effective_time)
                        Log.v("effective_time",t.toRuleTimerString())
                        t
                    }
                    // Flips bit 7 and keeps the day bits. For example, 0x03 (Sunday and Monday,
                    // timer off) becomes 0x83 when the timer is off, and masking with 127 clears
                    // the bit again when it is on.
                    if (timer.getIsEnable()) timer.dayFlag = (timer.dayFlag.toInt() and 127).toByte() else timer.dayFlag =(timer.dayFlag.toInt() or 128).toByte()
                    // Unlike the other updates, this one uses the rule's own id rather than
                    // ruleId.
                    RetrofitAPI.updateRule(rule?.getId(), null,null,timer.toRuleTimerString(),object :
                        RetrofitAPI.RetrofitCallback<String> {
                        override fun onSuccess(result: String?) {
                            // Stores the new timer string on the rule before redrawing, so
                            // setTimeDisplay reads the flipped bit 7 and swaps the switch image.
                            rule?.effective_time  = timer.toRuleTimerString()
                            setTimeDisplay()
                        }

                        override fun onFail(code: String?) {
                            Toast.makeText(this@RuleDetailActivity, R.string.rule_update_fail, Toast.LENGTH_LONG).show()
                        }
                    })
                }
            }
        })
        rule_time_ll.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Opens the timer editor with the current timer string and rule id. When this
                // activity resumes, the fetch started in onResume reloads the rule and redraws the
                // time.
                val intent = Intent(this@RuleDetailActivity, RuleTimerActivity::class.java)
                intent.putExtra("timerString",rule?.effective_time)
                intent.putExtra("id",rule?.getId())
                intent.putExtra("isRuleTimer",true)
                startActivity(intent)
            }
        })
    }

    /**
     * Replaces rule with the server copy and refills both lists in place. Each action's JSON is
     * parsed before its list is filled, and the lists are made clickable. A failed fetch is
     * ignored and retried on the next poll.
     */
    private fun getRuleDetail(){
        RetrofitAPI.viewRule(ruleId,object : RetrofitAPI.RetrofitCallback<Rule> {
            override fun onSuccess(result: Rule?) {
                result?.let {
                    Log.v("ruleAction",it?.ruleActions.toString())
                    Log.v("ruleUnits",it?.ruleUnits.toString())
                    Log.v("rule",it.toString())
                    // Any local change not yet saved to the server is overwritten by this copy.
                    rule = result
                    ruleUnitList.clear()
                    ruleUnitList.addAll(it!!.ruleUnits)
                    Log.v("ruleUnitList",ruleUnitList.toString())
                    ruleUnitAdapter?.notifyDataSetChanged()
                    ruleUnitAdapter?.setIsClickable(true)
                    ruleActionList.clear()
                    for(ruleAction in it.ruleActions) {
                        // Each action parses its own actions JSON before it reaches the adapter,
                        // so the adapter receives actions that are already parsed.
                        ruleAction.parseJson(ruleAction.actions)
                    }
                    ruleActionList.addAll(it.ruleActions)
                    ruleActionAdapter?.notifyDataSetChanged()
                    ruleActionAdapter?.setIsClickable(true)
                    if(firstInit) {
                        var enabled = it.isEnabled()
                        if (enabled){
                            activate_button.setImageResource(R.drawable.switch_on)
                        }
                        else if (!enabled){
                            activate_button.setImageResource(R.drawable.switch_off)
                        }
                        name_edit.setText(it.getName())
                        firstInit = false
                    }
                    // Runs on every successful fetch, so timer changes made elsewhere appear
                    // within one polling interval.
                    setTimeDisplay()
                }
            }

            override fun onFail(code: String?) {
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Passes this activity to the shared DeviceManager's updateDeviceList. The
        // onUpdateDeviceList callback below redraws the lists.
        DeviceManager.getSharedManager().updateDeviceList(this);
        // Calling run directly fetches at once and also schedules the next fetch.
        runnable.run()
    }

    // reloads the rule details every 7 seconds while resumed
    val runnable: Runnable = object : Runnable {
        override fun run() {
            // Each run issues one fetch and then posts itself again 7000 ms later on the
            // main-looper handler, until onPause removes it.
            getRuleDetail()
            if(handler!=null) handler.postDelayed(this,7000)
        }
    }
    override fun onUpdateDeviceList() {
        // Redraws both lists from their current contents without refetching the rule.
        ruleUnitAdapter?.notifyDataSetChanged()
        ruleActionAdapter?.notifyDataSetChanged()
    }

    override fun onPause() {
        super.onPause()
        // Removes only the pending run. A viewRule request already sent may still call back and
        // update the views after the pause.
        if(handler!=null) handler.removeCallbacks(runnable)
    }
}

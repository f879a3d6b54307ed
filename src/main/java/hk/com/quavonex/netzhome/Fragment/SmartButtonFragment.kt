/*
 * Shows the scenes bound to a smart button, split into a one-click list and a double-click list.
 * onCreateView binds the two RecyclerViews. onViewCreated then reads the device ID from the
 * arguments and builds one adapter per list over oneClickScenes and doubleClickScenes, tagged 1
 * and 2. updateList later refills those same two lists from a JSON object and notifies both
 * adapters, so it depends on onViewCreated having run first.
 */
package hk.com.quavonex.netzhome.Fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import hk.com.quavonex.netzhome.Adapter.SmartButtonListAdapter
import hk.com.quavonex.netzhome.Model.Scene
import hk.com.quavonex.netzhome.R

import org.json.JSONObject

class SmartButtonFragment: DeviceSubScreenFragment() {

    lateinit var oneClickAdapter: SmartButtonListAdapter
    lateinit var doubleClickAdapter: SmartButtonListAdapter

    lateinit var recyclerView_oneClick: RecyclerView
    lateinit var recyclerView_doubleClick: RecyclerView

    var oneClickScenes: ArrayList<Scene> = ArrayList()
    var doubleClickScenes: ArrayList<Scene> = ArrayList()

    /**
     * This is set through setId and read through getSmartButtonId, but onViewCreated overwrites it
     * with the "deviceID" argument, so a value set earlier does not survive view creation.
     */
    private var id: String? = null

    override fun getType(): SubScreenType {
        return SubScreenType.SubScreenSmartButton
    }

    override fun getTitle(): String {
        return "";
    }

    fun getSmartButtonId(): String? {
        return id
    }

    fun setId(id: String?) {
        this.id = id
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_smart_button, container, false);
        recyclerView_oneClick = view.findViewById(R.id.fragment_smart_button_one_click_list) as RecyclerView
        recyclerView_doubleClick = view.findViewById(R.id.fragment_smart_button_double_click_list) as RecyclerView
        return view
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        id = arguments.getString("deviceID")

        //one click
        oneClickAdapter = SmartButtonListAdapter(context!!,
                id,
                1,
                oneClickScenes,
                object : SmartButtonListAdapter.OnStartDragListener {
                    override fun onStartDrag(viewHolder: RecyclerView.ViewHolder) {
                    }
                })
        oneClickAdapter.setIsClickable(true)

        //double click
        doubleClickAdapter = SmartButtonListAdapter(context!!,
                id,
                2,
                doubleClickScenes,
                object : SmartButtonListAdapter.OnStartDragListener {
                    override fun onStartDrag(viewHolder: RecyclerView.ViewHolder) {
                    }
                })
        doubleClickAdapter.setIsClickable(true)

        recyclerView_oneClick.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recyclerView_doubleClick.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        recyclerView_oneClick.adapter = oneClickAdapter
        recyclerView_doubleClick.adapter = doubleClickAdapter
    }

    fun updateList(jsonObject: JSONObject) {
        // Both lists are cleared first, then each holds at most one scene. Example: deviceScene1
        // present with deviceScene2 absent or JSON null gives one one-click scene and an empty
        // double-click list.
        try {
            oneClickScenes.clear();
            doubleClickScenes.clear();

            //set one click data
            if (!jsonObject.isNull("deviceScene1")) {
                val deviceScene1: JSONObject = jsonObject.getJSONObject("deviceScene1");
                // getString throws when id, name or icon is missing; the catch then ends the
                // update with the lists already cleared and neither adapter notified.
                val scene1 = Scene(deviceScene1.getString("id"), deviceScene1.getString("name"), deviceScene1.getString("icon"))
                oneClickScenes.add(scene1);
            }
            //set double click data
            if (!jsonObject.isNull("deviceScene2")) {
                val deviceScene2: JSONObject = jsonObject.getJSONObject("deviceScene2");
                val scene2 = Scene(deviceScene2.getString("id"), deviceScene2.getString("name"), deviceScene2.getString("icon"))
                doubleClickScenes.add(scene2);
            }
            // If this runs before onViewCreated, the lateinit adapters are uninitialized and the
            // resulting exception is caught below. The lists still hold the new scenes when the
            // adapters are built over them later.
            oneClickAdapter.notifyDataSetChanged();
            doubleClickAdapter.notifyDataSetChanged();
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

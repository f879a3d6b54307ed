/*
 * Shows every device known to the shared DeviceManager in one vertical list with dividers, or an
 * empty-state image when there are none. Views are bound in onCreateView, then onViewCreated
 * builds the adapter around arrayList and loads it through getDevices, which refresh and
 * normalMode also call to reload. getDevices refills the same list object in place, so the adapter
 * built over it is the one it notifies.
 */
package hk.com.quavonex.netzhome.Fragment

import android.content.Context
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ScrollView

import hk.com.quavonex.netzhome.Adapter.AllDeviceAdapter
import hk.com.quavonex.netzhome.Model.DeviceManager
import hk.com.quavonex.netzhome.Model.NexusDevice
import hk.com.quavonex.netzhome.R

class AllDeviceFragment: Tag_fragment_base() {
    lateinit var recyclerView : RecyclerView
    var scrollView: ScrollView? = null
    var empty_list: ImageView? = null
    var allDeviceAdapter : AllDeviceAdapter? = null
    var arrayList: ArrayList<NexusDevice> = ArrayList()

    override //初始化RecyclerView
    //設定RecyclerView
    fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.fragment_all_device, container, false)

        recyclerView = v.findViewById(R.id.all_device_recyclerView) as RecyclerView
        scrollView = v.findViewById(R.id.fragment_all_device_scrollView) as ScrollView
        empty_list = v.findViewById(R.id.fragment_all_device_empty) as ImageView

        return v
    }


    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //receives all device
        arrayList = ArrayList()

        // The adapter receives this exact list instance, and later loads clear and refill it
        // rather than replacing it; the empty listener ignores drag starts.
        allDeviceAdapter = AllDeviceAdapter(activity!!, arrayList, object : AllDeviceAdapter.OnStartDragListener {
            override fun onStartDrag(viewHolder: RecyclerView.ViewHolder) {

            }
        })
        allDeviceAdapter?.setIsClickable(true)
        recyclerView.layoutManager = LinearLayoutManager(activity as Context, LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = allDeviceAdapter
        val itemDecorator = DividerItemDecoration(activity as Context, LinearLayoutManager.VERTICAL)
        itemDecorator.setDrawable(ContextCompat.getDrawable(activity as Context, R.drawable.all_device_listitem_divider)!!)
        recyclerView.addItemDecoration(itemDecorator)

        getDevices()
    }

    //判斷全部device
    fun getDevices() {
        //判斷該device列表是否已存在
        if (arrayList != null) {
            arrayList!!.clear()
        } else {
            arrayList = ArrayList()
        }
        // If there is no shared manager the list stays empty, so the empty image is shown. Devices
        // are appended in wp, wl, then wt order, and duplicates are not removed.
        if (DeviceManager.getSharedManager() != null) {
            arrayList!!.addAll(DeviceManager.getSharedManager()!!.wpDevices())
            arrayList!!.addAll(DeviceManager.getSharedManager()!!.wlDevices())
            arrayList!!.addAll(DeviceManager.getSharedManager()!!.wtDevices())
        }

        if (allDeviceAdapter != null) {
            allDeviceAdapter?.notifyDataSetChanged()
        }

        // The null checks let getDevices run before the views are bound, in which case only the
        // list is reloaded. Example: zero devices hides the scroll view and shows the empty image,
        // while three devices do the reverse.
        if (scrollView != null) {
            scrollView!!.visibility = if (arrayList!!.size == 0) View.GONE else View.VISIBLE
        }
        if (empty_list != null) {
            empty_list!!.visibility = if (arrayList!!.size != 0) View.GONE else View.VISIBLE
        }

    }

    fun refresh() {
        getDevices()
    }

    override fun getIcon(activated: Boolean): Int {
        var res = R.drawable.all_off
        if (activated) {
            res = R.drawable.all_on
        }
        return res
    }

    /**
     * Returns to normal mode with a five-entry button array in which only the first entry is true,
     * then reloads the device list.
     */
    override fun normalMode() {
        super.normalMode()
        btnArray = booleanArrayOf(true, false, false, false, false)
        getDevices()
    }
}

/*
 * Lets the user choose a light's RGB color, white color temperature and brightness, and sends each
 * choice to one device, to a room's device list, or only to a listener for rules and scenes.
 * Listeners on two arc selectors, two preset rows and a seek bar update mColor, mColorTemp or the
 * bar, then call updateToServer. updateToServer takes a request lock and issues a RetrofitAPI
 * call, and the callback releases the lock and parses the reply into mColorResponse. For a single
 * device, the same mode also goes to a background thread that retries a direct send through
 * SoftAP_Helper while DeviceDetailActivity reports direct control is available. A product code cut
 * from the device id decides which selectors and extra buttons appear. onCreate must run before
 * initView, because it reads the arguments, fixes DEVICE_FEATURE and starts the worker thread that
 * onDestroy interrupts.
 */
package hk.com.quavonex.netzhome.Fragment

import UI.Layout_Tools.PresetColorButtons
import UI.Layout_Tools.SeekArc
import UI.Layout_Tools.SeekArcWhite

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import com.google.gson.Gson
import com.google.gson.JsonObject

import hk.com.quavonex.netzhome.Activity.DeviceDetailActivity
import hk.com.quavonex.netzhome.Api.RetrofitAPI
import hk.com.quavonex.netzhome.Interface.LightColorSettingListener
import hk.com.quavonex.netzhome.Model.Common
import hk.com.quavonex.netzhome.Model.Device
import hk.com.quavonex.netzhome.Model.DeviceFeverData
import hk.com.quavonex.netzhome.Model.DeviceManager
import hk.com.quavonex.netzhome.Model.NexusDevice
import hk.com.quavonex.netzhome.R
import hk.com.quavonex.netzhome.Untils.AppUnity
import hk.com.quavonex.netzhome.Untils.SoftAP_Helper
import hk.com.quavonex.netzhome.utils.ColorResponse

import java.io.Serializable

/**
 * How the screen behaves depends on which newInstance overload built it, since each one sets a
 * different usesType.
 */
class LightColorSetting2 : DeviceSubScreenFragment() {
    companion object {
        /**
         * These are the bundle keys that onCreate reads back; the private setters keep them fixed
         * from outside the companion.
         */
        var ARG_DEVICES = "devices"
            private set
        var ARG_IS_DIALOG = "isDialog"
            private set
        var ARG_DEVICE_ID = "deviceID"
            private set
        var ARG_LISTENER = "listener"
            private set
        var ARG_BRIGHTNESS_PROGRESS = "brightnessProgress"
            private set

        /**
         * Room dialog form: devices is passed unchanged as the target of every multiControl
         * request, and isDialog shows the back bar and hooks the back key.
         */
        fun newInstance(devices: String, isDialog: Boolean) = LightColorSetting2().apply {
            usesType = UsesType.RoomDialog
            val bundle = Bundle()
            bundle.putString(ARG_DEVICES, devices)
            bundle.putBoolean(ARG_IS_DIALOG, isDialog)
            this.arguments = bundle
        }

        /**
         * Single-device form: it sets usesType Device and attaches no arguments bundle, so
         * onCreate skips its whole argument block.
         */
        fun newInstance() = LightColorSetting2().apply {
            usesType = UsesType.Device
        }

        /**
         * Rule or scene form: nothing goes to a server, and choices reach the caller through the
         * listener. The listener is stored as a Serializable, so the cast throws
         * ClassCastException if it does not implement it. A brightnessProgress of -1 shows as
         * 100%.
         */
        fun newInstance(listener: LightColorSettingListener, brightnessProgress: Int) =
            LightColorSetting2().apply {
                usesType = UsesType.RuleOrScene
                val bundle = Bundle()
                bundle.putSerializable(ARG_LISTENER, listener as Serializable)
                bundle.putInt(ARG_BRIGHTNESS_PROGRESS, brightnessProgress)
                this.arguments = bundle
            }
    }

    /**
     * Device list string used only by the room requests; it stays null in the other forms.
     */
    private var devices: String? = null
    private var isDialog = false
    /**
     * Stays null unless onCreate deserialises one; every call on it uses ?., so a missing listener
     * just skips the notification.
     */
    private var lightColorSettingListener: LightColorSettingListener? = null

    private var rootView: View? = null
    /**
     * Set only inside the newInstance overloads and never read from the bundle.
     */
    private var usesType = UsesType.Null
    /**
     * Last Kelvin value chosen on the white arc or a white preset, and 2200 until then. The server
     * path sends it as-is; the direct path sends it through getTempValue.
     */
    var mColorTemp = 2200
    /**
     * Holds the last color and Kelvin reported by a server reply or by updateView; each
     * updateToServer call empties it first.
     */
    var mColorResponse: ColorResponse? = ColorResponse(null, null)
    /**
     * -1 means no brightness was supplied.
     */
    private var brightnessProgress = -1

    /**
     * Mode the direct-control thread should push next; NOTHING means idle. Single-device requests
     * set it, and the thread resets it to NOTHING once a send succeeds.
     */
    var direct_requesting_mode = REQUESTMODE.NOTHING

    // Background loop that pushes the pending request straight to the device until it is acknowledged
    private val direct_request: Thread = object : Thread() {
        // Wakes every 100 ms. When a mode is pending and direct control is available, it keeps
        // sending until SoftAP_Helper reports success, waiting 100 ms between failed tries, then
        // clears the mode. The mode is read again on each try, so a newer request made during
        // retries replaces the old one. Color and brightness are read from mColor and the bar at
        // send time, not when the request was made.
        override fun run() {
            while (true) {
                if (direct_requesting_mode != REQUESTMODE.NOTHING && DeviceDetailActivity.DIRECT_CONTROL_AVAILABLE) {
                    var success = false
                    while (!success) {
                        if (direct_requesting_mode == REQUESTMODE.COLOR) {
                            getRGBFromLong()
                            // Masking with 0xffffff drops any alpha byte, e.g. 0xFF336699 is sent
                            // as 0x336699.
                            success = directControlHelper.send_light_color(
                                (mColor and 0xffffff).toInt(),
                                DeviceDetailActivity.DIRECT_CONTROL_IP,
                                DeviceDetailActivity.DIRECT_CONTROL_KEY
                            )
                        } else if (direct_requesting_mode == REQUESTMODE.BRIGHTNESS) {
                            // The bar position plus one gives the percentage, as on the server
                            // path.
                            success = directControlHelper.send_brightness(
                                viewHolder.brightnessSeekBar!!.progress + 1,
                                DeviceDetailActivity.DIRECT_CONTROL_IP,
                                DeviceDetailActivity.DIRECT_CONTROL_KEY
                            )
                        } else if (direct_requesting_mode == REQUESTMODE.COLOR_TEMP) {
                            // Sent as the four hex digits from getTempValue, not as the Kelvin
                            // number.
                            success = directControlHelper.send_light_color_temp(
                                getTempValue(mColorTemp),
                                DeviceDetailActivity.DIRECT_CONTROL_IP,
                                DeviceDetailActivity.DIRECT_CONTROL_KEY
                            )
                        } else if (direct_requesting_mode == REQUESTMODE.POWER_ON) {
                            // No method here sets the power modes; the thread handles them only if
                            // direct_requesting_mode is set to them from outside.
                            success = directControlHelper.send_powerstate(
                                true,
                                DeviceDetailActivity.DIRECT_CONTROL_IP,
                                DeviceDetailActivity.DIRECT_CONTROL_KEY
                            )
                        } else if (direct_requesting_mode == REQUESTMODE.POWER_OFF) {
                            success = directControlHelper.send_powerstate(
                                false,
                                DeviceDetailActivity.DIRECT_CONTROL_IP,
                                DeviceDetailActivity.DIRECT_CONTROL_KEY
                            )
                        }
                        if (!success) {
                            try {
                                sleep(100)
                            } catch (e: InterruptedException) {
                                // An interrupt from onDestroy ends the thread here or at the outer
                                // sleep, whichever it reaches first.
                                return
                            }
                        }
                    }
                    direct_requesting_mode = REQUESTMODE.NOTHING
                }
                try {
                    sleep(100)
                } catch (e: InterruptedException) {
                    return
                }
            }
        }
    }

    /**
     * Performs the direct sends for the worker thread; each send returns whether it succeeded.
     */
    private val directControlHelper = SoftAP_Helper()


    /**
     * Assigned in initView; reading it before onCreateView throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var viewHolder: ViewHolder


    private var primary_color: Int? = null
    /**
     * Thumb drawables, recoloured to the current selection on each arc move and sized in onCreate.
     */
    private var color_selection_shape_drawable: ShapeDrawable? = ShapeDrawable(OvalShape())
    private var white_selection_shape_drawable: ShapeDrawable? = ShapeDrawable(OvalShape())
    private lateinit var mContext: Context

    /**
     * Current color, packed as 0xRRGGBB in the low 24 bits; getRGBFromLong splits it, e.g.
     * 0xFF8040 gives [255, 128, 64].
     */
    var mColor: Long = 0

    /**
     * True while a server request is pending. It changes only through setRequestLock and
     * releaseRequestLock, so the plates, the dialog and the refresh switch together.
     */
    private var mRequestLock: Boolean = false
    /**
     * Used in onCreate for an intrinsic size of 30 and bounds from -30 to 30.
     */
    private val color_selector_size = 30
    /**
     * Only the product "29" button flips this; true shows the color arc, false the white arc.
     */
    var toggle_tw_rgb = true
    /**
     * Mirrors the last mode passed to changeColorSettingMode.
     */
    var mIsModeColor = true
    /**
     * The bar sits one below the percentage: 50 gives the text "50%" and progress 49. -1 means
     * none was given and shows 100% at progress 99.
     */
    private fun updateBrightnessView(progress: Int) {
        if (progress == -1) {
            viewHolder.brightnessLevelTextView?.text = "100%"
            viewHolder.brightnessSeekBar?.progress = 99
        } else {
            viewHolder.brightnessLevelTextView?.text = "$progress%"
            viewHolder.brightnessSeekBar?.progress = progress - 1
        }
    }

    /**
     * Set in onCreate from product_code; initView reads it, so onCreate must run first, which the
     * Fragment lifecycle ensures.
     */
    private lateinit var DEVICE_FEATURE: Feature
    /**
     * Two characters cut from the device id in onCreate, e.g. "26".
     */
    private lateinit var product_code: String
    private var device: NexusDevice? = null

    /**
     * Disables both plates and blocks further requests while a server call is pending. It also
     * shows the progress dialog and stops DeviceDetail's refresh until the reply arrives.
     */
    private fun setRequestLock() {
        mRequestLock = true
        viewHolder.colorCirclePlate?.isEnabled = false
        viewHolder.whiteCirclePlate?.isEnabled = false
        viewHolder.brightnessSeekBar?.isActivated = false
        DeviceDetailActivity.DeviceDetail.createProgressDialog()
        DeviceDetailActivity.DeviceDetail.stopRefresh()
    }

    /**
     * Called from every Retrofit callback, on success or failure, and straight away for rule,
     * scene and Null use; it restarts the refresh with 7000.
     */
    private fun releaseRequestLock() {
        mRequestLock = false

        viewHolder.colorCirclePlate?.isEnabled = true
        viewHolder.whiteCirclePlate?.isEnabled = true
        viewHolder.brightnessSeekBar?.isActivated = true
        DeviceDetailActivity.DeviceDetail.dismissProgressDialog()
        DeviceDetailActivity.DeviceDetail.startRefresh(7000)
    }

    /**
     * False while a request is pending; the preset buttons check it before acting.
     */
    fun isAvailableToControl(): Boolean {
        return !mRequestLock
    }

    /**
     * Views looked up once in initView; each may be null if the layout lacks its id, hence the ?.
     * calls.
     */
    private class ViewHolder {
        var rootView: LinearLayout? = null
        var colorPresetLayout: FrameLayout? = null
        var whitePresetLayout: FrameLayout? = null
        var colorCirclePlate: SeekArc? = null
        var whiteCirclePlate: SeekArcWhite? = null
        var brightnessSeekBar: SeekBar? = null
        var brightnessLevelTextView: TextView? = null
        var whiteOnlyButton: ImageView? = null
        var whiteOnlyText: TextView? = null
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Builds the whole view in initView and does not use inflater or container.
        return initView()
    }

    /**
     * Adds behaviour that depends on dialog mode and on product_code, both settled in onCreate.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (isDialog) {
            view.isFocusableInTouchMode = true
            view.requestFocus()
            view.setOnKeyListener(object : View.OnKeyListener {
                override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
                    // Only the back key's ACTION_UP is consumed and calls onDismiss; ACTION_DOWN
                    // and all other keys pass through.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (event.action == KeyEvent.ACTION_UP) {
                            onDismiss()
                            return true
                        }
                        return false
                    }
                    return false
                }
            })
        }
        // "26" shows a separate white-only arc. "28" shows a button that sends a COLOR_TEMP
        // request, and "29" a button that switches between the two arcs. Any other code hides the
        // button.
        if (product_code == "26") {
            rootView?.findViewById<View>(R.id.fragment_light_color_seekArc_white_only)?.visibility =
                View.VISIBLE
        } else if (product_code == "28") {
            viewHolder.whiteOnlyButton?.visibility = View.VISIBLE
            viewHolder.whiteOnlyButton?.setOnClickListener {
                // For "28" the white arc stays hidden, so the value sent is 2200 unless mColorTemp
                // is set from outside.
                updateToServer(REQUESTMODE.COLOR_TEMP)
            }
            viewHolder.whiteOnlyText?.visibility = View.VISIBLE
        } else if (product_code == "29") {
            viewHolder.whiteOnlyButton?.visibility = View.VISIBLE
            viewHolder.whiteOnlyButton?.setImageResource(R.drawable.color_setting_toggle_tw)
            viewHolder.whiteOnlyButton?.setOnClickListener {
                // Each tap flips the mode, swaps the visible arc and preset row, and sets the icon
                // matching the new toggle_tw_rgb value before bringing the button to the front.
                toggle_tw_rgb = !toggle_tw_rgb
                changeColorSettingMode(toggle_tw_rgb)
                if (toggle_tw_rgb) {
                    viewHolder.whiteOnlyButton?.setImageResource(R.drawable.color_setting_toggle_tw)
                } else {
                    viewHolder.whiteOnlyButton?.setImageResource(R.drawable.color_setting_toggle_rgb)
                }
                viewHolder.whiteOnlyButton?.bringToFront()
            }
        } else {
            viewHolder.whiteOnlyButton?.visibility = View.GONE
        }
    }


    /**
     * Inflates the layout, wires the bar, both arcs and the presets, then applies DEVICE_FEATURE.
     * The color arc shows when RGB is enabled and the white arc otherwise; with neither enabled,
     * all four arc and preset views are hidden.
     */
    private fun initView(): View {
        val view = View.inflate(context, R.layout.fragment_light_color_setting_2, null)
        val backContainer = view.findViewById<RelativeLayout>(R.id.back_container)
        // The back bar is visible only in dialog form.
        if (isDialog) {
            backContainer.visibility = View.VISIBLE
            val backBtn = view.findViewById<ImageView>(R.id.room_detail_backBtn)
            backBtn.setOnClickListener {
                onDismiss()
            }
        } else {
            backContainer.visibility = View.GONE
        }

        rootView = view

        viewHolder = ViewHolder()
        viewHolder.rootView = view.findViewById(R.id.fragment_light_color_setting_main) as LinearLayout?
        viewHolder.colorCirclePlate =
            view.findViewById(R.id.fragment_light_color_seekArc) as SeekArc?
        viewHolder.whiteCirclePlate =
            view.findViewById(R.id.fragment_light_color_seekArc_white) as SeekArcWhite?
        viewHolder.brightnessSeekBar =
            view.findViewById(R.id.fragment_light_color_seekBar) as SeekBar?
        viewHolder.brightnessLevelTextView =
            view.findViewById(R.id.fragment_light_color_brightness_level_display) as TextView?
        viewHolder.colorPresetLayout =
            view.findViewById(R.id.preset_color_layout_new) as FrameLayout?
        viewHolder.whitePresetLayout =
            view.findViewById(R.id.preset_color_layout_white_new) as FrameLayout?
        viewHolder.whiteOnlyButton =
            view.findViewById(R.id.fragment_light_white_only_button) as ImageView?
        viewHolder.whiteOnlyText =
            view.findViewById(R.id.fragment_light_color_setting_main_2_color_white_text) as TextView?

        if (usesType == UsesType.RuleOrScene || usesType == UsesType.RoomDialog) {
            // The percentage label starts visible only for rule, scene and room use; single-device
            // use shows it once the bar moves or updateBrightnessViews runs. Only rule and scene
            // use has an initial value to show.
            viewHolder.brightnessLevelTextView?.visibility = View.VISIBLE
            if (usesType == UsesType.RuleOrScene) updateBrightnessView(brightnessProgress)
        } else {
            viewHolder.brightnessLevelTextView?.visibility = View.GONE
        }

        viewHolder.brightnessSeekBar?.setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            // This also fires when code sets the progress, so the listener hears those values too.
            // Progress 0 shows and reports 1%.
            override fun onProgressChanged(seekBar: SeekBar?, brightnessProgress: Int, fromUser: Boolean) {
                viewHolder.brightnessLevelTextView?.visibility = View.VISIBLE
                viewHolder.brightnessLevelTextView?.text = "${brightnessProgress + 1}%"
                lightColorSettingListener?.OnBrightnessSeekProgressChanged(brightnessProgress + 1)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            // Only releasing the bar sends a request; dragging just updates the label and the
            // listener.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                updateToServer(REQUESTMODE.BRIGHTNESS)
                lightColorSettingListener?.OnBrightnessSeekStopTracking(seekBar!!.progress + 1)
            }
        })

        viewHolder.colorCirclePlate?.setOnSeekArcChangeListener(object :
            SeekArc.OnSeekArcChangeListener {
            override fun onProgressChanged(seekArc: SeekArc?, progress: Int, fromUser: Boolean) {
                // The arc's own progress, not the progress parameter, is mapped to the color.
                mColor = AppUnity.progressColorToRGB(seekArc!!.progress)
                color_selection_shape_drawable?.paint?.color = mColor.toInt()
                seekArc.setThumbImage(color_selection_shape_drawable)
                lightColorSettingListener?.OnColorSeekArcProgressChanged(getRGBFromLong())
            }

            override fun onStartTrackingTouch(seekArc: SeekArc?) {}

            // Releasing the color arc hides the white arc's thumb, then sends mColor as a COLOR
            // request.
            override fun onStopTrackingTouch(seekArc: SeekArc?) {
                viewHolder.whiteCirclePlate?.setThumbVisible(false)
                setLightColor(mColor)
                lightColorSettingListener?.OnColorSeekArcStopTracking(getRGBFromLong())
            }
        })

        viewHolder.whiteCirclePlate?.setOnSeekArcChangeListener(object :
            SeekArcWhite.OnSeekArcChangeListener {
            // Logs mColor before it is recomputed, so each entry shows the previous color.
            override fun onProgressChanged(
                seekArc: SeekArcWhite?,
                progress: Int,
                fromUser: Boolean
            ) {
                //ライトカラー、コンソールログ
                Log.i("Color", String.format("%08X", mColor.toInt()))
                // progressWhiteToRGB returns the Kelvin value first and the display color second.
                val output = AppUnity.progressWhiteToRGB(seekArc!!.progress, seekArc)
                mColorTemp = output[0]
                mColor = output[1].toLong()
                white_selection_shape_drawable?.paint?.color = mColor.toInt()
                seekArc.setThumbImage(white_selection_shape_drawable)
                lightColorSettingListener?.OnColorTempSeekArcProgressChanged(
                    getRGBFromLong(),
                    mColorTemp
                )
            }

            override fun onStartTrackingTouch(seekArc: SeekArcWhite?) {}

            // Sends color and Kelvin together as a COLOR_TEMP request; for a single device the
            // server call carries only mColorTemp.
            override fun onStopTrackingTouch(seekArc: SeekArcWhite?) {
                viewHolder.colorCirclePlate?.setThumbVisible(false)
                setLightColor(mColor, mColorTemp)
                lightColorSettingListener?.OnColorTempSeekArcStopTracking(
                    getRGBFromLong(),
                    mColorTemp
                )
            }
        })
        initPresetColorButtons()

        // With both features on, the screen starts in color mode and the "29" toggle can switch
        // it. "27" (temperature only) shows the white arc. "26" (neither) hides everything,
        // leaving only the white-only arc that onViewCreated shows.
        changeColorSettingMode(DEVICE_FEATURE.is_enabled_rgb)
        if (DEVICE_FEATURE.is_enabled_color_temp && DEVICE_FEATURE.is_enabled_rgb) {
            return view
        }
        if (!DEVICE_FEATURE.is_enabled_color_temp && !DEVICE_FEATURE.is_enabled_rgb) {
            viewHolder.colorCirclePlate?.visibility = View.GONE
            viewHolder.colorPresetLayout?.visibility = View.GONE
            viewHolder.whiteCirclePlate?.visibility = View.GONE
            viewHolder.whitePresetLayout?.visibility = View.GONE
        }
        return view
    }

    /**
     * The stored response is cleared before the lock check, so even an ignored request discards
     * the last result. Rule/scene use, and a fragment the system rebuilt (usesType Null), never
     * call the server. They take and release the lock at once, and values reach the caller only
     * through lightColorSettingListener.
     */
    private fun updateToServer(request_mode: REQUESTMODE) {
        mColorResponse = ColorResponse(null, null)
        if (mRequestLock) return
        // Device and room requests are chosen by usesType, and their Retrofit callbacks release
        // the lock.
        setRequestLock()
        if (usesType == UsesType.Device) updateSignleDeviceToServer(request_mode)
        if (usesType == UsesType.RoomDialog) updateMutliDeviceToServer(request_mode)
        if (usesType == UsesType.RuleOrScene || usesType == UsesType.Null) releaseRequestLock()
    }

    /**
     * Sends one device's change by id and hands the same mode to the direct-control thread in
     * parallel. Color goes as three decimal channel strings, e.g. 0xFF8040 as "255", "128", "64";
     * brightness as bar progress plus one; temperature as mColorTemp. Both color paths use
     * ColorRetrofitCallback.
     */
    private fun updateSignleDeviceToServer(request_mode: REQUESTMODE) {
        direct_requesting_mode = request_mode
        if (request_mode == REQUESTMODE.COLOR) {
            val rgb = getRGBFromLong()
            RetrofitAPI.setWLColor(
                device!!.id,
                rgb[0].toString(),
                rgb[1].toString(),
                rgb[2].toString(),
                ColorRetrofitCallback(this)
            )
        } else if (request_mode == REQUESTMODE.BRIGHTNESS) {
            RetrofitAPI.setWLBrightnessValue(
                device!!.id,
                (viewHolder.brightnessSeekBar!!.progress + 1).toString(),
                BrightnessRetrofitCallback(this)
            )
        } else if (request_mode == REQUESTMODE.COLOR_TEMP) {
            RetrofitAPI.setWLColorTemp(
                device!!.id,
                mColorTemp.toString(),
                ColorRetrofitCallback(this)
            )
        }
    }

    /**
     * Room version: the same values go to every id in devices, with no direct-control hand-off,
     * and the Kelvin request gets ColorTempRetrofitCallback.
     */
    private fun updateMutliDeviceToServer(request_mode: REQUESTMODE) {
        if (request_mode == REQUESTMODE.COLOR) {
            val rgb = getRGBFromLong()
            RetrofitAPI.multiControl_Light_Color_RGB(
                devices,
                rgb[0].toString(),
                rgb[1].toString(),
                rgb[2].toString(),
                ColorRetrofitCallback(this)
            )
        } else if (request_mode == REQUESTMODE.BRIGHTNESS) {
            RetrofitAPI.multiControl_Light_Color_Brightness(
                devices,
                (viewHolder.brightnessSeekBar!!.progress + 1).toString(),
                BrightnessRetrofitCallback(this)
            )
        } else if (request_mode == REQUESTMODE.COLOR_TEMP) {
            RetrofitAPI.multiControl_Light_Color_White_Kelvin(
                devices,
                mColorTemp.toString(),
                ColorTempRetrofitCallback(this)
            )
        }
    }

    /**
     * Splits mColor into red, green and blue, each 0 to 255 after the 0xff mask.
     */
    private fun getRGBFromLong(): LongArray {
        return longArrayOf(mColor shr 16 and 0xff, mColor shr 8 and 0xff, mColor shr 0 and 0xff)
    }

    /**
     * Reads the reply's "resData" object as DeviceFeverData and repacks R, G and B as 0xRRGGBB,
     * e.g. 255, 128, 0 gives 0xFF8000. It stores that with colorKelvin in mColorResponse, then
     * asks DeviceDetail to update its socket.
     */
    private fun updateFromRequestResult(result: String) {
        val fullResponse = Gson().fromJson(result, JsonObject::class.java)
        val deviceFeverData: DeviceFeverData =
            Gson().fromJson(fullResponse["resData"], DeviceFeverData::class.java)
        val rgb =
            (deviceFeverData.colorR.toInt() shl 16) or (deviceFeverData.colorG.toInt() shl 8) or deviceFeverData.colorB.toInt()
        mColorResponse?.colorRGB = rgb
        mColorResponse?.colorKelvin = deviceFeverData.colorKelvin
        //ライトカラー、コンソールログ
        Log.i("return color", String.format("%06X ", mColorResponse?.colorRGB))
        Log.i("return color kelvin", String.format("%d ", mColorResponse?.colorKelvin))

        DeviceDetailActivity.DeviceDetail.updateSocket()
    }

    /**
     * Used by the color arc and color presets: a plain color carries no Kelvin, so the stored one
     * is cleared before sending.
     */
    private fun setLightColor(color: Long) {
        mColor = color
        mColorResponse?.colorKelvin = null
        updateToServer(REQUESTMODE.COLOR)
    }

    /**
     * Used by the white arc and white presets: keeps color and Kelvin together and sends
     * COLOR_TEMP.
     */
    private fun setLightColor(color: Long, color_temp: Int) {
        mColor = color
        mColorTemp = color_temp
        mColorResponse?.colorKelvin = color_temp
        updateToServer(REQUESTMODE.COLOR_TEMP)
    }

    /**
     * Afterwards exactly one arc and its preset row are visible.
     */
    private fun changeColorSettingMode(IS_COLOR_MODE: Boolean) {
        mIsModeColor = IS_COLOR_MODE
        if (IS_COLOR_MODE) {
            viewHolder.colorPresetLayout?.visibility = View.VISIBLE
            viewHolder.whitePresetLayout?.visibility = View.GONE

            viewHolder.colorCirclePlate?.visibility = View.VISIBLE
            viewHolder.whiteCirclePlate?.visibility = View.GONE
        } else {
            viewHolder.colorPresetLayout?.visibility = View.GONE
            viewHolder.whitePresetLayout?.visibility = View.VISIBLE

            viewHolder.colorCirclePlate?.visibility = View.GONE
            viewHolder.whiteCirclePlate?.visibility = View.VISIBLE
        }
    }

    /**
     * Stops the direct-control thread, which exits at its next sleep.
     */
    override fun onDestroy() {
        super.onDestroy()
        direct_request.interrupt()
    }

    /**
     * Starts the direct-control thread, reads the arguments, then fixes product_code,
     * DEVICE_FEATURE, mContext and the selector drawables that initView and the listeners depend
     * on.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        direct_request.start()
        // Each argument is read only if its key is present, so absent keys keep the field
        // defaults.
        if (arguments != null) {
            if (arguments!!.containsKey(ARG_DEVICES)) {
                devices = arguments!!.getString(ARG_DEVICES)
            }
            if (arguments!!.containsKey(ARG_IS_DIALOG)) {
                isDialog = arguments!!.getBoolean(ARG_IS_DIALOG)
            }
            if (arguments!!.containsKey(ARG_DEVICE_ID)) {
                device = DeviceManager.getSharedManager().getDeviceByID(arguments?.getString(ARG_DEVICE_ID))
            }
            if (arguments!!.containsKey(ARG_LISTENER)) {
                // A failed deserialisation is logged and leaves the listener null, so every
                // listener call is skipped.
                try {
                    lightColorSettingListener =
                        arguments!!.getSerializable(ARG_LISTENER) as LightColorSettingListener?
                } catch (e: Exception) {
                    Log.e("LightColorSetting", e.message)
                    Log.e("LightColorSetting", "LightColorSettingListener not work")
                }
            }
            if (arguments!!.containsKey(ARG_BRIGHTNESS_PROGRESS)) {
                brightnessProgress = arguments!!.getInt(ARG_BRIGHTNESS_PROGRESS)
            }
        }
        // Product code is embedded in the device id
        product_code = device?.id?.substring(5, 7).toString()
        // If device is null, the chain yields the text "null", which falls to the default with
        // both features on. The mapping is "26" neither, "27" temperature only, "28" RGB only, and
        // any other code both.
        DEVICE_FEATURE = when (product_code) {
            "26" -> Feature(false, false)
            "27" -> Feature(false, true)
            "28" -> Feature(true, false)
            else -> Feature(true, true)
        }
        initDialogSetting()
        // getTitle and the Retrofit failure toasts use this context.
        mContext = context!!
        primary_color = context?.resources?.getColor(R.color.colorAccent)
        // The intrinsic size is 30, while the bounds span -30 to 30, a 60 by 60 box centered on
        // the origin.
        color_selection_shape_drawable?.intrinsicHeight = color_selector_size
        color_selection_shape_drawable?.intrinsicWidth = color_selector_size
        color_selection_shape_drawable?.bounds =
            Rect(-color_selector_size, -color_selector_size, color_selector_size, color_selector_size)
        white_selection_shape_drawable?.intrinsicHeight = color_selector_size
        white_selection_shape_drawable?.intrinsicWidth = color_selector_size
        white_selection_shape_drawable?.bounds =
            Rect(-color_selector_size, -color_selector_size, color_selector_size, color_selector_size)
    }

    private fun initDialogSetting() {

    }

    private fun onDismiss() {

    }

    /**
     * Builds two rows of five preset buttons, where index 0 of each table row is what the button
     * shows. Color presets send index 1 as the color. White presets send index 1 as the color and
     * index 3 as Kelvin, and report index 2 to the listener.
     */
    private fun initPresetColorButtons() {
        val preset_color = PresetColorButtons(
            context,
            intArrayOf(
                Common.PRESET_COLOR_REF[0][0],
                Common.PRESET_COLOR_REF[1][0],
                Common.PRESET_COLOR_REF[2][0],
                Common.PRESET_COLOR_REF[3][0],
                Common.PRESET_COLOR_REF[4][0]
            ),
            object : PresetColorButtons.OnColorButtonClick {
                override fun onClick(position: Int, view: View) {
                    // Ignored while a request is pending, so neither the thumbs nor the listener
                    // change.
                    if (!isAvailableToControl()) return
                    val colorIn = Common.PRESET_COLOR_REF[position][1]
                    setLightColor(colorIn.toLong())
                    viewHolder.colorCirclePlate?.setThumbVisible(false)
                    viewHolder.whiteCirclePlate?.setThumbVisible(false)
                    lightColorSettingListener?.OnColorPresetClick(getRGBFromLong())
                }
            })
        val preset_white = PresetColorButtons(
            context,
            intArrayOf(
                Common.PRESET_COLOR_WHITE_REF[0][0],
                Common.PRESET_COLOR_WHITE_REF[1][0],
                Common.PRESET_COLOR_WHITE_REF[2][0],
                Common.PRESET_COLOR_WHITE_REF[3][0],
                Common.PRESET_COLOR_WHITE_REF[4][0]
            ),
            object : PresetColorButtons.OnColorButtonClick {
                override fun onClick(position: Int, view: View) {
                    if (!isAvailableToControl()) return
                    val colorIn = Common.PRESET_COLOR_WHITE_REF[position][1]
                    val rgb = Common.PRESET_COLOR_WHITE_REF[position][2]
                    val kelvin = Common.PRESET_COLOR_WHITE_REF[position][3]
                    setLightColor(colorIn.toLong(), kelvin)
                    viewHolder.colorCirclePlate?.setThumbVisible(false)
                    viewHolder.whiteCirclePlate?.setThumbVisible(false)
                    // The listener gets the table's index 2 split into channels, not mColor.
                    lightColorSettingListener?.OnColorTempPresetClick(
                        getRGBFromLong(rgb),
                        kelvin
                    )
                }
            })

        // One params object is shared by both rows: full width and content height.
        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.FILL_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        preset_color.layoutParams = layoutParams
        preset_white.layoutParams = layoutParams

        // Both preset layouts must exist in the layout, or the !! throws.
        viewHolder.colorPresetLayout!!.addView(preset_color)
        viewHolder.whitePresetLayout!!.addView(preset_white)
    }

    /**
     * Brightness is updated only when colorBrightness is present, and a device without
     * deviceFeverData returns early at the null checks below.
     */
    fun updateView(_device: Device?) {
        viewHolder.rootView?.visibility = View.VISIBLE
        _device?.deviceFeverData?.colorBrightness?.let { updateBrightnessViews(it) }

        if (_device?.deviceFeverData?.colorR == null) return
        if (_device.deviceFeverData?.colorG == null) return
        if (_device.deviceFeverData?.colorB == null) return

        // Packs the reported channels as 0xRRGGBB, e.g. R 0, G 255, B 128 gives 0x00FF80, and
        // records them with the reported Kelvin; the arcs themselves are not moved.
        mColor = (_device.deviceFeverData!!.colorR.toLong() shl 16) or (_device.deviceFeverData!!.colorG.toLong() shl 8) or _device.deviceFeverData!!.colorB.toLong()
        mColorResponse = ColorResponse(mColor.toInt(), _device.deviceFeverData?.colorKelvin)
    }

    /**
     * Does nothing while a request is pending. Levels 0 and 1 both put the bar at 0 but are
     * labelled "0%" and "1%". Setting the progress fires the bar's listener, which writes its own
     * label first, so the label set here wins.
     */
    fun updateBrightnessViews(level: Int) {
        if (mRequestLock) return
        if (level == 0) {
            viewHolder.brightnessSeekBar?.progress = 0
            viewHolder.brightnessLevelTextView?.text = "0%"
        } else {
            viewHolder.brightnessSeekBar?.progress = (level - 1)
            viewHolder.brightnessLevelTextView?.text = "$level%"
        }
        viewHolder.brightnessLevelTextView?.visibility = View.VISIBLE
    }

    /**
     * Shared by color requests for one device and for rooms. The lock is released before parsing,
     * so it is freed on both outcomes even if parsing throws.
     */
    private class ColorRetrofitCallback(lightColorSettingFragment: LightColorSetting2) :
        RetrofitAPI.RetrofitCallback<String> {
        private val fragment = lightColorSettingFragment

        override fun onSuccess(response: String?) {
            fragment.releaseRequestLock()
            fragment.updateFromRequestResult(response!!)
        }

        override fun onFail(error: String?) {
            fragment.releaseRequestLock()
            Toast.makeText(fragment.mContext, "Failed to set color", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Handles brightness requests the same way, with its own failure text.
     */
    private class BrightnessRetrofitCallback(lightColorSettingFragment: LightColorSetting2) :
        RetrofitAPI.RetrofitCallback<String> {
        private val fragment = lightColorSettingFragment

        override fun onSuccess(response: String?) {
            fragment.releaseRequestLock()
            fragment.updateFromRequestResult(response!!)
        }

        override fun onFail(error: String?) {
            fragment.releaseRequestLock()
            Toast.makeText(fragment.mContext, "Failed to set color brightness", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Used only for the room Kelvin request, with the same steps as ColorRetrofitCallback.
     */
    private class ColorTempRetrofitCallback(lightColorSettingFragment: LightColorSetting2) :
        RetrofitAPI.RetrofitCallback<String> {
        private val fragment = lightColorSettingFragment

        override fun onSuccess(response: String?) {
            fragment.releaseRequestLock()
            fragment.updateFromRequestResult(response!!)
        }

        override fun onFail(error: String?) {
            fragment.releaseRequestLock()
            Toast.makeText(fragment.mContext, "Failed to set color", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Converts a Kelvin value to the four uppercase hex digits the direct color-temperature
     * command takes. Products "26" and "28" always get "FFFF". Otherwise temp must equal one of
     * nine entries of Common.COLOR_TEMP_AVAILABLE_VALUES, each mapped to a two-byte pair; any
     * other value also returns "FFFF".
     */
    fun getTempValue(temp: Int): String {
        var return_value = "FFFF"
        if (product_code == "28") {
            return return_value
        } else if (product_code == "26") {
            return return_value
        }
        if (temp == Common.COLOR_TEMP_AVAILABLE_VALUES[8]) {
            return_value = String.format("%02X%02X", 3, 248)
        } else if (temp == Common.COLOR_TEMP_AVAILABLE_VALUES[7]) {
            return_value = String.format("%02X%02X", 30, 220)
        } else if (temp == Common.COLOR_TEMP_AVAILABLE_VALUES[6]) {
            return_value = String.format("%02X%02X", 58, 193)
        } else if (temp == Common.COLOR_TEMP_AVAILABLE_VALUES[5]) {
            return_value = String.format("%02X%02X", 85, 165)
        } else if (temp == Common.COLOR_TEMP_AVAILABLE_VALUES[4]) {
            return_value = String.format("%02X%02X", 113, 138)
        } else if (temp == Common.COLOR_TEMP_AVAILABLE_VALUES[3]) {
            return_value = String.format("%02X%02X", 140, 110)
        } else if (temp == Common.COLOR_TEMP_AVAILABLE_VALUES[2]) {
            return_value = String.format("%02X%02X", 167, 83)
        } else if (temp == Common.COLOR_TEMP_AVAILABLE_VALUES[1]) {
            return_value = String.format("%02X%02X", 195, 55)
        } else if (temp == Common.COLOR_TEMP_AVAILABLE_VALUES[0]) {
            return_value = String.format("%02X%02X", 222, 27)
        }
        return return_value
    }

    /**
     * Int version for preset values: toLong sign-extends, but the 0xff masks keep each channel 0
     * to 255, e.g. an int with alpha 0xFF and color 0x102030 gives [16, 32, 48].
     */
    private fun getRGBFromLong(color: Int): LongArray {
        val returnColor: Long = color.toLong()
        return longArrayOf(returnColor shr 16 and 0xff, returnColor shr 8 and 0xff, returnColor shr 0 and 0xff)
    }

    /**
     * What a request carries: the direct thread handles all five active modes, while the server
     * paths handle COLOR, BRIGHTNESS and COLOR_TEMP.
     */
    enum class REQUESTMODE {
        COLOR,
        BRIGHTNESS,
        COLOR_TEMP,
        POWER_ON,
        POWER_OFF,
        NOTHING
    }

    /**
     * Chosen by the newInstance overloads; it decides whether updateToServer calls one device, a
     * room, or nobody.
     */
    private enum class UsesType {
        Null, Device, RoomDialog, RuleOrScene
    }

    /**
     * Copies the flags into the is_enabled_ properties that initView reads.
     */
    private class Feature(val rgb: Boolean, val temp: Boolean) {
        val is_enabled_rgb: Boolean
        val is_enabled_color_temp: Boolean

        init {
            is_enabled_rgb = rgb
            is_enabled_color_temp = temp
        }
    }
    /**
     * Identifies this screen as the light color sub-screen.
     */
    override fun getType(): SubScreenType {
        return SubScreenType.SubScreenLightColor
    }

    /**
     * Needs mContext, so it is only valid after onCreate.
     */
    override fun getTitle(): String {
        return mContext.getString(R.string.Setting)
    }
}

/*
 * Runs Android runtime permission requests from an invisible, non-cancelable dialog fragment and
 * reports the outcome through one of two callback interfaces. A companion showDialog sets the case
 * and the listener, then shows the fragment only when something is still missing on API 23+;
 * otherwise it reports success at once. Once its view exists, the fragment fires the system
 * request. onRequestPermissionsResult routes on the request code and, when storage cannot be asked
 * again, falls back to showSettingDialog, which opens a PermissionSettingDialog.
 */
package hk.com.quavonex.netzhome.utils

import android.app.Dialog
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import hk.com.quavonex.netzhome.R

class PermissionCheckDialog:DialogFragment() {

    /**
     * Three request codes let onRequestPermissionsResult tell apart the first full request, the
     * storage retry and a single-case request.
     */
    private val REQUEST_ALL_PERMISSION_CODE = 100
    private val REQUEST_ALL_MUST_PERMISSION = 200
    private val REQUEST_OPTIONAL_PERMISSION_CODE = 300
    /**
     * Defaults to the full set for the platform, which includes location only from API 27 (O_MR1)
     * up. The second showDialog overwrites this before the fragment is shown.
     */
    private var currentPermissionCase = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
        PermissionCases.AllIncludeLocation
    }else{
        PermissionCases.AllExcludeLocation
    }

    /**
     * Each showDialog overload sets exactly one of these listeners. onViewCreated uses whether
     * onPermissionResult is null to choose which set to request.
     */
    private var onAllPermissionResult: OnAllPermissionResult? = null
    private var onPermissionResult:OnPermissionResult? = null

    /**
     * dismissAllowingStateLoss lets the fragment close even after the host's state has been saved;
     * any exception is printed instead of thrown.
     */
    fun onDismiss() {
        try {

            this.dismissAllowingStateLoss()
        } catch (e: Exception) {
            e.printStackTrace()


        }
    }

    private fun forceRemove() {
        val t = fragmentManager?.beginTransaction()
        t?.remove(this)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        try {
            super.onActivityCreated(savedInstanceState)
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }

    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return Dialog(context!!)
    }

    /**
     * Not cancelable, so a back press or an outside tap cannot close the fragment while a system
     * request is pending.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCancelable = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.activity_blank_dummy, container)
    }

    /**
     * The layout is hidden because the fragment only hosts the system prompt. With no single-case
     * listener set, as after the first showDialog, the full set for the API level is requested
     * under code 100. Otherwise the chosen case is requested under code 300.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.visibility = View.INVISIBLE
        if ((currentPermissionCase == PermissionCases.AllIncludeLocation && currentPermissionCase == PermissionCases.AllExcludeLocation) || ( onPermissionResult == null)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                requestPermissions(PermissionCases.AllIncludeLocation.permissionArray, REQUEST_ALL_PERMISSION_CODE)
            }else{
                requestPermissions(PermissionCases.AllExcludeLocation.permissionArray, REQUEST_ALL_PERMISSION_CODE)
            }
        } else {
            requestPermissions(currentPermissionCase.permissionArray, REQUEST_OPTIONAL_PERMISSION_CODE)
        }
    }

    /**
     * ANDs the grant state of each storage permission, so a single denial gives false. A null
     * context compares unequal to PERMISSION_GRANTED and also gives false.
     */
    private fun checkAllMustPermissions():Boolean {
        var isPass = true
        val array = PermissionCases.Must.permissionArray
        if (array.isNotEmpty()) {
            for (permission in array) {
                isPass = isPass && (context?.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED)
            }
        }
        return isPass
    }

    private fun isAllMustPermissionCanShowDialog():Boolean {
        var isPass = true
        val array = PermissionCases.Must.permissionArray
        if (array.isNotEmpty()) {
            for (permission in array) {
                // True only when no storage permission can still be asked for: each one is either
                // granted or permanently denied.
                isPass = isPass && ((context?.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) || !(shouldShowRequestPermissionRationale(permission)))
            }
        }
        return isPass
    }

    /**
     * Asks again only for the storage pair, under code 200, so the answer returns to the retry
     * branch of onRequestPermissionsResult.
     */
    private fun requestAllMustPermission() {
        requestPermissions(PermissionCases.Must.permissionArray, REQUEST_ALL_MUST_PERMISSION)
    }

    /**
     * Same AND as checkAllMustPermissions, but over currentPermissionCase and with a context
     * passed in. This lets the companion run it before the fragment is attached.
     */
    private fun checkCurrentPermissions(context: Context):Boolean {
        var isPass = true
        val array = currentPermissionCase.permissionArray
        if (array.isNotEmpty()) {
            for (permission in array) {
                isPass = isPass && (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED)
            }
        }
        return isPass
    }

    private fun isCurrentPermissionCanShowDialog():Boolean {
        var isPass = true
        val array = currentPermissionCase.permissionArray
        if (array.isNotEmpty()) {
            for (permission in array) {

            }
        }
        return isPass
    }

    /**
     * isAll selects the storage pair; otherwise the current case is used. Permissions are scanned
     * in order, and the first one that is not granted and has no rationale gets a settings prompt.
     * The loop then breaks, so denial is reported once, by that prompt's listener. Example: Must
     * is [READ, WRITE]; with READ granted and WRITE refused for good, index 0 is skipped and index
     * 1 shows the storage prompt.
     */
    private fun showSettingDialog(isAll: Boolean) {
        val permissionArray = (if (isAll) {
            PermissionCases.Must.permissionArray
        } else {
            currentPermissionCase.permissionArray
        })
        if (permissionArray.isNotEmpty()) {
            for ((i, permission) in permissionArray.withIndex()) {
                if (((context == null) || (context?.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)) && !(shouldShowRequestPermissionRationale(permission))) {
                    var title = ""
                    var messages = ""
                    // The app name is wrapped in HTML bold tags, and PermissionSettingDialog
                    // renders the title and message through Html.fromHtml.
                    val appName = "<b>" + getString(R.string.app_name) + "</b> "
                    if (permission == PermissionCases.Camera.getPermissionString()) {
                        title = getString(R.string.permission_setting_dialog_camera_title)
                        messages = appName + getString(R.string.permission_setting_dialog_camera_message1)
                        // The second sentence is appended only when its string is non-blank after
                        // trimming. Each sentence starts with the app name.
                        if (getString(R.string.permission_setting_dialog_camera_message2).trim().count() > 0) {
                            messages = messages + " " + appName + getString(R.string.permission_setting_dialog_camera_message2)
                        }
                    } else if (permission == PermissionCases.AccessCoarseLocation.getPermissionString()) {
                        title = "<b>" + getString(R.string.permission_setting_dialog_locaiton_title) + "</b>"
                        messages = appName + getString(R.string.permission_setting_dialog_locaiton_message)
                    } else if (permission == PermissionCases.ReadExternalStorage.getPermissionString() || permission == PermissionCases.WriteExternamStroage.getPermissionString()) {
                        title = getString(R.string.permission_setting_dialog_storage_title)
                        messages = appName + getString(R.string.permission_setting_dialog_storage_message1)
                        if (getString(R.string.permission_setting_dialog_storage_message2).trim().count() > 0) {
                            messages = messages + " " + appName + getString(R.string.permission_setting_dialog_storage_message2)
                        }
                    }
                    // A permission with no text here, such as RECORD_AUDIO, gets no prompt, and
                    // the scan moves on.
                    if ((title.count() > 0 && messages.count() > 0)) {
                        PermissionSettingDialog.showDialog(childFragmentManager, title, messages, object: PermissionSettingDialog.OnDismissListener {
                            // In the storage path the check dialog stays open and is handed to
                            // onMustDenied. In the single-case path it dismisses itself after
                            // onDenied.
                            override fun onDismiss(d: PermissionSettingDialog) {
                                d.onDismiss()
                                if (isAll) {
                                    onAllPermissionResult?.onMustDenied(this@PermissionCheckDialog)
                                } else {
                                    onPermissionResult?.onDenied()
                                    this@PermissionCheckDialog.onDismiss()
                                }
                            }
                        })
                        break
                    }
                }
                // At the last index this is reached only when no prompt was shown, so denial is
                // still reported without a settings prompt. Earlier indexes just continue.
                if (i != permissionArray.count() - 1) {
                    continue
                } else {
                    if (isAll) {
                        onAllPermissionResult?.onMustDenied(this)
                    } else {
                        onPermissionResult?.onDenied()
                        onDismiss()
                    }
                }
            }
        }
    }

    /**
     * Full set: if storage is missing, storage is asked for again. Storage set: while any storage
     * permission can still be asked, it is asked again; once none can be asked any more, the
     * settings prompt is shown.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // The grantResults passed to onGranted come from the latest request; for code 100 they
        // cover the full set, not only storage.
        if (requestCode == REQUEST_ALL_PERMISSION_CODE) {
            if(checkAllMustPermissions()) {
                onAllPermissionResult?.onGranted(grantResults)
                onDismiss()
            }else{
                requestAllMustPermission()
            }
        }else if(requestCode == REQUEST_ALL_MUST_PERMISSION){
            if(checkAllMustPermissions()) {
                onAllPermissionResult?.onGranted(grantResults)
                onDismiss()
            }else{
                if(isAllMustPermissionCanShowDialog()) {
                    showSettingDialog(true)
                }else{
                    requestAllMustPermission()
                }
            }
        }else if (requestCode == REQUEST_OPTIONAL_PERMISSION_CODE){
            if(checkCurrentPermissions(context!!)) {
                onPermissionResult?.onGranted()
                onDismiss()
            }else{
                if(isCurrentPermissionCanShowDialog()) {
                    showSettingDialog(false)
                }else{
                    onPermissionResult?.onDenied()
                    onDismiss()
                }
            }
        }
    }

    /**
     * onGranted gets an empty array when the companion skips the request. onMustDenied receives
     * the still-open dialog, so the caller decides whether to close it.
     */
    interface OnAllPermissionResult {
        fun onGranted(grantResults: IntArray)
        fun onMustDenied(d: PermissionCheckDialog)
    }

    interface OnPermissionResult {
        fun onGranted()
        fun onDenied()
    }

    companion object {
        /**
         * Checks the default full set. Below API 23, or when every permission is held, onGranted
         * is called with an empty IntArray and no fragment is shown.
         */
        fun showDialog(context: Context, fm: FragmentManager, onAllPermissionResult: OnAllPermissionResult) {
            val dialog = PermissionCheckDialog()
            dialog.onAllPermissionResult = onAllPermissionResult
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !dialog.checkCurrentPermissions(context)) {
                dialog.show(fm, PermissionCheckDialog::class.java.name)
            } else {
                onAllPermissionResult.onGranted(arrayOf<Int>().toIntArray())
            }
        }

        /**
         * Below API 27, an AccessCoarseLocation request is reported as granted without asking. Any
         * other case is shown whenever one of its permissions is missing on API 23+.
         */
        fun showDialog(context: Context,fm: FragmentManager, permissionCase: PermissionCases, onPermissionResult: OnPermissionResult) {
            val dialog = PermissionCheckDialog()
            dialog.currentPermissionCase = permissionCase
            dialog.onPermissionResult = onPermissionResult
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !dialog.checkCurrentPermissions(context)) {
                if (permissionCase == PermissionCases.AccessCoarseLocation) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                        dialog.show(fm, PermissionCheckDialog::class.java.name)
                    } else {
                        onPermissionResult.onGranted()
                    }
                } else {
                    dialog.show(fm, PermissionCheckDialog::class.java.name)
                }
            } else {
                onPermissionResult.onGranted()
            }
        }
    }
}

/*
 * Shows a non-cancelable alert with a caller-supplied HTML title and message, a dismiss button,
 * and a button that opens this app's settings page. showDialog fills the fields and the listener
 * before showing. Every exit, including a failed show, ends in the listener's onDismiss, so the
 * caller can report denial.
 */
package hk.com.quavonex.netzhome.utils

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.Html

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import hk.com.quavonex.netzhome.R

class PermissionSettingDialog : DialogFragment(){

    private var titleString = ""
    private var messageString = ""
    private var onDismissListener: OnDismissListener? = null

    /**
     * If showing throws, for example after the fragment manager has saved state, the listener is
     * called at once so the caller's flow is not left waiting.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {

            super.show(manager, tag)
        } catch (e: Exception) {
            onDismissListener?.onDismiss(this)
        }

    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(context)
        // FROM_HTML_MODE_LEGACY exists from API 24 (N); older levels use the single-argument
        // fromHtml.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setTitle(Html.fromHtml(titleString, Html.FROM_HTML_MODE_LEGACY))
            builder.setMessage(Html.fromHtml(messageString, Html.FROM_HTML_MODE_LEGACY))
        }else{
            builder.setTitle(Html.fromHtml(titleString))
            builder.setMessage(Html.fromHtml(messageString))
        }
        val dismiss = getString(R.string.permission_setting_dialog_dismiss)
        val open = getString(R.string.permission_setting_dialog_open)
        builder.setNegativeButton(dismiss, object: DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                onDismissListener?.onDismiss(this@PermissionSettingDialog)
            }
        })
        // Opens the app-details settings screen for this package, then notifies the listener so
        // the caller can report denial.
        builder.setPositiveButton(open, object: DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                val intent = Intent()
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS;
                intent.setData(Uri.fromParts("package", activity?.packageName, null));
                startActivity(intent)
                onDismissListener?.onDismiss(this@PermissionSettingDialog)
            }
        })
        return builder.create();
    }

    /**
     * Called from the listener. dismissAllowingStateLoss lets this close after state is saved, and
     * any exception is printed.
     */
    fun onDismiss() {
        try {

            this.dismissAllowingStateLoss()
        } catch (e: Exception) {
            e.printStackTrace()


        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initDialogSetting()
    }

    private fun initDialogSetting() {
        isCancelable = false
    }

    interface OnDismissListener {
        fun onDismiss(d: PermissionSettingDialog)
    }

    companion object {
        /**
         * The fields are set before show because onCreateDialog reads them when it builds the
         * alert.
         */
        fun showDialog(fm: FragmentManager, titleString: String, messageString: String, onDismissListener: OnDismissListener) {
            val dialog = PermissionSettingDialog()
            dialog.titleString = titleString
            dialog.messageString = messageString
            dialog.onDismissListener = onDismissListener
            dialog.show(fm, PermissionSettingDialog::class.java.name)
        }
    }
}

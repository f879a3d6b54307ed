/*
 * Names fixed groups of Android runtime permissions that the permission dialogs request and check.
 * Each case carries its permission strings in an array.
 */
package hk.com.quavonex.netzhome.utils

import android.Manifest
import java.io.Serializable

enum class PermissionCases (var permissionArray:Array<String>) : Serializable {
    Must(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)),
    AllIncludeLocation(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION)),
    AllExcludeLocation(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO)),
    WriteExternamStroage(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)),
    ReadExternalStorage(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)),
    Camera(arrayOf(Manifest.permission.CAMERA)),
    RecordAudio(arrayOf(Manifest.permission.RECORD_AUDIO)),
    AccessCoarseLocation(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)),
    CameraAndReadExternalStorage(arrayOf(Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE));

    /**
     * Returns the one permission string of a single-permission case, and null for any case that
     * holds two or more. This lets showSettingDialog match a permission against Camera, the
     * storage cases or AccessCoarseLocation by value.
     */
    fun getPermissionString():String?{
        if (permissionArray.size == 1){
            return permissionArray[0]
        }
        return null
    }
}

/*
 * Requests one runtime permission for an activity through the support library, tagged with a code
 * that comes back in the activity's permission result.
 */
package com.pedro.library

import android.app.Activity
import android.support.v4.app.ActivityCompat

class PermissionHelper {
    companion object PermissionHelperCompanion {
        fun requestPermission(activity: Activity, requestCode: Int, permission: String) {
            ActivityCompat.requestPermissions(activity, arrayOf(permission), requestCode)
        }
    }
}

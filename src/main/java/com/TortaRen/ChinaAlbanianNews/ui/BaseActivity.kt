package com.TortaRen.ChinaAlbanianNews.ui

import android.Manifest
import android.content.pm.PackageManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Base of the app's activities; its permissionHelper checks and asks for the camera permission
 * that taking a photo needs.
 */
open class BaseActivity : AppCompatActivity() {

    val permissionHelper = PermissionHelper()

    inner class PermissionHelper {
        fun hasPermission(): Boolean =
            ContextCompat.checkSelfPermission(this@BaseActivity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED

        fun checkPermission() {
            if (!hasPermission()) {
                // Asks only when not granted; the answer comes back under REQUEST_PERMISSION.
                ActivityCompat.requestPermissions(this@BaseActivity, arrayOf(Manifest.permission.CAMERA), REQUEST_PERMISSION)
            }
        }
    }

    companion object {
        /**
         * Must differ from the other request codes these activities handle.
         */
        const val REQUEST_PERMISSION = 100
    }
}

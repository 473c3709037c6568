// Stand-in for org.sourcei.android.permissions.Permissions (sourcei permissions, not served here).
// Own code written from the app's caller (QuoteActivity's download): asks for the storage
// permission and answers once, through a headless fragment, so the activity needs to forward
// nothing.
package org.sourcei.android.permissions

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

object Permissions {

    /**
     * Answers [callback] exactly once with one non-null argument, the permission's name: as
     * `granted` when it is already held or the user gives it, as `denied` when the user refuses.
     */
    fun askWriteExternalStoragePermission(
        activity: FragmentActivity,
        callback: (denied: String?, granted: String?) -> Unit
    ) {
        ask(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, callback)
    }

    @Suppress("DEPRECATION")
    private fun ask(activity: FragmentActivity, permission: String, callback: (denied: String?, granted: String?) -> Unit) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            callback(null, permission)
            return
        }
        // The fragment makes the request itself, so the result comes back to it and not to the
        // activity.
        val fragment = PermissionRequestFragment()
        fragment.permission = permission
        fragment.callback = callback
        activity.supportFragmentManager
            .beginTransaction()
            .add(fragment, PermissionRequestFragment.TAG)
            .commitNowAllowingStateLoss()
        fragment.requestPermissions(arrayOf(permission), PermissionRequestFragment.REQUEST_CODE)
    }
}

/**
 * A fragment without a view that lives for one request and removes itself once answered.
 */
internal class PermissionRequestFragment : Fragment() {

    lateinit var permission: String
    var callback: ((denied: String?, granted: String?) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Brought back by the system after its activity was re-created: nobody waits for it.
        if (callback == null) removeSelf()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode != REQUEST_CODE) return
        val answer = callback ?: return
        val asked = permission
        callback = null
        removeSelf()
        // An empty result means the request was interrupted, which counts as refused.
        val granted = grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
        if (granted) answer(null, asked) else answer(asked, null)
    }

    // fragmentManager rather than parentFragmentManager, which fragment 1.1.0 lacks.
    @Suppress("DEPRECATION")
    private fun removeSelf() {
        fragmentManager?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
    }

    companion object {
        const val TAG = "org.sourcei.android.permissions.request"
        const val REQUEST_CODE = 4711
    }
}

/*
 * Small Android helpers for Context, Activity and Fragment: colour lookup, an SDK check, a
 * connectivity check, toasts, launching a provider's app, a share intent through the app's
 * FileProvider, and reading asset text. Every toast overload ends in one of the two top-level
 * toast functions, so all toasts are LENGTH_SHORT. None of these functions keep state.
 */
package com.app.whatsapp.status.quote.download.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Build
import android.widget.Toast
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.app.whatsapp.status.quote.download.R
import com.app.whatsapp.status.quote.download.data.StatusProvider
import java.io.File
import java.io.IOException
import timber.log.Timber

/**
 * Must equal the authority of the FileProvider the app declares, because getUriForFile in
 * sendIntent throws IllegalArgumentException when no provider or path matches it.
 */
private const val FILE_PROVIDER_AUTHORITY = "com.app.whatsapp.status.quote.download.fileprovider"

fun Context.color(@ColorRes res: Int): Int = ContextCompat.getColor(this, res)

fun isOreoOrHigher(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

/**
 * The deprecated activeNetworkInfo is why the warning is suppressed. The result is false when the
 * service is missing, when no network is active or when it is not connected, because null == true
 * is false.
 */
@Suppress("DEPRECATION")
fun Context.isNetworkConnected(): Boolean =
    (getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)
        ?.activeNetworkInfo?.isConnected == true

fun toast(context: Context, text: String) = Toast.makeText(context, text, Toast.LENGTH_SHORT).show()

fun toast(context: Context, @StringRes resId: Int) = Toast.makeText(context, resId, Toast.LENGTH_SHORT).show()

/**
 * JvmName is needed because this extension compiles to the same toast(Context, String) JVM
 * signature as the function above.
 */
@JvmName("contextToast")
fun Context.toast(text: String) = toast(this, text)

/**
 * requireContext throws when the fragment is not attached, so call this only while it is attached.
 */
fun Fragment.toast(text: String) = toast(requireContext(), text)

/**
 * Opens the provider's app, or says it is not installed.
 */
fun Activity.launchApp(provider: StatusProvider) {
    // A null intent, from a missing package or one with no launcher activity, selects the toast
    // branch.
    val intent = packageManager.getLaunchIntentForPackage(provider.packageName)
    if (intent != null) startActivity(intent)
    else toast(getString(R.string.app_not_installed, provider.displayName))
}

/**
 * The cast throws ClassCastException when the host activity is not an AppCompatActivity.
 */
fun Fragment.getCompatActivity(): AppCompatActivity = requireActivity() as AppCompatActivity

/**
 * ACTION_SEND of the file's content URI from the app's FileProvider, readable by the receiver.
 */
fun sendIntent(file: File, context: Context): Intent =
    Intent(Intent.ACTION_SEND)
        .setType(file.getMimeType())
        .putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, file))
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

/**
 * The text of an asset file, or null when it can't be read.
 */
fun Context.getAssetJsonData(fileName: String): String? = try {
    // use closes the reader even if readText throws. Only IOException becomes null; other
    // exceptions propagate.
    assets.open(fileName).bufferedReader().use { it.readText() }
} catch (e: IOException) {
    Timber.e(e, "can't read asset $fileName")
    null
}

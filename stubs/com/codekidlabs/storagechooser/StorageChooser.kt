// Stand-in for com.codekidlabs.storagechooser.StorageChooser (storage-chooser, not served here).
// Own code written from the app's caller (SettingsActivity.SettingsFragment.openFolderPicker): a
// small folder picker in plain AlertDialogs. It lists the folders of the current one (with ".." to
// go up), lets the user go in, make a folder and pick one; with actionSave(true) the chosen path is
// written to the given SharedPreferences under "storage_chooser_path", then the listener gets it.
package com.codekidlabs.storagechooser

import android.app.Activity
import android.app.AlertDialog
import android.app.FragmentManager
import android.content.SharedPreferences
import android.os.Environment
import android.text.format.Formatter
import android.widget.EditText
import android.widget.Toast
import java.io.File

class StorageChooser private constructor(
    private val activity: Activity,
    private val allowAddFolder: Boolean,
    private val allowCustomPath: Boolean,
    private val memoryBar: Boolean,
    private val actionSave: Boolean,
    private val preference: SharedPreferences?
) {

    /**
     * Gets the absolute path of the folder picked with "Select".
     */
    fun interface OnSelectListener {
        fun onSelect(path: String)
    }

    private var onSelectListener: OnSelectListener? = null

    /**
     * May be set after show(): it is read when the user picks.
     */
    fun setOnSelectListener(listener: OnSelectListener?) {
        onSelectListener = listener
    }

    /**
     * Opens at the saved folder when there is one, otherwise at the root of external storage.
     */
    fun show() {
        val saved = if (actionSave) preference?.getString(PATH_KEY, null) else null
        val start = saved?.let { File(it) }?.takeIf { it.isDirectory } ?: Environment.getExternalStorageDirectory()
        showFolder(start)
    }

    /**
     * One dialog per folder: tapping an entry closes it and opens the dialog of that entry.
     * Without allowCustomPath only the starting folder can be picked.
     */
    private fun showFolder(dir: File) {
        if (activity.isFinishing) return

        val parent = if (allowCustomPath) dir.parentFile?.takeIf { it.canRead() } else null
        val folders = if (allowCustomPath) {
            dir.listFiles().orEmpty().filter { it.isDirectory && !it.isHidden }.sortedBy { it.name.lowercase() }
        } else {
            emptyList()
        }
        val entries = (if (parent != null) listOf(PARENT_ENTRY) else emptyList()) + folders.map { it.name }

        val builder = AlertDialog.Builder(activity)
            .setTitle(title(dir))
            .setPositiveButton("Select") { _, _ -> select(dir) }
            .setNegativeButton(android.R.string.cancel, null)
        if (entries.isEmpty()) {
            builder.setMessage("No folders here")
        } else {
            builder.setItems(entries.toTypedArray()) { _, which ->
                showFolder(if (parent != null) (if (which == 0) parent else folders[which - 1]) else folders[which])
            }
        }
        if (allowAddFolder) {
            builder.setNeutralButton("New folder") { _, _ -> askFolderName(dir) }
        }
        builder.show()
    }

    private fun title(dir: File): String {
        if (!memoryBar) return dir.absolutePath
        return "${dir.absolutePath} (${Formatter.formatShortFileSize(activity, dir.usableSpace)} free)"
    }

    private fun select(dir: File) {
        if (!dir.canWrite()) {
            Toast.makeText(activity, "Can't write to ${dir.name}, pick another folder", Toast.LENGTH_SHORT).show()
            showFolder(dir)
            return
        }
        val path = dir.absolutePath
        if (actionSave) {
            preference?.edit()?.putString(PATH_KEY, path)?.apply()
        }
        onSelectListener?.onSelect(path)
    }

    private fun askFolderName(dir: File) {
        val input = EditText(activity)
        input.setSingleLine()
        AlertDialog.Builder(activity)
            .setTitle("New folder in ${dir.name}")
            .setView(input)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                val name = input.text.toString().trim()
                val folder = File(dir, name)
                if (name.isEmpty() || name.contains('/') || name == "." || name == "..") {
                    Toast.makeText(activity, "Not a folder name", Toast.LENGTH_SHORT).show()
                    showFolder(dir)
                } else if (folder.isDirectory || folder.mkdir()) {
                    showFolder(folder)
                } else {
                    Toast.makeText(activity, "Could not make $name", Toast.LENGTH_SHORT).show()
                    showFolder(dir)
                }
            }
            .setNegativeButton(android.R.string.cancel) { _, _ -> showFolder(dir) }
            .show()
    }

    class Builder {
        private var activity: Activity? = null
        private var type = DIRECTORY_CHOOSER
        private var allowAddFolder = false
        private var allowCustomPath = false
        private var memoryBar = false
        private var actionSave = false
        private var preference: SharedPreferences? = null

        fun withActivity(activity: Activity): Builder = apply { this.activity = activity }

        /**
         * Accepted for the caller's sake: the stand-in shows plain dialogs, not a DialogFragment.
         */
        @Suppress("UNUSED_PARAMETER", "DEPRECATION")
        fun withFragmentManager(fragmentManager: FragmentManager?): Builder = this

        fun allowAddFolder(allow: Boolean): Builder = apply { allowAddFolder = allow }

        fun allowCustomPath(allow: Boolean): Builder = apply { allowCustomPath = allow }

        fun setType(type: String): Builder = apply { this.type = type }

        /**
         * Picking one folder is the only mode there is.
         */
        fun disableMultiSelect(): Builder = this

        fun withMemoryBar(show: Boolean): Builder = apply { memoryBar = show }

        fun actionSave(save: Boolean): Builder = apply { actionSave = save }

        fun withPreference(preference: SharedPreferences): Builder = apply { this.preference = preference }

        fun build(): StorageChooser {
            val host = requireNotNull(activity) { "withActivity must be called before build" }
            require(type == DIRECTORY_CHOOSER) { "only the folder chooser (type \"$DIRECTORY_CHOOSER\") is stood in for" }
            return StorageChooser(host, allowAddFolder, allowCustomPath, memoryBar, actionSave, preference)
        }
    }

    private companion object {
        const val DIRECTORY_CHOOSER = "dir"
        const val PATH_KEY = "storage_chooser_path"
        const val PARENT_ENTRY = ".."
    }
}

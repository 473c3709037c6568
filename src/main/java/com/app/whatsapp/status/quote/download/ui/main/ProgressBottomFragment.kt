/*
 * A bottom sheet that shows the progress of an operation supplied by a subclass. Subclasses give
 * an icon, a title, a description format and an execute() that returns LiveData<ProgressState>.
 * onViewCreated binds the fixed resources, then observes that LiveData and refreshes the subtitle,
 * progress bar and icons on each emission. The sheet cannot be closed by back press or an outside
 * tap; its dismiss button appears once a state reports isDone. On attach it finds a host in the
 * activity context or the parent fragment and tells it the fragment tag when the sheet is
 * dismissed.
 */
package com.app.whatsapp.status.quote.download.ui.main

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

import com.app.whatsapp.status.quote.download.R
import com.app.whatsapp.status.quote.download.data.ProgressState
import com.app.whatsapp.status.quote.download.utils.hide
import com.app.whatsapp.status.quote.download.utils.setVisibility
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import kotlinx.android.synthetic.main.progress_fragment_layout.view.*

import timber.log.Timber

abstract class ProgressBottomFragment : BottomSheetDialogFragment() {

    @get:DrawableRes
    abstract val progressIconRes: Int
    @get:DrawableRes
    val doneIconRes: Int = R.drawable.ic_done

    @get:StringRes
    abstract val titleRes: Int
    @get:StringRes
    abstract val descRes: Int

    /**
     * Called from onViewCreated, so each time the view is created this is called again and a new
     * LiveData is observed.
     */
    abstract fun execute(): LiveData<ProgressState>
    /**
     * Set in onAttach; dismiss notifies it only if it is non-null.
     */
    var host: ProgressBottomFragmentHost? = null

    init {
        // With this false, the dismiss button wired below is the only way this class closes the
        // sheet.
        isCancelable = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.progress_fragment_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().progressIcon.setImageResource(progressIconRes)
        requireView().doneIcon.setImageResource(doneIconRes)
        requireView().progressTextTitle.text = getString(titleRes)
        // Stays hidden until an emitted state has isDone true.
        requireView().dismissButton.hide()
        requireView().dismissButton.setOnClickListener {
            dismiss()
        }
        execute().observe(this, Observer {
            Timber.d("progress: $it")
           // The descRes string gets three format arguments in this order: progress, total,
           // failures. So the resource must accept three arguments, e.g. "3 of 10, 1 failed".
           requireView().progressTextSub.text =
               getString(descRes,it.progress, it.total, it.failures)
           requireView().progressBar.progress = it.percentage()
            // Done and not done swap the views: when done, the button and done icon show and the
            // progress icon hides; otherwise the reverse.
            requireView().dismissButton.setVisibility(it.isDone)
            requireView().progressIcon.setVisibility(!it.isDone)
            requireView().doneIcon.setVisibility(it.isDone)
        })
    }

    override fun dismiss() {
        // The host is told first, while the fragment is still attached, and then the sheet closes.
        host?.onProgressBottomFragmentDismiss(tag)
        super.dismiss()
    }

    /**
     * Attaching throws unless the activity or the parent fragment implements
     * ProgressBottomFragmentHost.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The context is checked first, then the parent fragment
        host = hostActivity() ?: hostFragment()
            ?: throw RuntimeException("either parent activity or fragment must implement ProgressBottomFragmentHost")
    }

    private fun hostFragment(): ProgressBottomFragmentHost? {
        return (parentFragment as? ProgressBottomFragmentHost)
    }

    private fun hostActivity(): ProgressBottomFragmentHost? {
        return (context as? ProgressBottomFragmentHost)
    }
}

/*
 * Binds one Status to a FastAdapter grid cell, and cancels the cell's preview load when the cell
 * is unbound. The item carries the status and two timestamps that decide the "new" label, where -1
 * means the timestamp is unset.
 */
package com.app.whatsapp.status.quote.download.ui.adapters.items

import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.app.whatsapp.status.quote.download.R
import com.app.whatsapp.status.quote.download.data.models.Status
import com.app.whatsapp.status.quote.download.data.models.StatusType
import com.app.whatsapp.status.quote.download.utils.formatBytes
import com.app.whatsapp.status.quote.download.utils.relativeTimeSpanString
import com.app.whatsapp.status.quote.download.utils.setVisibility
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.items.ModelAbstractItem
import kotlinx.android.extensions.LayoutContainer

class StatusItem(
    status: Status,
    val lastClose: Long,
    val lastRefresh: Long
) : ModelAbstractItem<Status, StatusItem.StatusViewHolder>(status) {

    init {
        // Uses the status id as the FastAdapter identifier, so an item keeps its identity across
        // list updates.
        identifier = status.id
    }

    override val layoutRes: Int = R.layout.status_view_layout

    /**
     * FastAdapter uses this as the view type when matching holders to items.
     */
    override val type: Int = R.id.status_view_layout_id

    override fun getViewHolder(v: View) = StatusViewHolder(v)

    class StatusViewHolder(override val containerView: View) :
        FastAdapter.ViewHolder<StatusItem>(containerView), LayoutContainer {

        // Kept for the life of the holder and refilled by clone on every bind, so no new set is
        // allocated per bind.
        private val constraintSet = ConstraintSet()

        override fun bindView(item: StatusItem, payloads: List<Any>) {
            item.model.let { status ->

                containerView.findViewById<AppCompatTextView>(R.id.newLabel).setVisibility(isNew(item))

                containerView.findViewById<AppCompatTextView>(R.id.statusTime).let {
                    it.text = relativeTimeSpanString(status.lastModified)
                }

                containerView.findViewById<AppCompatTextView>(R.id.statusSize).let {
                    it.text = formatBytes(status.sizeInBytes)
                }
                containerView.findViewById<FrameLayout>(R.id.statusSelectedView).let {
                    it.setVisibility(item.isSelected)
                }

                containerView.findViewById<FrameLayout>(R.id.videoPlayIndicatorContainer).let {
                    it.setVisibility(
                        status.type == StatusType.VIDEO
                    )
                }


                // Loads at 70% of the target view size and skips the disk cache, reading the file
                // at status.path.
                Glide.with(containerView.findViewById<AppCompatImageView>(R.id.statusPreview))
                    .load(status.path)
                    .sizeMultiplier(0.7f)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .centerCrop()
                    .fitCenter()
                    .into(containerView.findViewById<AppCompatImageView>(R.id.statusPreview))

                with(constraintSet) {
                    // Falls back to 1 for missing dimensions: null dimensions give "1:1", while
                    // 720x1280 gives "720:1280".
                    val ratio =
                        "%d:%d".format(status.dimensions?.width ?: 1, status.dimensions?.height ?: 1)
                    // The clone copies the layout's current constraints first, so applyTo changes
                    // only the preview ratio and keeps the other constraints.
                    clone(containerView.findViewById<ConstraintLayout>(R.id.statusConstraints))
                    setDimensionRatio(R.id.statusPreview, ratio)
                    applyTo(containerView.findViewById<ConstraintLayout>(R.id.statusConstraints))
                }
            }
        }

        // The status is new if it was modified at or after the last refresh or the last close, and
        // a timestamp of -1 is skipped. For example, lastRefresh -1, lastClose 1000 and
        // lastModified 1500 give true.
        private fun isNew(item: StatusItem) =
            (item.lastRefresh != -1L && item.model.lastModified >= item.lastRefresh) ||
                    (item.lastClose != -1L && item.model.lastModified >= item.lastClose)


        // Cancels any pending Glide load for the preview, so a recycled holder does not receive
        // the previous status's image.
        override fun unbindView(item: StatusItem) {
            Glide.with(containerView.findViewById<AppCompatImageView>(R.id.statusPreview))
                .clear(containerView.findViewById<AppCompatImageView>(R.id.statusPreview))
        }
    }
}

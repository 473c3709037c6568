/*
 * Shortcuts for view visibility, the refresh spinner and staggered grids. None of them keep state.
 */
package com.app.whatsapp.status.quote.download.utils

import android.view.View
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/**
 * VISIBLE when true, GONE when false.
 */
fun View.setVisibility(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

/**
 * JvmName avoids a clash with the extension above, which compiles to the same JVM signature.
 */
@JvmName("setViewVisibility")
fun setVisibility(view: View, visible: Boolean) = view.setVisibility(visible)

/**
 * INVISIBLE keeps the view's layout space. gone() frees it.
 */
fun View.hide() {
    visibility = View.INVISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

fun View.show() {
    visibility = View.VISIBLE
}

fun SwipeRefreshLayout.startRefresh() {
    isRefreshing = true
}

/**
 * Stops the refresh spinner after delay ms.
 */
fun SwipeRefreshLayout.stopRefresh(delay: Long = 0L) {
    // The spinner stops on a later UI-thread message, even when the delay is 0.
    postDelayed({ isRefreshing = false }, delay)
}

fun createStaggeredLayoutManager(spanCount: Int) =
    StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL)

// Stand-in for com.github.chrisbanes.photoview.PhotoView (PhotoView library, not served here).
// Own code written from the app's caller (ImagePreviewFragment): an image view that tells a tap on
// the drawn picture from a tap beside it. No zooming or panning.
package com.github.chrisbanes.photoview

import android.content.Context
import android.graphics.RectF
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView

/**
 * Called for a tap inside the drawn picture, with the point relative to the picture: 0..1 from
 * its left and top edges.
 */
fun interface OnPhotoTapListener {
    fun onPhotoTap(view: ImageView, x: Float, y: Float)
}

/**
 * Called for a tap on the view outside the drawn picture (or when it shows none).
 */
fun interface OnOutsidePhotoTapListener {
    fun onOutsidePhotoTap(imageView: ImageView)
}

class PhotoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private var photoTapListener: OnPhotoTapListener? = null
    private var outsidePhotoTapListener: OnOutsidePhotoTapListener? = null

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // Claiming the down event is what lets the rest of the gesture arrive here.
        override fun onDown(e: MotionEvent): Boolean = true

        // Fired on the finger's lift, without waiting to rule out a double tap.
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            performClick()
            onTap(e.x, e.y)
            return true
        }
    })

    fun setOnPhotoTapListener(listener: OnPhotoTapListener?) {
        photoTapListener = listener
    }

    fun setOnOutsidePhotoTapListener(listener: OnOutsidePhotoTapListener?) {
        outsidePhotoTapListener = listener
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event)
    }

    /**
     * The picture is where ImageView draws it: the drawable's bounds mapped through the image
     * matrix, shifted by the padding. A tap there is given relative to that rectangle.
     */
    private fun onTap(x: Float, y: Float) {
        val shown = displayRect()
        if (shown != null && shown.contains(x, y)) {
            photoTapListener?.onPhotoTap(this, (x - shown.left) / shown.width(), (y - shown.top) / shown.height())
        } else {
            outsidePhotoTapListener?.onOutsidePhotoTap(this)
        }
    }

    /**
     * The rectangle in view coordinates that the drawable covers, or null without a visible one.
     */
    private fun displayRect(): RectF? {
        val d = drawable ?: return null
        val rect = RectF(d.bounds)
        imageMatrix.mapRect(rect)
        rect.offset(paddingLeft.toFloat(), paddingTop.toFloat())
        return if (rect.width() > 0f && rect.height() > 0f) rect else null
    }
}

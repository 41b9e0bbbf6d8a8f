/*
 * Image view that supports pinch zoom, double-tap zoom and one-finger panning by editing its own
 * Matrix and reassigning it as the image matrix. Each touch goes to a scale detector and a gesture
 * detector first, then to a small drag state machine, and each change is followed by
 * fixTranslation to clamp the position. onMeasure fits and centers the drawable while the zoom is
 * 1 and records that fitted size in origWidth and origHeight. saveScale is the zoom relative to
 * that fit, and pan limits use the fitted size times saveScale.
 */
package com.syvolor.common.component

import android.content.Context
import android.graphics.Matrix
import android.graphics.PointF
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView

import kotlin.math.min

class ZoomableImageView(context: Context, attrs: AttributeSet) : AppCompatImageView(context, attrs),
    GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {
    companion object {

        private const val MODE_NONE = 0
        private const val MODE_DRAG = 1
        private const val MODE_ZOOM = 2
        /**
         * Movement under this many pixels on both axes between down and up counts as a click.
         */
        private const val CLICK_THRESHOLD = 3

        val modeNone get() = MODE_NONE
        val modeDrag get() = MODE_DRAG
        val modeZoom get() = MODE_ZOOM
        val clickThreshold get() = CLICK_THRESHOLD

    }

    lateinit var mScaleDetector: ScaleGestureDetector
    lateinit var mGestureDetector: GestureDetector
    /**
     * Edited in place by every gesture and reassigned to imageMatrix after each touch event.
     */
    lateinit var internalMatrix: Matrix
    /**
     * Scratch buffer for the nine matrix values read in fixTranslation.
     */
    lateinit var m: FloatArray
    internal var mode = modeNone
    internal var last = PointF()
    internal var start = PointF()
    internal var minScale = 1f
    internal var maxScale = 3f
    /**
     * Current zoom relative to the onMeasure fit; 1 means the fitted, centered image.
     */
    internal var saveScale = 1f
    /**
     * Fitted drawable size. It stays zero until a drawable has been measured, which makes every
     * content size zero and blocks panning.
     */
    protected var origWidth = 0f
    protected var origHeight = 0f
    internal var viewWidth = 0
    internal var viewHeight = 0
    internal var oldMeasuredWidth = 0
    internal var oldMeasuredHeight = 0

    init {
        initialize(context)
    }

    private fun initialize(context: Context) {
        super.setClickable(true)
        mGestureDetector = GestureDetector(context, this)
        mGestureDetector.setOnDoubleTapListener(this)

        mScaleDetector = ScaleGestureDetector(context, ScaleListener())
        internalMatrix = Matrix()
        m = FloatArray(9)
        // MATRIX scale type makes the view draw through the image matrix instead of its own
        // fitting.
        imageMatrix = internalMatrix
        scaleType = ImageView.ScaleType.MATRIX

        setOnTouchListener(object : OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {

                // Both detectors see each event before the drag logic, so onScaleBegin can switch
                // mode to zoom before ACTION_MOVE is checked.
                mScaleDetector.onTouchEvent(event)
                mGestureDetector.onTouchEvent(event)
                val curr = PointF(event.x, event.y)

                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // The indexed assignment calls PointF.set(x, y); start keeps the down
                        // point for the click test on release.
                        last[curr.x] = curr.y
                        start.set(last)
                        mode = modeDrag
                    }
                    MotionEvent.ACTION_MOVE ->
                        if (mode == modeDrag) {
                            // Delta since the previous move, so each event pans only the new
                            // distance; last is moved forward afterwards.
                            val deltaX = curr.x - last.x
                            val deltaY = curr.y - last.y
                            // An axis whose zoomed content fits inside the view gets no pan. For
                            // example, a 300 px wide image at zoom 1 in a 400 px view cannot move
                            // sideways.
                            val fixTransX = translateIfOverflow(deltaX, viewWidth.toFloat(), origWidth * saveScale)
                            val fixTransY = translateIfOverflow(deltaY, viewHeight.toFloat(), origHeight * saveScale)
                            internalMatrix.postTranslate(fixTransX, fixTransY)
                            fixTranslation()
                            last[curr.x] = curr.y
                        }
                    MotionEvent.ACTION_UP -> {
                        mode = modeNone
                        // Example: down at (100,100) and up at (102.9,101) truncate to diffs 2 and
                        // 1, both under 3, so performClick fires.
                        val xDiff = Math.abs(curr.x - start.x).toInt()
                        val yDiff = Math.abs(curr.y - start.y).toInt()
                        if (xDiff < clickThreshold && yDiff < clickThreshold) performClick()
                    }
                    // Lifting one finger ends dragging; panning resumes only after a new
                    // ACTION_DOWN sets drag mode again.
                    MotionEvent.ACTION_POINTER_UP -> mode = modeNone
                }
                imageMatrix = internalMatrix
                invalidate()
                // Consuming every event keeps the view's own touch handling from running.
                return true
            }
        })
    }

    /**
     * Only the limit changes here; the current zoom is not adjusted until the next pinch or double
     * tap.
     */
    fun setMaxZoom(x: Float) {
        maxScale = x
    }

    private inner class ScaleListener : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
            mode = modeZoom
            return true
        }

        /**
         * Example: saveScale 2.5 and factor 1.4 give 3.5, above maxScale 3, so saveScale becomes 3
         * and the factor becomes 3/2.5 = 1.2. The matrix then applies only the zoom that remains
         * up to the limit.
         */
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            var scaleFactor = detector.scaleFactor
            val origScale = saveScale
            saveScale *= scaleFactor
            when {
                saveScale > maxScale -> {
                    saveScale = maxScale
                    scaleFactor = maxScale / origScale
                }
                saveScale < minScale -> {
                    saveScale = minScale
                    scaleFactor = minScale / origScale
                }
            }

            // While either zoomed dimension still fits in the view, scaling happens around the
            // view center; once both overflow, it follows the pinch focus.
            if (origWidth * saveScale <= viewWidth || origHeight * saveScale <= viewHeight) {
                internalMatrix.postScale(scaleFactor, scaleFactor, (viewWidth / 2).toFloat(), (viewHeight / 2).toFloat())
            } else {
                internalMatrix.postScale(scaleFactor, scaleFactor, detector.focusX, detector.focusY)
            }

            fixTranslation()
            return true
        }
    }

    /**
     * Reads the current translation and shifts the matrix back by the offset computeOverflowOffset
     * gives for each axis. The content size used is the fitted size times saveScale.
     */
    fun fixTranslation() {
        internalMatrix.getValues(m)
        val transX = m[Matrix.MTRANS_X]
        val transY = m[Matrix.MTRANS_Y]

        val fixTransX = computeOverflowOffset(transX, viewWidth.toFloat(), origWidth * saveScale)
        val fixTransY = computeOverflowOffset(transY, viewHeight.toFloat(), origHeight * saveScale)

        if (fixTransX != 0f || fixTransY != 0f)
            internalMatrix.postTranslate(fixTransX, fixTransY)
    }

    fun translateIfOverflow(delta: Float, viewSize: Float, contentSize: Float): Float {
        return if (contentSize <= viewSize) 0f else delta
    }

    // Offset that moves the content back inside its allowed translation range
    fun computeOverflowOffset(translate: Float, viewSize: Float, contentSize: Float): Float {
        val minimumPos: Float
        val maximumPos: Float
        // Larger content may only slide far enough that no gap shows at either edge, so translate
        // stays in [view - content, 0]. Smaller content must stay fully visible, so translate
        // stays in [0, view - content].
        if (contentSize > viewSize) {
            minimumPos = viewSize - contentSize
            maximumPos = 0f
        } else {
            minimumPos = 0f
            maximumPos = viewSize - contentSize
        }

        // Example: view 400, content 600 and translate -250 give the range [-200, 0], so the
        // result is 50, moving the content back to -200.
        return when {
            translate < minimumPos -> -translate + minimumPos
            translate > maximumPos -> -translate + maximumPos
            else -> 0f
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        viewWidth = MeasureSpec.getSize(widthMeasureSpec)
        viewHeight = MeasureSpec.getSize(heightMeasureSpec)

        if (oldMeasuredHeight == viewWidth && oldMeasuredHeight == viewHeight
            || viewWidth == 0 || viewHeight == 0
        ) return

        oldMeasuredHeight = viewHeight
        oldMeasuredWidth = viewWidth

        // The drawable is refitted only while the zoom is 1; at other zooms only the final clamp
        // runs.
        if (saveScale == 1f) {

            val drawable = drawable
            // With no drawable, or a zero intrinsic size, both the fit and the final clamp are
            // skipped.
            if (drawable == null || (drawable.intrinsicWidth == 0 || drawable.intrinsicHeight == 0)) return

            // Fit the drawable inside the view and center it
            val bmWidth = drawable.intrinsicWidth
            val bmHeight = drawable.intrinsicHeight
            val scaleX = viewWidth.toFloat() / bmWidth.toFloat()
            val scaleY = viewHeight.toFloat() / bmHeight.toFloat()
            // Example: a 1000x500 drawable in a 400x400 view gives scaleX 0.4 and scaleY 0.8, so
            // scale is 0.4. The content becomes 400x200, leaving 200 px of vertical space, so
            // halfY is 100 and halfX is 0.
            val scale = min(scaleX, scaleY)
            internalMatrix.setScale(scale, scale)
            val redundantYSpace = (viewHeight.toFloat() - scale * bmHeight.toFloat())
            val redundantXSpace = (viewWidth.toFloat() - scale * bmWidth.toFloat())
            val halfY = redundantYSpace / 2
            val halfX = redundantXSpace / 2
            internalMatrix.postTranslate(halfX, halfY)

            // Equals the drawable's fitted size, 400x200 in the example above.
            origWidth = viewWidth - 2 * halfX
            origHeight = viewHeight - 2 * halfY
            imageMatrix = internalMatrix
        }

        fixTranslation()
    }

    override fun onSingleTapConfirmed(e: MotionEvent) = false

    /**
     * Toggles between the limits: any zoom other than exactly maxScale jumps to maxScale. For
     * example, saveScale 2 with maxScale 3 posts a scale of 1.5 around the view center.
     */
    override fun onDoubleTap(e: MotionEvent): Boolean {
        val origScale = saveScale
        if (saveScale == maxScale) {
            saveScale = minScale
        } else {
            saveScale = maxScale
        }
        val scale = saveScale / origScale

        internalMatrix.postScale(scale, scale, (viewWidth / 2).toFloat(), (viewHeight / 2).toFloat())
        fixTranslation()
        return false
    }

    override fun onDoubleTapEvent(e: MotionEvent) = false

    /**
     * These listener callbacks take no action and report the event as unhandled.
     */
    override fun onDown(e: MotionEvent) = false

    override fun onShowPress(e: MotionEvent) {}

    override fun onSingleTapUp(e: MotionEvent) = false

    override fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float) = false

    override fun onLongPress(e: MotionEvent) {}

    override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float) = false


}

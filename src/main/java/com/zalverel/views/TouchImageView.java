/*
 * Two detectors share the matrix and the zoom field. The scale listener multiplies zoom by clamped
 * steps and scales the matrix around the fingers' focus, and the scroll listener translates the
 * matrix. Both end in applyMatrix, which shifts the image back into place before it is drawn.
 * onTouchEvent feeds every event to the scale detector first, then to the gesture detector.
 */
package com.zalverel.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView zoomed by pinch and moved by dragging while zoomed. Zooming switches to the MATRIX
 * scale type, starting from the matrix the layout's scale type drew with; resetZoom restores it.
 * Taps go to the listener set by setOnDoubleTapListener.
 */
public class TouchImageView extends ImageView {

    private static final float MAX_ZOOM = 4f;

    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private ScaleType baseScaleType;
    private float zoom = 1f;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Read once here, so a scale type set later in code is not the one resetZoom restores.
        baseScaleType = getScaleType();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (getDrawable() == null) return false;
                if (getScaleType() != ScaleType.MATRIX) {
                    matrix.set(getImageMatrix());
                    setScaleType(ScaleType.MATRIX);
                }
                // Clamps the new total zoom to the range 1 to MAX_ZOOM and applies only the step
                // from the current total. At zoom 3.5, a gesture factor of 1.5 would give 5.25,
                // which is clamped to 4, so the step is 4/3.5, about 1.14.
                float factor = Math.max(1f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor())) / zoom;
                zoom *= factor;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                // Anything within 1% of unzoomed goes back to the layout's scale type instead of
                // staying in MATRIX.
                if (zoom <= 1.01f) resetZoom();
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Dragging moves the image only after a pinch has switched to MATRIX. Returning
                // false mid-pinch leaves two-finger moves to the scale detector.
                if (getScaleType() != ScaleType.MATRIX || scaleDetector.isInProgress()) return false;
                matrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }
        });
    }

    /** Keeps the zoomed image over the view (centred where it is smaller) and shows it. */
    private void applyMatrix() {
        Drawable d = getDrawable();
        RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(r);
        matrix.postTranslate(shift(r.left, r.right, getWidth()), shift(r.top, r.bottom, getHeight()));
        setImageMatrix(matrix);
    }

    /**
     * An image 300 wide in a 500 view at left 50 shifts by (500-300)/2-50 = 50, which centres it.
     * One 800 wide at left 20 shifts by -20, so no gap shows at the left.
     */
    private static float shift(float start, float end, int size) {
        if (end - start <= size) return (size - (end - start)) / 2 - start;
        if (start > 0) return -start;
        return end < size ? size - end : 0;
    }

    public void resetZoom() {
        zoom = 1f;
        setScaleType(baseScaleType);
    }

    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        gestureDetector.setOnDoubleTapListener(listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While pinching or zoomed, drags belong to the image, not to the pager around it.
        if (getParent() != null && (zoom > 1f || event.getPointerCount() > 1)) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Claiming every event keeps the whole gesture stream flowing to both detectors.
        return true;
    }
}

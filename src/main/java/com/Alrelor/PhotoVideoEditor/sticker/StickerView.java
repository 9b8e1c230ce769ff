/*
 * Draws a list of stickers above the FrameLayout's children and turns touches into selection,
 * drags and handle gestures. Each sticker's own Matrix holds its placement; this view only edits
 * that matrix and redraws. Touch handling is a small state machine in mode. A down on the selected
 * sticker's handle snapshots the matrix, centre, distance and angle for handleMoveEvent, and also
 * passes down, move and up to a StickerGestureHandler. A down elsewhere selects the topmost
 * sticker under the finger for dragging. Up or cancel reports the finished gesture to the
 * listener.
 */
package com.Alrelor.PhotoVideoEditor.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;

import unnamed.Sticker;
import unnamed.StickerGestureHandler;
import unnamed.StickerTouchListener;

/**
 * Holds the stickers over its child views (the photo). A touch on a sticker selects and drags it;
 * a touch on the current sticker's corner handle scales and rotates it about its centre.
 */
public class StickerView extends FrameLayout {

    /**
     * Sticker events; onStickerReleased comes when the handle is let go. f, g and h are the
     * listener's remaining events, which this view does not raise.
     */
    public interface OnStickerOperationListener {
        void onStickerAdded(@NonNull Sticker sticker);

        void onStickerClicked(@NonNull Sticker sticker);

        void onStickerDragFinished(@NonNull Sticker sticker);

        void onStickerZoomFinished(@NonNull Sticker sticker);

        void onStickerTouchedDown(@NonNull Sticker sticker);

        void f(@NonNull Sticker sticker);

        void g(@NonNull Sticker sticker);

        void h(@NonNull Sticker sticker);

        void onStickerReleased(Sticker sticker);
    }

    /**
     * Touch modes are none, dragging the current sticker, or dragging its handle. The mode is set
     * on ACTION_DOWN and reset on ACTION_UP or ACTION_CANCEL.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_HANDLE = 2;

    private final ArrayList<Sticker> stickers = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Radius of both the drawn handle circle and its hit area: 16 dp in pixels, so 48 px at
     * density 3.0.
     */
    private final float handleRadius;
    private final StickerTouchListener handleListener = new StickerGestureHandler();
    /**
     * null means nothing is selected, so no border or handle is drawn and no handle can be hit.
     */
    private Sticker currentSticker;
    private OnStickerOperationListener listener;
    private boolean locked;
    private boolean constrained;

    private int mode = MODE_NONE;
    /**
     * The previous touch point, used to turn each move into a delta since the last event.
     */
    private float lastX, lastY;
    /**
     * Captured on handle down. handleMoveEvent rebuilds from these on every move, so scale and
     * angle are measured from the moment of the press.
     */
    private final Matrix downMatrix = new Matrix();
    private PointF downCenter;
    private float downDistance, downAngle;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(3);
        handleRadius = 16 * context.getResources().getDisplayMetrics().density;
    }

    /** Locked: no border or handle is drawn and touches do not move stickers. */
    public StickerView setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
        return this;
    }

    /** Constrained: a dragged sticker's centre stays inside the view. */
    public StickerView setConstrained(boolean constrained) {
        this.constrained = constrained;
        return this;
    }

    public StickerView setOnStickerOperationListener(OnStickerOperationListener listener) {
        this.listener = listener;
        return this;
    }

    public OnStickerOperationListener getOnStickerOperationListener() {
        return listener;
    }

    public Sticker getCurrentSticker() {
        return currentSticker;
    }

    public ArrayList<Sticker> getStickers() {
        return stickers;
    }

    /** Adds the sticker at the view's centre, shrunk to fit if larger, and selects it. */
    public StickerView addSticker(@NonNull Sticker sticker) {
        Matrix matrix = sticker.getMatrix();
        matrix.reset();
        // The sticker shrinks to fit but never grows. A 2160 x 1000 sticker in a 1080 x 1920 view
        // gives min(1, 0.5, 1.92) = 0.5.
        float scale = Math.min(1f, Math.min((float) getWidth() / sticker.getWidth(), (float) getHeight() / sticker.getHeight()));
        // Before layout the view's width and height are 0, which gives a scale of 0. Skipping
        // postScale then keeps the sticker at its natural size rather than collapsing it.
        if (scale > 0) {
            matrix.postScale(scale, scale);
        }
        // The centre is read after scaling, so the translation puts the scaled sticker's centre on
        // the view's centre.
        PointF center = sticker.getMappedCenter();
        matrix.postTranslate(getWidth() / 2f - center.x, getHeight() / 2f - center.y);
        // Added at the end of the list, so it draws on top and wins hit tests.
        stickers.add(sticker);
        currentSticker = sticker;
        if (listener != null) {
            listener.onStickerAdded(sticker);
        }
        invalidate();
        return this;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw first, so every sticker appears above the photo, painted in list order.
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (!locked && currentSticker != null) {
            float[] c = currentSticker.getMappedCorners();
            // The corners array holds four x,y pairs. Each pass joins one corner to the next, and
            // the modulo joins the fourth back to the first: i = 6 uses c[6], c[7], c[0], c[1].
            for (int i = 0; i < 8; i += 2) {
                canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], borderPaint);
            }
            // The handle sits on the third corner, the same point that onHandle tests.
            canvas.drawCircle(c[4], c[5], handleRadius, borderPaint);
        }
    }

    private boolean onHandle(float x, float y) {
        if (currentSticker == null) {
            return false;
        }
        float[] c = currentSticker.getMappedCorners();
        // A touch counts when it lies within handleRadius of that corner, for example 30 px away
        // with a 48 px radius.
        return Math.hypot(x - c[4], y - c[5]) <= handleRadius;
    }

    private Sticker stickerAt(float x, float y) {
        // Searches from the end of the list, which is drawn last, so the topmost of overlapping
        // stickers is picked.
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) {
                return stickers.get(i);
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While locked, touches get the default View handling and no sticker changes.
        if (locked) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                // The handle is tested before any sticker, so a press on the handle that also lies
                // over another sticker still resizes the selected one.
                if (onHandle(lastX, lastY)) {
                    mode = MODE_HANDLE;
                    downMatrix.set(currentSticker.getMatrix());
                    downCenter = currentSticker.getMappedCenter();
                    downDistance = distanceFromCenter(event);
                    downAngle = angleFromCenter(event);
                    handleListener.onDown(this, event);
                } else {
                    Sticker touched = stickerAt(lastX, lastY);
                    // A press on empty space sets the selection to null, which hides the border.
                    currentSticker = touched;
                    mode = touched == null ? MODE_NONE : MODE_DRAG;
                    if (touched != null && listener != null) {
                        listener.onStickerTouchedDown(touched);
                        listener.onStickerClicked(touched);
                    }
                }
                invalidate();
                // Returning true on down keeps the move and up events coming to this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_HANDLE) {
                    handleListener.onMove(this, event);
                } else if (mode == MODE_DRAG) {
                    // The delta is taken from the previous event, not the press point, so each
                    // move adds only the new motion.
                    drag(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mode == MODE_HANDLE) {
                    handleListener.onUp(this, event);
                    if (listener != null) {
                        listener.onStickerZoomFinished(currentSticker);
                    }
                } else if (mode == MODE_DRAG && listener != null) {
                    listener.onStickerDragFinished(currentSticker);
                }
                // Reset so that a later move without a fresh down changes nothing.
                mode = MODE_NONE;
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void drag(float dx, float dy) {
        if (constrained) {
            PointF center = currentSticker.getMappedCenter();
            // Clamps the move so the centre ends between 0 and the width. Centre x 50, width 400
            // and dx -80 give max(-50, min(350, -80)) = -50, which puts the centre on the left
            // edge.
            dx = Math.max(-center.x, Math.min(getWidth() - center.x, dx));
            dy = Math.max(-center.y, Math.min(getHeight() - center.y, dy));
        }
        currentSticker.getMatrix().postTranslate(dx, dy);
        invalidate();
    }

    private float distanceFromCenter(MotionEvent event) {
        return (float) Math.hypot(event.getX() - downCenter.x, event.getY() - downCenter.y);
    }

    private float angleFromCenter(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY() - downCenter.y, event.getX() - downCenter.x));
    }

    /** Scales and rotates the current sticker about its centre as the handle moves. */
    public void handleMoveEvent(MotionEvent event) {
        // A press distance of zero would divide by zero. It happens only when the press lands
        // exactly on the centre.
        if (currentSticker == null || downDistance == 0) {
            return;
        }
        // Pressing 100 px from the centre and moving to 150 px gives a scale of 1.5 relative to
        // the pressed state.
        float scale = distanceFromCenter(event) / downDistance;
        Matrix matrix = currentSticker.getMatrix();
        // Starting from the snapshot each time keeps the result exact. Applying the change to the
        // current matrix would compound it on every move.
        matrix.set(downMatrix);
        matrix.postScale(scale, scale, downCenter.x, downCenter.y);
        // The rotation is the change in angle since the press, in degrees, about the same centre
        // as the scale.
        matrix.postRotate(angleFromCenter(event) - downAngle, downCenter.x, downCenter.y);
        invalidate();
    }
}

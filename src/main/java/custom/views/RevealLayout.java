/*
 * Clips the children of a FrameLayout to a circle whose radius a ValueAnimator drives, so the
 * content can grow out from a point or shrink away into the middle. reveal and hide set the
 * centre, choose the start and end radii, and pass them to runCircle. runCircle cancels any
 * animation still running, turns clipping on and writes the radius on every frame. dispatchDraw
 * reads the shared clipping, centre and radius fields on each draw. setContentShown jumps straight
 * to either end state with no animation.
 */
package custom.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.FrameLayout;

/**
 * Frame that can draw its children inside a circle only. The circle grows from a point to show the
 * content (reveal) or shrinks to the centre to hide it (closing). Both animations report their start
 * and end to an Animation.AnimationListener, with a null animation.
 */
public class RevealLayout extends FrameLayout {

    /**
     * Reused on every draw and reset before the new circle is added, so no shape from an earlier
     * frame stays in it.
     */
    private final Path clipPath = new Path();

    // While clipping, children are drawn only inside the circle (centerX, centerY, radius).
    private boolean clipping;
    private float centerX;
    private float centerY;
    private float radius;

    /**
     * The circle animation currently running, if any. It is kept so that a new reveal or hide can
     * cancel it first.
     */
    private ValueAnimator animator;

    public RevealLayout(Context context) {
        super(context);
        init();
    }

    public RevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RevealLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Hardware canvases only clip to a path from API 18 on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * Shows the whole content, or hides all of it until the next reveal.
     */
    public void setContentShown(boolean shown) {
        // Hidden means clipping with radius 0, an empty circle. Shown means no clip at all.
        clipping = !shown;
        radius = 0;
        invalidate();
    }

    /**
     * Reveal: the content shows through a circle that grows from (x, y) until it covers the whole
     * layout, in durationMs milliseconds. Afterwards the content is fully shown.
     */
    public void reveal(int x, int y, int durationMs, Animation.AnimationListener listener) {
        centerX = x;
        centerY = y;
        // farthestCornerDistance reads the centre fields, so they must be set before this call.
        runCircle(0, farthestCornerDistance(), durationMs, false, listener);
    }

    /**
     * Closing: the circle shrinks to the centre of the layout in durationMs milliseconds. The content
     * stays hidden afterwards.
     */
    public void hide(int durationMs, Animation.AnimationListener listener) {
        centerX = getWidth() / 2f;
        centerY = getHeight() / 2f;
        // If a clip is already on (partway through a reveal, or hidden), the shrink starts from
        // the current radius, so the circle does not jump. Otherwise it starts from the circle
        // that covers the whole layout from the centre.
        float from = clipping ? radius : farthestCornerDistance();
        runCircle(from, 0, durationMs, true, listener);
    }

    /**
     * Returns the distance from the centre to the farthest corner, which is the smallest radius
     * that covers the whole layout. Example: for a 400x800 layout with centre (100, 200), dx =
     * max(100, 300) = 300, dy = max(200, 600) = 600, and hypot gives about 670.8.
     */
    private float farthestCornerDistance() {
        float dx = Math.max(centerX, getWidth() - centerX);
        float dy = Math.max(centerY, getHeight() - centerY);
        return (float) Math.hypot(dx, dy);
    }

    private void runCircle(float fromRadius, float toRadius, int durationMs, final boolean keepClipping,
                           final Animation.AnimationListener listener) {
        // If the old animation is still running, cancel also runs its onAnimationEnd. That sets
        // clipping to the old keepClipping and calls the old listener. The lines below then
        // overwrite clipping and radius.
        if (animator != null) {
            animator.cancel();
        }
        // Turns the clip on before the first update arrives, so the first frame is already
        // clipped.
        clipping = true;
        radius = fromRadius;

        animator = ValueAnimator.ofFloat(fromRadius, toRadius);
        animator.setDuration(durationMs);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // ofFloat makes the animator produce Float values, so this cast holds.
                radius = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The listener expects an android.view.animation.Animation, which this animator
                // does not have, so null is passed on both callbacks.
                if (listener != null) {
                    listener.onAnimationStart(null);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // After a reveal (false) the content is drawn unclipped. After a hide (true) it
                // stays clipped at radius 0, so nothing is shown.
                clipping = keepClipping;
                invalidate();

                if (listener != null) {
                    listener.onAnimationEnd(null);
                }
            }
        });
        animator.start();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (!clipping) {
            super.dispatchDraw(canvas);
            return;
        }

        // The save and restore limit the clip to the children, so drawing done after this method
        // is not clipped.
        int saveCount = canvas.save();
        clipPath.reset();
        clipPath.addCircle(centerX, centerY, radius, Path.Direction.CW);
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}

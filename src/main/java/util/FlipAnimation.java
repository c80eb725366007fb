/*
 * initialize runs with the view's size before the first frame, storing the centre and a Camera,
 * and applyTransformation uses them on every frame. The two faces swap once in each pass through
 * the half-way point.
 */
package util;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns the coin about its vertical axis. At each half turn the face that was shown is hidden and
 * the other one is shown, so a repeating flip shows both faces in turn.
 */
public class FlipAnimation extends Animation
{
    private final View fromView;
    private final View toView;
    private Camera camera;
    private float centerX;
    private float centerY;
    /**
     * This is true from the frame that swapped the faces until a frame in the first half resets
     * it. It keeps the swap to once per turn even when several frames fall past 0.5.
     */
    private boolean turned;

    public FlipAnimation(View fromView, View toView)
    {
        this.fromView = fromView;
        this.toView = toView;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight)
    {
        super.initialize(width, height, parentWidth, parentHeight);
        centerX = width / 2f;
        centerY = height / 2f;
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t)
    {
        float degrees = 180f * interpolatedTime;
        // Past half way the angle drops by 180. For example, time 0.75 gives 135 - 180 = -45, so
        // the face just shown turns from edge-on back to flat instead of appearing mirrored.
        if (interpolatedTime >= 0.5f)
        {
            degrees -= 180f;
            if (!turned)
            {
                boolean fromShown = fromView.getVisibility() == View.VISIBLE;
                fromView.setVisibility(fromShown ? View.GONE : View.VISIBLE);
                toView.setVisibility(fromShown ? View.VISIBLE : View.GONE);
                turned = true;
            }
        }
        else
        {
            turned = false;
        }

        Matrix matrix = t.getMatrix();
        camera.save();
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();
        // Moving the centre to the origin before the rotation and back after it makes the coin
        // turn about its middle rather than its left edge.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}

/*
 * Stand-in for the circular-progress-indicator library (no registry here serves it): a ring that
 * fills to the current progress, out of 100. Written from its callers.
 */
package antonkozyriatskyi.circularprogressindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircularProgressIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private double progress;

    public CircularProgressIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.GRAY);
    }

    public double getProgress() {
        return progress;
    }

    /** The stand-in draws each change at once, animated or not. */
    public void setAnimationEnabled(boolean enabled) {
    }

    public void setCurrentProgress(double progress) {
        this.progress = progress;
        setContentDescription((int) progress + "%");
        invalidate();
    }

    public void setProgressColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = paint.getStrokeWidth();
        RectF ring = new RectF(inset, inset, getWidth() - inset, getHeight() - inset);
        // Only the arc; the library also writes the progress as text in the middle.
        canvas.drawArc(ring, -90, (float) (progress * 3.6), false, paint);
    }
}

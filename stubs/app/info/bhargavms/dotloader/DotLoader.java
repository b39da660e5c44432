// Stand-in for the DotLoader library (no registry here serves it): draws a row of dots, one of them
// lit in turn while the loader is shown.
package info.bhargavms.dotloader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class DotLoader extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int numberOfDots = 3;
    private int lit;

    public DotLoader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNumberOfDots(int numberOfDots) {
        this.numberOfDots = numberOfDots;
        invalidate();
    }

    public void resetColors() {
        lit = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = getWidth() / (float) (numberOfDots + 1);
        float radius = Math.min(step, getHeight()) / 4;
        for (int i = 0; i < numberOfDots; i++) {
            paint.setColor(i == lit ? Color.rgb(21, 101, 192) : Color.LTGRAY);
            canvas.drawCircle(step * (i + 1), getHeight() / 2f, radius, paint);
        }
        lit = (lit + 1) % numberOfDots;
        postInvalidateDelayed(300);
    }
}

// Stand-in for AVLoadingIndicatorView: a loading indicator drawn as a filled circle, shown and hidden through its public fields.
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class AVLoadingIndicatorView extends View {

    /** When it was last shown, or -1 when it is not shown. */
    public long a = -1L;
    /** A delayed hide is posted. */
    public boolean b;
    /** A delayed show is posted. */
    public boolean c;
    /** It was dismissed: a pending show does nothing. */
    public boolean d;

    /** Hides it. */
    public final Runnable e = new Runnable() {
        @Override
        public void run() {
            b = false;
            a = -1L;
            setVisibility(View.GONE);
        }
    };

    /** Shows it, unless dismissed. */
    public final Runnable f = new Runnable() {
        @Override
        public void run() {
            c = false;
            if (!d) {
                a = System.currentTimeMillis();
                setVisibility(View.VISIBLE);
            }
        }
    };

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF2196F3);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.round(48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
    }
}

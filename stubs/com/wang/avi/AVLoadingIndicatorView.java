// Stand-in for AVLoadingIndicatorView: a loading indicator drawn as a filled circle, shown after a short delay and hidden once it has been seen long enough.
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class AVLoadingIndicatorView extends View {

    private static final long MIN_SHOW_TIME = 500L;
    private static final long MIN_DELAY = 500L;

    /** When it was last shown, or -1 when it is not shown. */
    private long startTime = -1L;
    private boolean postedHide;
    private boolean postedShow;
    /** It was dismissed: a pending show does nothing. */
    private boolean dismissed;

    private final Runnable delayedHide = new Runnable() {
        @Override
        public void run() {
            postedHide = false;
            startTime = -1L;
            setVisibility(View.GONE);
        }
    };

    /** Shows it, unless dismissed. */
    private final Runnable delayedShow = new Runnable() {
        @Override
        public void run() {
            postedShow = false;
            if (!dismissed) {
                startTime = System.currentTimeMillis();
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

    /** Shows it after a short delay. */
    public void show() {
        startTime = -1L;
        dismissed = false;
        removeCallbacks(delayedHide);
        if (!postedShow) {
            postDelayed(delayedShow, MIN_DELAY);
            postedShow = true;
        }
    }

    /** Hides it, keeping it visible for a minimum time once shown. */
    public void hide() {
        dismissed = true;
        removeCallbacks(delayedShow);
        long shownFor = System.currentTimeMillis() - startTime;
        if (shownFor < MIN_SHOW_TIME && startTime != -1L) {
            if (!postedHide) {
                postDelayed(delayedHide, MIN_SHOW_TIME - shownFor);
                postedHide = true;
            }
        } else {
            setVisibility(View.GONE);
        }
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

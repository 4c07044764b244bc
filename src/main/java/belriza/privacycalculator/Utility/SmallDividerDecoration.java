/*
 * Draws the theme's list divider under each row of a vertical RecyclerView, inset 4 dp on the left
 * only, so it runs to the right padding edge. The constructor reads the divider drawable once from
 * android.R.attr.listDivider. getItemOffsets reserves its intrinsic height below each item, and
 * onDraw paints it into that gap for every child on screen.
 */
package belriza.privacycalculator.Utility;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

public final class SmallDividerDecoration extends RecyclerView.ItemDecoration {
    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    private Context context;
    private Drawable divider;
    private int inset;
    private int orientation;

    public SmallDividerDecoration(Context context) {
        this.context = context;
        inset = 4;

        TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);

        divider = styledAttributes.getDrawable(0);

        // Released only after getDrawable, since a recycled TypedArray can no longer be read.
        styledAttributes.recycle();

        orientation = LinearLayoutManager.VERTICAL;
    }

    /**
     * 4 dp gives 12 px at density 3.0 and 6 px at density 1.5, rounded to the nearest pixel.
     */
    private int dpToPx(int dp) {
        return Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                context.getResources().getDisplayMetrics()
        ));
    }

    @Override
    public final void onDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.State state) {
        int top;
        int i;
        if (orientation == LinearLayoutManager.VERTICAL) {
            int left = recyclerView.getPaddingLeft();
            int right = recyclerView.getWidth() - recyclerView.getPaddingRight();

            for (i = 0; i < recyclerView.getChildCount(); ++i) {
                View childAt = recyclerView.getChildAt(i);

                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) childAt.getLayoutParams();

                // Starts below the child's bottom margin, so the divider fills the strip that
                // getItemOffsets leaves.
                top = childAt.getBottom() + layoutParams.bottomMargin;

                // Only the left edge is inset. At 1080 px wide with no padding and density 2.0,
                // the bounds run from 8 to 1080 px.
                divider.setBounds(left + dpToPx(inset), top, right, top + divider
                        .getIntrinsicHeight());
                divider.draw(canvas);
            }
        } else {
            top = recyclerView.getPaddingTop();

            int bottom = recyclerView.getHeight() - recyclerView.getPaddingBottom();

            for (i = 0; i < recyclerView.getChildCount(); ++i) {
                View childAt = recyclerView.getChildAt(i);

                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) childAt.getLayoutParams();

                int left = childAt.getRight() + layoutParams.rightMargin;

                divider.setBounds(left, top + dpToPx(inset), left + divider.getIntrinsicHeight(), bottom - dpToPx(inset));

                divider.draw(canvas);
            }
        }
    }

    @Override
    public final void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            // Bottom-only space, so no divider appears above the first row.
            rect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            rect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }
}

/*
 * Draws the theme's list divider under each row of a vertical RecyclerView, inset 16 dp on both
 * sides. The constructor reads the divider drawable once from android.R.attr.listDivider.
 * getItemOffsets reserves the divider's intrinsic height below every item, and onDraw paints the
 * divider into that gap for each child currently on screen.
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

public final class LargeDividerDecoration extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    private Context context;
    private Drawable divider;
    private int inset;
    private int orientation;

    public LargeDividerDecoration(Context context) {
        this.context = context;
        inset = 16;

        TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);

        divider = styledAttributes.getDrawable(0);

        // recycle must come after getDrawable, because the array cannot be read once it is
        // recycled.
        styledAttributes.recycle();

        orientation = LinearLayoutManager.VERTICAL;
    }

    private int dpToPx(int dp) {
        // 16 dp at density 2.0 gives 32 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    @Override
    public final void onDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.State state) {
        int bottom;
        int top;
        int i;
        if (orientation == LinearLayoutManager.VERTICAL) {
            int left = recyclerView.getPaddingLeft();
            int right = recyclerView.getWidth() - recyclerView.getPaddingRight();

            for (i = 0; i < recyclerView.getChildCount(); ++i) {
                View childAt = recyclerView.getChildAt(i);

                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) childAt.getLayoutParams();

                // Starts just below the child's bottom margin and is as tall as the drawable's
                // intrinsic height, matching the space getItemOffsets reserved.
                top = childAt.getBottom() + layoutParams.bottomMargin;

                bottom = top + divider.getIntrinsicHeight();

                // Insets apply on both sides. In a 1080 px wide list without padding at density
                // 2.0, the divider spans from 32 to 1048 px.
                divider.setBounds(left + dpToPx(inset), top, right - dpToPx(inset), bottom);
                divider.draw(canvas);
            }
        } else {
            top = recyclerView.getPaddingTop();

            bottom = recyclerView.getHeight() - recyclerView.getPaddingBottom();

            for (i = 0; i < recyclerView.getChildCount(); ++i) {
                View childAt = recyclerView.getChildAt(i);

                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) childAt.getLayoutParams();

                int left = childAt.getRight() + layoutParams.rightMargin;

                int right = left + divider.getIntrinsicHeight();

                divider.setBounds(left, top + dpToPx(inset), right, bottom - dpToPx(inset));

                divider.draw(canvas);
            }
        }
    }

    @Override
    public final void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            // Only bottom space is reserved, so no divider appears above the first item.
            rect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            rect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }
}

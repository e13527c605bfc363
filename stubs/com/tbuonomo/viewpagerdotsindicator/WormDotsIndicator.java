// Stand-in for WormDotsIndicator: one dot per pager page, the current page's dot wide and opaque.
package com.tbuonomo.viewpagerdotsindicator;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

public class WormDotsIndicator extends LinearLayout {
    private static final int DOT_COLOR = 0xFF2196F3;
    private static final int DOT_SIZE_DP = 8;

    /**
     * Unlike the real view, attrs such as dotsColor and dotsSize are not read, so color and size
     * stay fixed.
     */
    public WormDotsIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void attachTo(ViewPager viewPager) {
        removeAllViews();
        int count = viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(DOT_COLOR);
            shape.setCornerRadius(dp(DOT_SIZE_DP) / 2f);
            dot.setBackground(shape);
            addView(dot);
        }
        select(viewPager.getCurrentItem());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Dots change only on selection, without the real view's worm animation during
                // scrolling.
                select(position);
            }
        });
    }

    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            boolean current = i == position;
            LayoutParams params = new LayoutParams(dp(current ? DOT_SIZE_DP * 3 : DOT_SIZE_DP), dp(DOT_SIZE_DP));
            params.setMargins(dp(4), 0, dp(4), 0);
            View dot = getChildAt(i);
            dot.setLayoutParams(params);
            dot.setAlpha(current ? 1f : 0.4f);
        }
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}

/*
 * Builds one TextView per title in setTitles and sends a tapped title's index to the pager given
 * to setViewPager. That pager's scroll callbacks store the position in scrollPosition and redraw,
 * and dispatchDraw paints the underline from it after the titles. Colour and size are kept in
 * fields, so titles made later by setTitles get them, and the setters also restyle the titles
 * already shown.
 */
package com.solvobex.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Tab strip over a ViewPager: one equal-width title per page and an underline that follows the
 * pager while it scrolls. Tapping a title shows its page. Colours and text size may be set before
 * or after the titles.
 */
public class ViewPagerIndicator extends LinearLayout {
    /**
     * Underline height in dp.
     */
    private static final float INDICATOR_HEIGHT_DP = 3;

    /**
     * Starts black in the constructor; setIndicatorColor changes it and redraws.
     */
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float indicatorHeight;
    /**
     * These two are read by setTitles, so a colour or size set before the titles still applies to
     * them.
     */
    private int textColor = Color.BLACK;
    private int textSizeSp = 16;

    private ViewPager viewPager;
    /**
     * Page position plus the fraction scrolled towards the next one.
     */
    private float scrollPosition = 0;

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        indicatorPaint.setColor(Color.BLACK);
        // Converts dp to pixels; at density 2 the underline is 6 px high.
        indicatorHeight = INDICATOR_HEIGHT_DP * context.getResources().getDisplayMetrics().density;
    }

    public void setTitles(List<String> titles) {
        removeAllViews();
        for (int i = 0; i < titles.size(); i++) {
            TextView tv = new TextView(getContext());
            tv.setGravity(Gravity.CENTER);
            tv.setText(titles.get(i));
            tv.setTextColor(textColor);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
            final int index = i;
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(index);
                }
            });
            // Width 0 with weight 1 splits the strip's width equally among all titles.
            addView(tv, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    /**
     * index must be the position of an existing title.
     */
    public void setTitle(int index, String title) {
        ((TextView) getChildAt(index)).setText(title);
    }

    /**
     * Follows pager from now on and shows page pos.
     */
    public void setViewPager(ViewPager pager, int pos) {
        viewPager = pager;
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the page on the left and positionOffset runs from 0 towards 1, so
                // position 1 with offset 0.5 gives 1.5 and the underline sits halfway between tabs
                // 1 and 2.
                scrollPosition = position + positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        viewPager.setCurrentItem(pos);
        // Set directly so the underline is drawn under pos on the next draw, without waiting for a
        // scroll callback.
        scrollPosition = pos;
        invalidate();
    }

    public void setIndicatorColor(int color) {
        indicatorPaint.setColor(color);
        invalidate();
    }

    public void setTextColor(int color) {
        textColor = color;
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(color);
        }
    }

    /**
     * Size in sp.
     */
    public void setTextSize(int size) {
        textSizeSp = size;
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The titles are drawn first, so the underline lies on top of them.
        super.dispatchDraw(canvas);
        int count = getChildCount();
        // With no titles nothing is drawn, and count never becomes a zero divisor below.
        if (count == 0) {
            return;
        }
        // With a width of 900 and 3 titles, tabWidth is 300; a scrollPosition of 1.5 puts the
        // underline from 450 to 750 along the bottom edge.
        float tabWidth = (float) getWidth() / count;
        float left = scrollPosition * tabWidth;
        canvas.drawRect(left, getHeight() - indicatorHeight, left + tabWidth, getHeight(), indicatorPaint);
    }
}

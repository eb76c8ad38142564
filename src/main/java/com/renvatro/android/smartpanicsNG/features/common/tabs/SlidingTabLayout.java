/*
 * Links a ViewPager to a scrolling row of tab labels. Page scroll events reach PageListener, which
 * passes the page and its swipe fraction to TabStrip and to scrollToTab. TabStrip's onDraw slides
 * the white indicator between tabs, and scrollToTab scrolls the row so the active tab sits a
 * little in from the left edge. A tap on a tab moves the pager to that page.
 */
package com.renvatro.android.smartpanicsNG.features.common.tabs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A tab strip for a ViewPager: one tab per adapter page, titled with getPageTitle, a line under
 * the selected tab that follows the swipe, and dividers between tabs. Tabs are built in
 * setViewPager, so the pager's adapter must be set before. Fixed tabs share the width instead of
 * scrolling (setFixed before setViewPager).
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Sizes in dp and sp are turned into pixels with the display density where they are used; at
     * density 2 the 24dp title offset is 48px.
     */
    private static final int TITLE_OFFSET_DIPS = 24;
    private static final int TAB_VIEW_PADDING_DIPS = 16;
    private static final int TAB_VIEW_TEXT_SIZE_SP = 12;

    /**
     * Pixels of the previous tab left visible to the left of the active one when the row scrolls.
     */
    private final int titleOffset;
    private final TabStrip tabStrip;
    private ViewPager viewPager;
    /**
     * Only read while tabs are built, so changing it after setViewPager leaves existing tabs as
     * they were.
     */
    private boolean fixed;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to at least the view's width, which weighted fixed tabs need to fill
        // the row.
        setFillViewport(true);
        titleOffset = (int) (TITLE_OFFSET_DIPS * getResources().getDisplayMetrics().density);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Colours of the dividers, used in turn from the first tab on.
     */
    public void setDividerColors(int... colors) {
        tabStrip.dividerColors = colors;
        tabStrip.invalidate();
    }

    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }

    public void setViewPager(ViewPager viewPager) {
        // Clearing first means a second call rebuilds the tabs rather than appending; a null pager
        // leaves no tabs.
        tabStrip.removeAllViews();
        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new PageListener());
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        PagerAdapter adapter = viewPager.getAdapter();
        // The adapter must already be set; the count is read once here, so pages added later get
        // no tab until setViewPager runs again.
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_VIEW_TEXT_SIZE_SP);
            tab.setTypeface(Typeface.DEFAULT_BOLD);
            tab.setTextColor(Color.WHITE);
            tab.setAllCaps(true);
            int padding = (int) (TAB_VIEW_PADDING_DIPS * getResources().getDisplayMetrics().density);
            tab.setPadding(padding, padding, padding, padding);
            tab.setText(adapter.getPageTitle(i));
            // Fixed tabs get width 0 and weight 1, so the strip's width is split equally;
            // otherwise each tab is as wide as its text plus padding.
            LinearLayout.LayoutParams params = fixed
                    ? new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // A final copy of the index for the click listener, which cannot capture the changing
            // loop variable.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            tabStrip.addView(tab, params);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (viewPager != null) {
            scrollToTab(viewPager.getCurrentItem(), 0);
        }
    }

    private void scrollToTab(int tabIndex, int positionOffset) {
        View selectedChild = tabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            int targetScrollX = selectedChild.getLeft() + positionOffset;
            // No margin for the first tab at rest, so it stays at the left edge; for example, a
            // tab at 300px with a 48px offset scrolls to 252px.
            if (tabIndex > 0 || positionOffset > 0) {
                targetScrollX -= titleOffset;
            }
            scrollTo(targetScrollX, 0);
        }
    }

    private class PageListener implements ViewPager.OnPageChangeListener {
        /**
         * Last state reported by the pager, used to tell a finished swipe from a direct page
         * change.
         */
        private int scrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Skips pages that have no tab, such as pages added after the tabs were built.
            if (position >= tabStrip.getChildCount()) {
                return;
            }
            tabStrip.onViewPagerPageChanged(position, positionOffset);
            View selectedTitle = tabStrip.getChildAt(position);
            // Scrolls along with the swipe: halfway past a 200px tab adds 100px.
            int extraOffset = selectedTitle != null ? (int) (positionOffset * selectedTitle.getWidth()) : 0;
            scrollToTab(position, extraOffset);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
        }

        @Override
        public void onPageSelected(int position) {
            // While dragging or settling, onPageScrolled already moves the indicator, so only a
            // change made at rest is applied here.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.onViewPagerPageChanged(position, 0f);
                scrollToTab(position, 0);
            }
        }
    }

    /**
     * The row of tabs; draws the bottom border, the selected-tab line and the dividers.
     */
    private static class TabStrip extends LinearLayout {
        private static final int BOTTOM_BORDER_THICKNESS_DIPS = 2;
        private static final int SELECTED_INDICATOR_THICKNESS_DIPS = 4;
        private static final float DIVIDER_HEIGHT = 0.5f;

        private final int bottomBorderThickness;
        private final int selectedIndicatorThickness;
        private final Paint paint = new Paint();
        private int[] dividerColors = {0x20FFFFFF};
        private int selectedPosition;
        private float selectionOffset;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default, so drawing is turned on for the indicator,
            // border and dividers.
            setWillNotDraw(false);
            float density = getResources().getDisplayMetrics().density;
            bottomBorderThickness = (int) (BOTTOM_BORDER_THICKNESS_DIPS * density);
            selectedIndicatorThickness = (int) (SELECTED_INDICATOR_THICKNESS_DIPS * density);
            // Divider lines are one dp thick in pixels.
            paint.setStrokeWidth(density);
        }

        void onViewPagerPageChanged(int position, float positionOffset) {
            selectedPosition = position;
            selectionOffset = positionOffset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int height = getHeight();
            int childCount = getChildCount();
            if (childCount > 0) {
                View selectedTitle = getChildAt(selectedPosition);
                int left = selectedTitle.getLeft();
                int right = selectedTitle.getRight();
                // While swiping, both edges are blended toward the next tab: a tab at 0..200 and a
                // next tab at 200..400 at offset 0.25 give 50..250.
                if (selectionOffset > 0f && selectedPosition < childCount - 1) {
                    View nextTitle = getChildAt(selectedPosition + 1);
                    left = (int) (selectionOffset * nextTitle.getLeft() + (1.0f - selectionOffset) * left);
                    right = (int) (selectionOffset * nextTitle.getRight() + (1.0f - selectionOffset) * right);
                }
                paint.setColor(Color.WHITE);
                canvas.drawRect(left, height - selectedIndicatorThickness, right, height, paint);
            }
            paint.setColor(0x26000000);
            canvas.drawRect(0, height - bottomBorderThickness, getWidth(), height, paint);
            // Dividers span half the height, centred: at 100px tall they run from 25 to 75.
            int separatorTop = (int) ((height - DIVIDER_HEIGHT * height) / 2);
            // One divider on the right edge of every tab but the last.
            for (int i = 0; i < childCount - 1; i++) {
                View child = getChildAt(i);
                paint.setColor(dividerColors[i % dividerColors.length]);
                canvas.drawLine(child.getRight(), separatorTop, child.getRight(), separatorTop + DIVIDER_HEIGHT * height, paint);
            }
        }
    }
}

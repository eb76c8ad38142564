package com.renvatro.android.smartpanicsNG.features.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

/**
 * ViewPager that will not start a swipe towards a page whose flag in listTabsEnabled is false.
 * Pages without a flag count as enabled; setCurrentItem is not restricted.
 */
public class CustomSwipeViewPager extends ViewPager {

    private ArrayList<Boolean> listTabsEnabled = new ArrayList<>();
    private float downX;

    public CustomSwipeViewPager(Context context) {
        super(context);
    }

    public CustomSwipeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces the flags; called again whenever the tabs are rebuilt.
     */
    public void setListTabsEnabled(ArrayList<Boolean> listTabsEnabled) {
        this.listTabsEnabled = listTabsEnabled != null ? listTabsEnabled : new ArrayList<Boolean>();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return isSwipeAllowed(ev) && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return isSwipeAllowed(ev) && super.onTouchEvent(ev);
    }

    // A move is dropped when the page it heads for (left or right of the current one) is disabled.
    private boolean isSwipeAllowed(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getX() != downX) {
            int target = getCurrentItem() + (ev.getX() < downX ? 1 : -1);
            return target < 0 || target >= listTabsEnabled.size() || listTabsEnabled.get(target);
        }
        return true;
    }
}

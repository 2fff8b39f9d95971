/*
 * A TabLayout that, before each measure pass, gives every tab a minimum width equal to its share
 * of the screen width, so the tabs spread across the display.
 */
package com.talririx.imangadjiev.fortressofthemuslim.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.tabs.TabLayout;

public class MyTabLayout extends TabLayout {
    public MyTabLayout(Context context) {
        super(context);
    }

    public MyTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Child 0 is the TabLayout's internal strip that holds the tab views.
        ViewGroup slidingTabStrip = (ViewGroup) getChildAt(0);
        int childCount = slidingTabStrip.getChildCount();
        int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        // For example, a 1080 px screen with 4 tabs gives each tab 270 px; Math.max guards against
        // dividing by zero when there are no tabs.
        int width = screenWidth / Math.max(childCount, 1);

        for (int i = 0; i < childCount; i++) {
            View childAt = slidingTabStrip.getChildAt(i);
            childAt.setMinimumWidth(width);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

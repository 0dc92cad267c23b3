/*
 * Keeps a scrollable tab strip and a ViewPager in step. setViewPager builds one equally weighted
 * tab per page and registers as the pager's listener. A tab click moves the pager, and each page
 * change marks the matching tab selected and scrolls it to the centre.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The app's variant of TabPageIndicator: a row of tabs titled by the pager's page titles that
 * follows the pager. It styles its tabs itself (Widget.TabPageIndicator, dark titles for a light
 * background), so it needs no theme attribute, and it lays them out in a plain LinearLayout.
 */
public class MTabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    private final LinearLayout mTabLayout;
    private ViewPager mViewPager;

    public MTabPageIndicator(Context context) {
        super(context);
        setHorizontalScrollBarEnabled(false);
        mTabLayout = new LinearLayout(context);
        addView(mTabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With an exact width the strip is stretched to fill the viewport, so the weighted tabs
        // share it; otherwise it keeps its content width.
        setFillViewport(MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setViewPager(ViewPager pager, int initialPosition) {
        // Detaches from any earlier pager so that pager no longer drives this strip.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = pager;
        pager.addOnPageChangeListener(this);
        mTabLayout.removeAllViews();
        // The pager must already have an adapter. Tabs are built once from its count and titles,
        // so a later change in pages needs another setViewPager call.
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int index = i;
            TextView tab = new TextView(getContext(), null, 0, R.style.Widget_TabPageIndicator);
            CharSequence title = adapter.getPageTitle(i);
            tab.setText(title == null ? "" : title);
            tab.setTextColor(getResources().getColorStateList(R.color.vpi__light_theme));
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(index);
                }
            });
            mTabLayout.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        // Called directly so the initial tab is selected and the pager moved before any page
        // change arrives.
        onPageSelected(initialPosition);
    }

    @Override
    public void onPageSelected(int position) {
        // When the pager reports the change, this targets the page already shown; when called from
        // setViewPager, it moves the pager.
        mViewPager.setCurrentItem(position);
        for (int i = 0; i < mTabLayout.getChildCount(); i++) {
            mTabLayout.getChildAt(i).setSelected(i == position);
        }
        final View tab = mTabLayout.getChildAt(position);
        if (tab != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    // Posted so it runs after layout has placed the tabs. Example: a 100 px tab at
                    // left 300 in a 400 px view scrolls to 300 - 150 = 150, which centres it.
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            });
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}

/*
 * VerticalViewPager creates every page up front from getCount, destroys them all when the adapter
 * changes, and uses isViewFromObject during layout to find each child's page position.
 */
package com.rallero.library.widget.verticalviewpager;

import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies the pages of a VerticalViewPager, as the support library's PagerAdapter does for
 * ViewPager: instantiateItem adds the page view to the container and returns its key.
 */
public abstract class PagerAdapter {

    public abstract int getCount();

    public abstract Object instantiateItem(ViewGroup container, int position);

    public abstract void destroyItem(ViewGroup container, int position, Object object);

    public abstract boolean isViewFromObject(View view, Object object);
}

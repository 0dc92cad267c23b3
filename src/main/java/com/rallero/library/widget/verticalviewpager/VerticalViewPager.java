/*
 * Stacks full-size pages one below another and shows one at a time by scrolling the group itself
 * to page × height. setAdapter creates all pages at once and keeps their keys by position, and
 * layout matches each child to its key to place it. Dragging scrolls directly; on release
 * setCurrentItem snaps, with a Scroller animating through computeScroll.
 */
package com.rallero.library.widget.verticalviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Pager that stacks its pages vertically and shows one at a time; a vertical swipe moves to the
 * page above or below.
 */
public class VerticalViewPager extends ViewGroup {

    private PagerAdapter mAdapter;
    /**
     * One key per page, indexed by position; its length is the page count.
     */
    private Object[] mItems = new Object[0];
    private int mCurItem;
    private final Scroller mScroller;
    private final int mTouchSlop;
    private float mDownY;
    private float mLastY;
    private boolean mDragging;

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public PagerAdapter getAdapter() {
        return mAdapter;
    }

    public void setAdapter(PagerAdapter adapter) {
        if (mAdapter != null) {
            for (int i = 0; i < mItems.length; i++) {
                // Old pages go to destroyItem first; removeAllViews then drops any views the
                // adapter left attached.
                mAdapter.destroyItem(this, i, mItems[i]);
            }
        }
        removeAllViews();
        mAdapter = adapter;
        mCurItem = 0;
        mItems = new Object[adapter == null ? 0 : adapter.getCount()];
        for (int i = 0; i < mItems.length; i++) {
            mItems[i] = adapter.instantiateItem(this, i);
        }
        mScroller.forceFinished(true);
        scrollTo(0, 0);
        requestLayout();
    }

    public int getCurrentItem() {
        return mCurItem;
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        // Clamped to a valid page; with no pages, length - 1 is -1 and the max turns it into 0.
        mCurItem = Math.max(0, Math.min(item, mItems.length - 1));
        // dy is measured from the current scroll, so a half-finished drag ends exactly on the
        // page. Example: height 800, item 2 and scrollY 1300 give a dy of 300.
        int dy = mCurItem * getHeight() - getScrollY();
        mScroller.forceFinished(true);
        if (smoothScroll) {
            mScroller.startScroll(0, getScrollY(), 0, dy, 400);
            invalidate();
        } else {
            scrollBy(0, dy);
        }
    }

    @Override
    public void computeScroll() {
        // Each frame moves to the Scroller's next value and schedules another frame until the
        // animation ends.
        if (mScroller.computeScrollOffset()) {
            scrollTo(0, mScroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        measureChildren(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each child is checked against every key; a child that matches no key is not laid
            // out.
            for (int position = 0; position < mItems.length; position++) {
                if (mAdapter.isViewFromObject(child, mItems[position])) {
                    child.layout(0, position * height, r - l, (position + 1) * height);
                }
            }
        }
        // Skipped while animating, so a layout pass does not cut a snap short.
        if (mScroller.isFinished()) {
            scrollTo(0, mCurItem * height);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mLastY = mDownY;
            mDragging = false;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getY() - mDownY) > mTouchSlop) {
            mDragging = true;
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mLastY = mDownY;
                return true;
            case MotionEvent.ACTION_MOVE:
                int max = Math.max(0, (mItems.length - 1) * getHeight());
                // Scrolls by the finger's movement since the last event, kept between the first
                // and the last page.
                scrollTo(0, (int) Math.max(0, Math.min(max, getScrollY() + mLastY - ev.getY())));
                mLastY = ev.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float offset = mDownY - ev.getY();
                int item = mCurItem;
                // A release more than a quarter of the height from the down point turns one page:
                // with a height of 800, a 250 px upward drag goes to the next page, while 150 px
                // snaps back.
                if (Math.abs(offset) > getHeight() / 4) {
                    item += offset > 0 ? 1 : -1;
                }
                mDragging = false;
                setCurrentItem(item, true);
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}

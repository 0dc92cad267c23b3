/*
 * Adds load-more to the ListView child of a SwipeRefreshLayout. The first layout finds that
 * ListView and listens to its scrolling, while touch dispatch records the gesture's start and
 * latest y. A finger lift or a scroll then asks canLoad whether an upward drag past the touch slop
 * ended on the last row with nothing loading. If so, loadData shows the footer and calls the
 * listener, and the host ends the load with setLoading(false).
 */
package com.rallero.library.util;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

import com.rallero.lcjianlibrary.R;

/**
 * SwipeRefreshLayout whose ListView also loads more: pulling up at the last row, or scrolling to
 * it, calls OnLoadListener.onLoad and shows the footer until setLoading(false).
 */
public class RefreshLayout extends SwipeRefreshLayout implements AbsListView.OnScrollListener {

    public interface OnLoadListener {
        void onLoad();
    }

    private final int mTouchSlop;
    private ListView mListView;
    private View mFooter;
    private OnLoadListener mOnLoadListener;
    private boolean mLoading;
    private float mYDown;
    private float mLastY;

    public RefreshLayout(Context context) {
        this(context, null);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mFooter = LayoutInflater.from(context).inflate(R.layout.listview_footer, null, false);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mListView == null) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) instanceof ListView) {
                    mListView = (ListView) getChildAt(i);
                    mListView.setOnScrollListener(this);
                    break;
                }
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen y is used so that the list's own scrolling does not change the
                // measured drag.
                mYDown = event.getRawY();
                mLastY = mYDown;
                break;
            case MotionEvent.ACTION_MOVE:
                mLastY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                if (canLoad()) {
                    loadData();
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Example: with a touch slop of 8 px, a drag from y 600 to 590 gives 10 and qualifies once the
     * adapter's last row is the last visible one; a downward drag gives a negative value and never
     * loads.
     */
    private boolean canLoad() {
        return mListView != null && mListView.getAdapter() != null && !mLoading && !isRefreshing()
                && mOnLoadListener != null && mYDown - mLastY >= mTouchSlop
                && mListView.getLastVisiblePosition() == mListView.getAdapter().getCount() - 1;
    }

    private void loadData() {
        setLoading(true);
        mOnLoadListener.onLoad();
    }

    public void setLoading(boolean loading) {
        // With no list there is no footer to change, and a repeated state must not add the footer
        // twice, so only the flag is stored.
        if (mListView == null || mLoading == loading) {
            mLoading = loading;
            return;
        }
        mLoading = loading;
        if (loading) {
            mListView.addFooterView(mFooter);
        } else {
            mListView.removeFooterView(mFooter);
            // With both zeroed the drag is 0, which is below the slop, so a scroll callback cannot
            // load again until a new gesture starts.
            mYDown = 0;
            mLastY = 0;
        }
    }

    public void setFooter(View footer) {
        mFooter = footer;
    }

    public void setOnLoadListener(OnLoadListener listener) {
        mOnLoadListener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (canLoad()) {
            loadData();
        }
    }
}

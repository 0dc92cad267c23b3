/*
 * Reads the ratio from the layout attribute, with a default of 0; setRatio changes it and measures
 * again.
 */
package com.rallero.library.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.rallero.lcjianlibrary.R;

/**
 * FrameLayout whose height follows its width: height = width / ratio (ratio = width / height).
 */
public class RatioLayout extends FrameLayout {

    private float mRatio;

    public RatioLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RatioLayout);
        // A ratio of 0 turns the feature off and leaves normal measuring.
        mRatio = a.getFloat(R.styleable.RatioLayout_ratio, 0);
        a.recycle();
    }

    public void setRatio(float ratio) {
        if (mRatio != ratio) {
            mRatio = ratio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only an exact width can drive the height; any other width mode, or a ratio of 0 or less,
        // measures as a plain FrameLayout. Example: width 1000 and ratio 1.5 give 666.67 + 0.5,
        // truncated to 667.
        if (mRatio > 0 && MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            int height = (int) (MeasureSpec.getSize(widthMeasureSpec) / mRatio + 0.5f);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

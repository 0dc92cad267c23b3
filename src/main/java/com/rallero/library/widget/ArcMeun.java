/*
 * Builds a radial menu on FrameLayout. The constructor reads the arc settings from XML attributes
 * and adds the main ImageView, and addMenuItem adds items while keeping the main button last in
 * child order. openMeun and closeMeun then animate each non-main child between the shared origin
 * and its slot on the arc. Slot angles are spread evenly by child index across all children, main
 * button included, so the order items were added decides where they land. onMeasure recomputes the
 * offsets on each pass to size the view, while the animations recompute the same angles instead of
 * reading the stored arrays.
 */
package com.rallero.library.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.rallero.lcjianlibrary.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;

/**
 * Fans its items out along an arc of radius mRadius from mFromDegrees towards mToDegrees; the
 * main button is itself a child, stays in place and is kept drawn above the items.
 */
public class ArcMeun extends FrameLayout {

    private boolean closeOnClick;

    private float mFromDegrees;

    private float mToDegrees;

    private int mDuration;

    private float mRadius;

    private int mainImage;

    private ImageView mainbtn;

    private float[] translationXs;

    private float[] translationYs;

    public ArcMeun(Context context) {
        this(context, null);
    }

    public ArcMeun(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArcMeun(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Defaults apply when attributes are absent: an arc from 180 to 90 degrees, a radius of
        // 100 px, 300 ms per item, and resource 0 for the main image.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ArcMenu, defStyle, 0);
        mFromDegrees = a.getFloat(R.styleable.ArcMenu_fromDegrees, 180);
        mToDegrees = a.getFloat(R.styleable.ArcMenu_toDegrees, 90);
        mRadius = a.getDimensionPixelSize(R.styleable.ArcMenu_arcRadius, 100);
        mDuration = a.getInteger(R.styleable.ArcMenu_duration, 300);
        closeOnClick = a.getBoolean(R.styleable.ArcMenu_closeOnClick, true);
        mainImage = a.getResourceId(R.styleable.ArcMenu_mainImage, 0);
        a.recycle();
        // The main button is created here, so it sits at index 0 until addMenuItem moves it to the
        // end of the child list.
        mainbtn = new ImageView(context);
        mainbtn.setLayoutParams(new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mainbtn.setImageResource(mainImage);
        addView(mainbtn);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A start-to-end span wider than a full turn is rejected at measure time, not at
        // construction.
        if (Math.abs(mToDegrees - mFromDegrees) > 360) {
            throw new IllegalStateException("angle must less than 360");
        }
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        translationXs = new float[getChildCount()];
        translationYs = new float[getChildCount()];
        for (int i = 0; i < getChildCount(); i++) {
            // sin gives X and cos gives Y, so 0 degrees points down and 180 points up. With
            // 180/90, 3 children and radius 100, the angles are 180, 135 and 90, giving (0,-100),
            // (70.7,-70.7) and (100,0).
            translationXs[i] = (float) Math.sin(Math.toRadians(mFromDegrees + ((mToDegrees - mFromDegrees) / (getChildCount() - 1)) * i)) * mRadius;
            translationYs[i] = (float) Math.cos(Math.toRadians(mFromDegrees + ((mToDegrees - mFromDegrees) / (getChildCount() - 1)) * i)) * mRadius;
        }
        // The measured size is the box bounding all offsets; the measure specs and the children's
        // own sizes are not used. For the 180/90, radius 100, three-child case that box is 100 by
        // 100.
        float minTranslationX = getMin(translationXs);
        float maxTranslationX = getMax(translationXs);
        float minTranslationY = getMin(translationYs);
        float maxTranslationY = getMax(translationYs);
        setMeasuredDimension((int) (maxTranslationX - minTranslationX), (int) (maxTranslationY - minTranslationY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Items reach their arc positions only through translationX and translationY, never
        // through layout.
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Returns 0 for a null or empty array, otherwise the largest value; getMin below does the same
     * scan for the smallest.
     */
    private float getMax(float[] values) {
        float max = 0;
        if (values != null && values.length > 0) {
            max = values[0];
            for (int i = 0; i < values.length; i++) {
                if (max < values[i]) {
                    max = values[i];
                }
            }
        }
        return max;
    }

    private float getMin(float[] values) {
        float min = 0;
        if (values != null && values.length > 0) {
            min = values[0];
            for (int i = 0; i < values.length; i++) {
                if (min > values[i]) {
                    min = values[i];
                }
            }
        }
        return min;
    }

    /**
     * The listener is attached before the item is added. bringToFront then moves the main button
     * to the last index, so it draws above the items and they fill slots 0 to n-2.
     */
    public void addMenuItem(View item, OnClickListener l) {
        item.setOnClickListener(l);
        addView(item);
        mainbtn.bringToFront();
    }

    /**
     * Every item runs from its arc offset back to 0,0, whatever its current position. Delays run
     * in reverse: with 4 children (3 items and the main button) they are 90, 60 and 30 ms.
     */
    public void closeMeun() {
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child == mainbtn) continue;
            PropertyValuesHolder propertyValuesHolderX = PropertyValuesHolder.ofFloat("translationX",
                    (float) Math.sin(Math.toRadians(mFromDegrees + ((mToDegrees - mFromDegrees) / (getChildCount() - 1)) * i)) * mRadius, 0f);
            PropertyValuesHolder propertyValuesHolderY = PropertyValuesHolder.ofFloat("translationY",
                    (float) Math.cos(Math.toRadians(mFromDegrees + ((mToDegrees - mFromDegrees) / (getChildCount() - 1)) * i)) * mRadius, 0f);
            PropertyValuesHolder propertyValuesHolderrotation = PropertyValuesHolder.ofFloat("rotation", 720f, 0f);

            ObjectAnimator item = ObjectAnimator.ofPropertyValuesHolder(child, propertyValuesHolderX, propertyValuesHolderY, propertyValuesHolderrotation).setDuration(mDuration);
            item.setStartDelay(((getChildCount() - 1) - i) * 30);
            // AnticipateInterpolator with tension 2 pulls each item slightly outward before it
            // snaps back to the origin.
            item.setInterpolator(new AnticipateInterpolator(2f));
            item.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animation) {
                    child.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    child.setVisibility(View.INVISIBLE);
                }

            });
            item.start();
        }

        // The main button turns back from 135 to 0 degrees using the animator's default duration,
        // not mDuration.
        ObjectAnimator rotation = ObjectAnimator.ofFloat(mainbtn, "rotation", new float[]{135f, 0f});

        rotation.start();
    }

    /**
     * Items start at the origin and travel to their slots while spinning two full turns. With the
     * main button last, 4 children give a step of (90-180)/3 = -30, so three items land at 180,
     * 150 and 120 degrees, after delays of 0, 30 and 60 ms.
     */
    public void openMeun() {
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child == mainbtn) continue;
            PropertyValuesHolder propertyValuesHolderX = PropertyValuesHolder.ofFloat("translationX", 0f,
                    (float) Math.sin(Math.toRadians(mFromDegrees + ((mToDegrees - mFromDegrees) / (getChildCount() - 1)) * i)) * mRadius);
            PropertyValuesHolder propertyValuesHolderY = PropertyValuesHolder.ofFloat("translationY", 0f,
                    (float) Math.cos(Math.toRadians(mFromDegrees + ((mToDegrees - mFromDegrees) / (getChildCount() - 1)) * i)) * mRadius);
            PropertyValuesHolder propertyValuesHolderrotation = PropertyValuesHolder.ofFloat("rotation", 0f, 720f);

            ObjectAnimator item = ObjectAnimator.ofPropertyValuesHolder(child, propertyValuesHolderX, propertyValuesHolderY, propertyValuesHolderrotation).setDuration(mDuration);
            item.setStartDelay(i * 30);
            item.setInterpolator(new OvershootInterpolator(2f));
            item.addListener(new AnimatorListenerAdapter() {
                // Each item becomes visible when its own delay ends, so items appear one after
                // another. Nothing hides them when the animation ends, so they stay shown until
                // closeMeun runs.
                @Override
                public void onAnimationStart(Animator animation) {
                    child.setVisibility(View.VISIBLE);
                }
            });
            item.start();
        }

        // The main button ends at 135 degrees, the same angle closeMeun starts from.
        ObjectAnimator rotation = ObjectAnimator.ofFloat(mainbtn, "rotation", new float[]{0f, 135f});
        rotation.start();
    }

}

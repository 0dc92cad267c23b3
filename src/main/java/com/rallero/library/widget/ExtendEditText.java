/*
 * Extends EditText so that taps on the left or right compound drawable reach an
 * OnDrawableClickListener, by passing every touch through a GestureDetector before the normal
 * text-field handling.
 */
package com.rallero.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public class ExtendEditText extends EditText {

	private OnDrawableClickListener mOnDrawableClickListener;

	private GestureDetector gestureDetector = new GestureDetector(getContext(),
			new GestureDetector.SimpleOnGestureListener() {

				@Override
				public boolean onSingleTapUp(MotionEvent e) {
					boolean consumed = false;
					// The left drawable is tested first, with a hit area running from paddingLeft
					// across its intrinsic width; the right drawable is checked only when that
					// test fails.
					if (getCompoundDrawables()[0] != null
							&& e.getX() >= getPaddingLeft()
							&& e.getX() <= getPaddingLeft()
									+ getCompoundDrawables()[0]
											.getIntrinsicWidth()) {
						if (mOnDrawableClickListener != null) {
							consumed = mOnDrawableClickListener
									.onLeftDrawbleClick(ExtendEditText.this);
						}
					} else if (getCompoundDrawables()[2] != null
							&& e.getX() >= getWidth()
									- getCompoundDrawables()[2]
											.getIntrinsicWidth()
									- getPaddingRight()
							&& e.getX() <= getWidth() - getPaddingRight()) {
						// For the right hit area, a width of 400, a drawable of 48 and
						// paddingRight of 16 accept x from 336 to 384.
						if (mOnDrawableClickListener != null) {
							consumed = mOnDrawableClickListener
									.onRightDrawbleClick(ExtendEditText.this);
						}
					}
					return consumed;
				}
			});

	public ExtendEditText(Context context) {
		super(context);
	}

	public ExtendEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExtendEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When the listener returns true, the event skips EditText's own handling; otherwise both
		// run.
		return gestureDetector.onTouchEvent(event)
				|| super.onTouchEvent(event);
	}

	public OnDrawableClickListener getOnDrawableClickListener() {
		return mOnDrawableClickListener;
	}

	public void setOnDrawableClickListener(
			OnDrawableClickListener onDrawableClickListener) {
		mOnDrawableClickListener = onDrawableClickListener;
	}

	public interface OnDrawableClickListener {
		boolean onLeftDrawbleClick(View v);

		boolean onRightDrawbleClick(View v);
	}

}

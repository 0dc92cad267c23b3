/*
 * Exercises two custom widgets under Robolectric: ArcMeun's open and close animations, and
 * ExtendEditText's reports of taps on its left and right compound drawables.
 */
package com.rallero.library.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void arcMenuOpensAndClosesItems() {
        ArcMeun menu = new ArcMeun(context);
        View item = new View(context);
        menu.addMenuItem(item, null);
        menu.addMenuItem(new View(context), null);
        menu.openMeun();
        // Idling the main looper for a second lets the animation finish; the first item then sits
        // 100 px up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(-100, item.getTranslationY(), 0.5);
        menu.closeMeun();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, item.getTranslationY(), 0.5);
        assertEquals(View.INVISIBLE, item.getVisibility());
        // After closing, the child at index 2 must stay visible at translationX 0.
        View main = menu.getChildAt(2);
        assertEquals(View.VISIBLE, main.getVisibility());
        assertEquals(0, main.getTranslationX(), 0.5);
    }

    @Test
    public void extendEditTextReportsDrawableTaps() {
        ExtendEditText text = new ExtendEditText(context);
        ShapeDrawable icon = new ShapeDrawable();
        icon.setIntrinsicWidth(40);
        text.setCompoundDrawablesWithIntrinsicBounds(icon, null, icon, null);
        // A 400 by 60 layout with a 40 px icon at each end.
        text.layout(0, 0, 400, 60);
        final StringBuilder got = new StringBuilder();
        text.setOnDrawableClickListener(new ExtendEditText.OnDrawableClickListener() {
            public boolean onLeftDrawbleClick(View v) {
                // append never returns null, so each callback returns true.
                return got.append("L") != null;
            }

            public boolean onRightDrawbleClick(View v) {
                return got.append("R") != null;
            }
        });
        // Taps just inside the left icon, in the middle, and just inside the right icon; only the
        // two icon taps may report, which gives LR.
        for (int x : new int[]{text.getPaddingLeft() + 5, 200, 395 - text.getPaddingRight()}) {
            text.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 30, 0));
            text.onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, 30, 0));
        }
        assertEquals("LR", got.toString());
    }
}

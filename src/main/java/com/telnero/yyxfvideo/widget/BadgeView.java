/*
 * Changes the view tree once, in the constructor; after that, show, hide and setBadgeMargin change
 * only the badge's own visibility and layout params.
 */
package com.telnero.yyxfvideo.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 角标：把 target 包进一个 FrameLayout，角标叠在它的右上角，默认隐藏
 */
public class BadgeView extends TextView {

    public BadgeView(Context context, View target) {
        super(context);
        setVisibility(View.GONE);
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        // target must already have a ViewGroup parent. The container takes target's index and
        // layout params, so siblings keep their places. The badge is added last so it draws above
        // target.
        ViewGroup parent = (ViewGroup) target.getParent();
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams params = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout container = new FrameLayout(context);
        parent.addView(container, index, params);
        container.addView(target);
        container.addView(this);
    }

    public void setBadgeMargin(int margin) {
        // This cast holds because the constructor gave the badge FrameLayout params; margin is in
        // pixels and sets both the top and right inset.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        lp.topMargin = margin;
        lp.rightMargin = margin;
        requestLayout();
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}

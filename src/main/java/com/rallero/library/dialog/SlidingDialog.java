package com.rallero.library.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import com.rallero.lcjianlibrary.R;

/**
 * Dialog filling the right half of the screen, sliding in from the right edge.
 */
public class SlidingDialog extends Dialog {

    public SlidingDialog(Context context) {
        super(context, R.style.SlidingDialogTheme);
        Window window = getWindow();
        window.setGravity(Gravity.RIGHT);
        window.setLayout(context.getResources().getDisplayMetrics().widthPixels / 2,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }
}

package com.rallero.library.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import com.rallero.lcjianlibrary.R;

/**
 * Full-width dialog at the bottom of the screen that slides up in and down out.
 */
public class BottomDialog extends Dialog {

    public BottomDialog(Activity activity) {
        super(activity, R.style.Theme_Sliding_Dialog);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawableResource(android.R.color.white);
        window.setWindowAnimations(R.style.dialogstyle);
    }
}

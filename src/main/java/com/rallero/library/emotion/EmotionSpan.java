package com.rallero.library.emotion;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.style.ImageSpan;

/**
 * An emoticon image drawn at the given size in place of its code.
 */
public class EmotionSpan extends ImageSpan {

    public EmotionSpan(Context context, Bitmap bitmap, int width, int height) {
        super(context, bitmap);
        getDrawable().setBounds(0, 0, width, height);
    }
}

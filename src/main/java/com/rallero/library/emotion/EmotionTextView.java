package com.rallero.library.emotion;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Log;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * TextView that shows the emoticon codes of its text as their images.
 */
public class EmotionTextView extends TextView {

    private static final Pattern CODE = Pattern.compile("\\[[^\\[\\]]+\\]");

    private int mEmotionWidth;
    private int mEmotionHeight;

    public EmotionTextView(Context context) {
        super(context);
    }

    public void setEmotionWidth(int pixels) {
        mEmotionWidth = pixels;
    }

    public void setEmotionHeight(int pixels) {
        mEmotionHeight = pixels;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (text == null) {
            super.setText(text, type);
            return;
        }
        SpannableString spannable = new SpannableString(text);
        Matcher m = CODE.matcher(text);
        while (m.find()) {
            String file = EmotionHandler.faceMap.get(m.group());
            if (file == null) {
                continue;
            }
            try {
                InputStream input = getContext().getAssets().open("emotions/" + file);
                spannable.setSpan(new EmotionSpan(getContext(), BitmapFactory.decodeStream(input), mEmotionWidth,
                        mEmotionHeight), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                input.close();
            } catch (IOException e) {
                Log.e("EmotionTextView", "Failed to load " + m.group(), e);
            }
        }
        super.setText(spannable, type);
    }
}

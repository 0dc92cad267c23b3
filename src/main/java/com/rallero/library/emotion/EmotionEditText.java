/*
 * Renders bracketed tokens in an editable field as inline images. Every text change or size change
 * runs updateText, which strips earlier EmotionSpans and rescans the whole text. Each bracket
 * token is then covered with a span built from the bitmap that EmotionHandler.faceMap names under
 * the emotions asset folder.
 */
package com.rallero.library.emotion;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.EditText;

import com.rallero.lcjianlibrary.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmotionEditText extends EditText {

    private int mEmotionSize;
    private int mEmotionWidth;
    private int mEmotionHeight;

    public EmotionEditText(Context context) {
        super(context);
        init(null);
        mEmotionSize = (int) (this.getTextSize());
    }

    public EmotionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(attrs);
    }

    public EmotionEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);

    }

    /**
     * Reads emotionSize, emotionWidth and emotionHeight. The size defaults to the text size, and
     * if either side is zero or unset, both sides become the size; for example, width 20 with no
     * height gives a square of emotionSize.
     */
    private void init(AttributeSet attrs) {
        if (attrs == null) {
            mEmotionSize = (int) (this.getTextSize());
            mEmotionWidth = mEmotionSize;
            mEmotionHeight = mEmotionSize;
        } else {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
                    R.styleable.Emotion);
            mEmotionSize = (int) typedArray.getDimension(R.styleable.Emotion_emotionSize, getTextSize());
            mEmotionWidth = (int) typedArray.getDimension(R.styleable.Emotion_emotionWidth, 0);
            mEmotionHeight = (int) typedArray.getDimension(R.styleable.Emotion_emotionHeight, 0);
            if (mEmotionWidth == 0 || mEmotionHeight == 0) {
                mEmotionWidth = mEmotionSize;
                mEmotionHeight = mEmotionSize;
            }
            typedArray.recycle();
        }
        // Re-setting the current text goes through onTextChanged, so any text given in XML gets
        // its spans built with the sizes just read.
        setText(this.getText());
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        updateText();
    }

    public void setEmotionSize(int pixels) {
        mEmotionSize = pixels;
        mEmotionWidth = mEmotionSize;
        mEmotionHeight = mEmotionSize;
        updateText();
    }

    /**
     * Changes only the width and keeps the current height, so the image can become non-square.
     */
    public void setEmotionWidth(int pixels) {
        mEmotionWidth = pixels;
        updateText();
    }

    public void setEmotionHeight(int pixels) {
        mEmotionHeight = pixels;
        updateText();
    }

    private void updateText() {
        Spannable text = this.getText();
        // 移除已经存在的表情span
        EmotionSpan[] oldSpans = text.getSpans(0, text.length(), EmotionSpan.class);
        // Removing the old spans first keeps them from stacking, since every edit rescans the full
        // text.
        for (int i = 0; i < oldSpans.length; i++) {
            text.removeSpan(oldSpans[i]);
        }
        // Matches a '[' and ']' pair with at least one non-bracket character between them. In
        // "a[xy]b" the span covers indices 1 to 5, "[]" is skipped, and nested brackets match only
        // the innermost pair.
        Pattern p = Pattern.compile("\\[[^\\[\\]]+\\]");
        Matcher m = p.matcher(this.getText());

        while (m.find()) {
            // A token whose asset fails to open is logged and left as plain text, and the loop
            // goes on to the next match.
            try {
                InputStream input = getContext().getAssets().open(
                        "emotions" + File.separator + EmotionHandler.faceMap.get(m.group()));
                if (input != null) {
                    Bitmap bitmap = BitmapFactory.decodeStream(input);
                    EmotionSpan imageSpan = new EmotionSpan(getContext(), bitmap, mEmotionWidth, mEmotionHeight);
                    text.setSpan(imageSpan, m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    input.close();
                }
            } catch (IOException e) {
                Log.e("sms", "Failed to loaded content " + m.group(), e);
            }
        }

    }

}

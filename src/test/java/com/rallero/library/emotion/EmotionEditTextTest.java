package com.rallero.library.emotion;

import static org.junit.Assert.assertEquals;

import android.text.Editable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EmotionEditTextTest {

    @Test
    public void knownCodesBecomeImages() {
        EmotionHandler.initEmotion(RuntimeEnvironment.getApplication());
        EmotionEditText editText = new EmotionEditText(RuntimeEnvironment.getApplication());
        editText.setText("好[smile]看[nothing][退格键]");
        Editable text = editText.getText();
        EmotionSpan[] spans = text.getSpans(0, text.length(), EmotionSpan.class);
        assertEquals(2, spans.length);
        assertEquals(1, text.getSpanStart(spans[0]));
        assertEquals(8, text.getSpanEnd(spans[0]));
        assertEquals("[退格键]", text.subSequence(text.getSpanStart(spans[1]), text.getSpanEnd(spans[1])).toString());
        assertEquals(editText.getTextSize(), spans[0].getDrawable().getBounds().width(), 1);
    }
}

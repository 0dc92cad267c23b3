/*
 * Checks that EmotionEditText turns known bracketed codes into EmotionSpan images, sized by text
 * size or by attributes, and that EmotionGridFragment passes picked codes and backspace to its
 * listener.
 */
package com.rallero.library.emotion;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.widget.GridView;

import com.rallero.lcjianlibrary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EmotionEditTextTest {

    @Test
    public void knownCodesBecomeImages() {
        // Each test loads the emotion table before setting any text.
        EmotionHandler.initEmotion(RuntimeEnvironment.getApplication());
        EmotionEditText editText = new EmotionEditText(RuntimeEnvironment.getApplication());
        editText.setText("好[smile]看[nothing][退格键]");
        Editable text = editText.getText();
        EmotionSpan[] spans = text.getSpans(0, text.length(), EmotionSpan.class);
        // Two spans are expected, and [nothing] stays plain text. Trace: [smile] starts after the
        // one-character 好 at 1 and, being 7 characters long, ends at 8.
        assertEquals(2, spans.length);
        assertEquals(1, text.getSpanStart(spans[0]));
        assertEquals(8, text.getSpanEnd(spans[0]));
        assertEquals("[退格键]", text.subSequence(text.getSpanStart(spans[1]), text.getSpanEnd(spans[1])).toString());
        // Without size attributes, the image width follows the text size, within one pixel.
        assertEquals(editText.getTextSize(), spans[0].getDrawable().getBounds().width(), 1);
    }

    @Test
    public void emotionWidthAndHeightAttributes() {
        EmotionHandler.initEmotion(RuntimeEnvironment.getApplication());
        EmotionEditText editText = new EmotionEditText(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.emotionWidth, "30px").addAttribute(R.attr.emotionHeight, "20px").build());
        editText.setText("[sad]");
        Rect bounds = editText.getText().getSpans(0, 5, EmotionSpan.class)[0].getDrawable().getBounds();
        assertEquals(30, bounds.width());
        assertEquals(20, bounds.height());
    }

    @Test
    public void gridHandsPickedCodeAndBackspaceToListener() {
        EmotionGridFragment fragment = new EmotionGridFragment();
        final StringBuilder got = new StringBuilder();
        fragment.setOnEditListener(new EmotionGridFragment.OnEditListener() {
            public void onAdd(CharSequence option) {
                got.append(option);
            }

            public void onBack() {
                got.append("<");
            }
        });
        Robolectric.buildActivity(FragmentActivity.class).setup().get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        GridView grid = (GridView) fragment.getView().findViewById(R.id.gv_emotion);
        // Clicks position 1, which must give [laugh], and then the last position, which must act
        // as backspace and add <.
        for (int i : new int[]{1, grid.getCount() - 1}) {
            grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
        }
        assertEquals("[laugh]<", got.toString());
    }
}

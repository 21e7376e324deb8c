package com.skt.prod.cloud.activities.view.password;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The hidden folder's password keypad. */
@RunWith(RobolectricTestRunner.class)
public class NumberKeypadViewTest {

    @Test
    public void keysSendDigitsZeroAndDelete() {
        NumberKeypadView keypad = new NumberKeypadView(RuntimeEnvironment.getApplication());
        List<Integer> pressed = new ArrayList<>();
        keypad.setOnKeyInputListener(pressed::add);

        assertEquals(12, keypad.getChildCount());
        for (int i = 0; i < keypad.getChildCount(); i++) {
            keypad.getChildAt(i).performClick();
        }
        assertEquals(List.of(KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3,
                KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_6,
                KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_9,
                -1, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_DEL), pressed);

        keypad.setKeyTheme(1);     // hidden-folder look: same keys
        pressed.clear();
        keypad.getChildAt(10).performClick();
        assertEquals(List.of(KeyEvent.KEYCODE_0), pressed);
    }

    @Test
    public void keysAreLaidOutThreeByFour() {
        NumberKeypadView keypad = new NumberKeypadView(RuntimeEnvironment.getApplication());
        keypad.keySize = 60;
        keypad.horizontalSpacing = 10;
        keypad.verticalSpacing = 5;
        keypad.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(3 * 60 + 2 * 10, keypad.getMeasuredWidth());
        assertEquals(4 * 60 + 3 * 5, keypad.getMeasuredHeight());

        keypad.layout(0, 0, keypad.getMeasuredWidth(), keypad.getMeasuredHeight());
        View five = keypad.getChildAt(4);
        assertEquals(70, five.getLeft());
        assertEquals(65, five.getTop());
        View delete = keypad.getChildAt(11);
        assertEquals(140, delete.getLeft());
        assertEquals(195, delete.getTop());
        assertEquals(60, delete.getWidth());
    }
}

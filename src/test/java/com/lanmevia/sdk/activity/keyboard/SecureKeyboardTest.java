/*
 * Tests SecureKeyboard under Robolectric by driving its popup the way a user would. Each test
 * opens a keyboard on the instance's activity through show, which also wires the listener into
 * confirmed. It then presses keys found by their label with key and reads passwordInput back. The
 * tests check the popup width and hint, that the ten digit keys are a shuffled set of all digits,
 * the three-digit limit, and that confirming passes the text on and closes the popup.
 */
package com.lanmevia.sdk.activity.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SecureKeyboardTest {
    /**
     * JUnit builds a new test instance per test method, so every test gets its own resumed
     * activity.
     */
    private final Activity activity = gameActivity();
    /**
     * Set only by the listener that show installs, so it stays null until a confirm key fires.
     */
    private String confirmed;

    /** A plain game activity whose content view has a child, as showKeyboard needs. */
    public static Activity gameActivity() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        // The content view is set before start and resume so the activity already has a child
        // under its content when a keyboard is shown.
        controller.get().setContentView(new FrameLayout(controller.get()));
        return controller.start().resume().visible().get();
    }

    /** The button under view that shows label, or null. */
    public static Button key(View view, String label) {
        // contentEquals compares the label with the button's CharSequence text. The search is
        // depth first, so the first matching button in child order wins.
        if (view instanceof Button && label.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        // The instanceof test runs on every pass, so a view that is not a group skips the loop and
        // gives null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button button = key(((ViewGroup) view).getChildAt(i), label);
            if (button != null) {
                return button;
            }
        }
        return null;
    }

    private SecureKeyboard show(String tip, String preset) {
        SecureKeyboard keyboard = new SecureKeyboard(activity, tip);
        keyboard.setListener(text -> confirmed = text);
        keyboard.showKeyboard(preset);
        return keyboard;
    }

    private static String type(SecureKeyboard keyboard, String... labels) {
        for (String label : labels) {
            // key returns null for a label with no button, so an unknown label fails here with a
            // NullPointerException.
            key(keyboard.popupWindow.getContentView(), label).performClick();
        }
        return keyboard.passwordInput.getText().toString();
    }

    @Test
    public void showKeyboardOpensShuffledKeypadWithPresetAndHint() {
        SecureKeyboard keyboard = show("", "12345");
        assertTrue(keyboard.popupWindow.isShowing());
        // The popup is expected to be exactly as wide as the default display.
        assertEquals(activity.getWindowManager().getDefaultDisplay().getWidth(), keyboard.popupWindow.getWidth());
        assertEquals("12345", keyboard.passwordInput.getText().toString());
        assertEquals("请输入密码", keyboard.passwordInput.getHint().toString());
        assertEquals("支付密码", show("支付密码", "").passwordInput.getHint().toString());

        Set<String> orders = new HashSet<>();
        // Four separate keyboards each record their digit order. Sorting each order must give all
        // ten digits once, and the four orders must not all be equal; four identical shuffles
        // would fail the test.
        for (int i = 0; i < 4; i++) {
            SecureKeyboard k = show("", "");
            char[] digits = ("" + k.button0.getText() + k.button1.getText() + k.button2.getText() + k.button3.getText()
                    + k.button4.getText() + k.button5.getText() + k.button6.getText() + k.button7.getText()
                    + k.button8.getText() + k.button9.getText()).toCharArray();
            orders.add(new String(digits));
            Arrays.sort(digits);
            assertEquals("0123456789", new String(digits));
        }
        assertNotEquals(1, orders.size());
    }

    @Test
    public void keysTypeTheirLabelsUpToThreeDigitsDeleteAndClear() {
        SecureKeyboard keyboard = show("", "");
        // type keeps pressing on the same keyboard, so text carries over between calls. Here "9"
        // is ignored because three digits are already typed.
        assertEquals("703", type(keyboard, "7", "0", "3", "9"));
        assertEquals("70", type(keyboard, "删除"));
        // The delete key on empty text leaves it empty, and the fifth call shows typing resumes
        // normally afterwards.
        assertEquals("", type(keyboard, "清空", "删除"));
        assertEquals("5", type(keyboard, "5"));
    }

    @Test
    public void confirmHandsTextToListenerAndCloses() {
        SecureKeyboard keyboard = show("", "");
        type(keyboard, "4", "2", "确定");
        assertEquals("42", confirmed);
        assertFalse(keyboard.popupWindow.isShowing());
    }
}

/*
 * Adds nothing to DigitKeyListener; the button's current text is appended on each tap.
 */
package com.lanmevia.sdk.activity.keyboard;

final class OneKeyListener extends DigitKeyListener {

    OneKeyListener(SecureKeyboard keyboard) {
        super(keyboard);
    }
}

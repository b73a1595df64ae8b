/*
 * Relies wholly on DigitKeyListener: the button's shown label is appended.
 */
package com.lanmevia.sdk.activity.keyboard;

final class TwoKeyListener extends DigitKeyListener {

    TwoKeyListener(SecureKeyboard keyboard) {
        super(keyboard);
    }
}

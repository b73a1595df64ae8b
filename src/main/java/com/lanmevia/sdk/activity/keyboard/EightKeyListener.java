/*
 * Adds no behaviour: a tap appends the clicked button's label through DigitKeyListener.
 */
package com.lanmevia.sdk.activity.keyboard;

final class EightKeyListener extends DigitKeyListener {

    EightKeyListener(SecureKeyboard keyboard) {
        super(keyboard);
    }
}

/*
 * Adds no code of its own; the clicked button's text is what gets appended.
 */
package com.lanmevia.sdk.activity.keyboard;

final class FourKeyListener extends DigitKeyListener {

    FourKeyListener(SecureKeyboard keyboard) {
        super(keyboard);
    }
}

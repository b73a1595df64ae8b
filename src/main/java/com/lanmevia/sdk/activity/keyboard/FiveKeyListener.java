/*
 * Inherits DigitKeyListener unchanged, so the tapped button's own label is appended.
 */
package com.lanmevia.sdk.activity.keyboard;

final class FiveKeyListener extends DigitKeyListener {

    FiveKeyListener(SecureKeyboard keyboard) {
        super(keyboard);
    }
}

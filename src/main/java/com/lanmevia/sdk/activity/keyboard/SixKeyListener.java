/*
 * Inherits everything from DigitKeyListener, so the tapped button's own text is appended.
 */
package com.lanmevia.sdk.activity.keyboard;

final class SixKeyListener extends DigitKeyListener {

    SixKeyListener(SecureKeyboard keyboard) {
        super(keyboard);
    }
}

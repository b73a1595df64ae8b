/*
 * No code beyond DigitKeyListener: the clicked button's text is appended.
 */
package com.lanmevia.sdk.activity.keyboard;

final class ZeroKeyListener extends DigitKeyListener {

    ZeroKeyListener(SecureKeyboard keyboard) {
        super(keyboard);
    }
}

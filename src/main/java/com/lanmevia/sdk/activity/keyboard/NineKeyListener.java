/*
 * Identical to DigitKeyListener: it appends whatever label the tapped button shows.
 */
package com.lanmevia.sdk.activity.keyboard;

final class NineKeyListener extends DigitKeyListener {

    NineKeyListener(SecureKeyboard keyboard) {
        super(keyboard);
    }
}

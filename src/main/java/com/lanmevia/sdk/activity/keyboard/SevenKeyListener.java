/*
 * Same as DigitKeyListener: the clicked button's label goes onto the field.
 */
package com.lanmevia.sdk.activity.keyboard;

final class SevenKeyListener extends DigitKeyListener {

    SevenKeyListener(SecureKeyboard keyboard) {
        super(keyboard);
    }
}

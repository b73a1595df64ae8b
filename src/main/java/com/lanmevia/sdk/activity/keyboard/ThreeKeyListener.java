/*
 * Adds no behaviour; a tap appends the label of whichever button it is set on.
 */
package com.lanmevia.sdk.activity.keyboard;

final class ThreeKeyListener extends DigitKeyListener {

    ThreeKeyListener(SecureKeyboard keyboard) {
        super(keyboard);
    }
}

/*
 * Removes every character of the keyboard's inputText in one tap, leaving an empty Editable for
 * later keys to append to.
 */
package com.lanmevia.sdk.activity.keyboard;

import android.view.View;

/**
 * Empties the field.
 */
final class ClearKeyListener implements View.OnClickListener {
    private final SecureKeyboard keyboard;

    ClearKeyListener(SecureKeyboard keyboard) {
        this.keyboard = keyboard;
    }

    @Override
    public void onClick(View v) {
        keyboard.inputText.clear();
    }
}

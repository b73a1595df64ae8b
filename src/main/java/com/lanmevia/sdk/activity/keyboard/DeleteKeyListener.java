/*
 * Each tap takes exactly one character off the end of the keyboard's inputText.
 */
package com.lanmevia.sdk.activity.keyboard;

import android.text.Editable;
import android.view.View;

/**
 * Removes the last character of the field.
 */
final class DeleteKeyListener implements View.OnClickListener {
    private final SecureKeyboard keyboard;

    DeleteKeyListener(SecureKeyboard keyboard) {
        this.keyboard = keyboard;
    }

    @Override
    public void onClick(View v) {
        Editable text = keyboard.inputText;
        // The length check keeps an empty field from calling delete(-1, 0), whose start would be
        // out of range.
        if (text.length() > 0) {
            text.delete(text.length() - 1, text.length());
        }
    }
}

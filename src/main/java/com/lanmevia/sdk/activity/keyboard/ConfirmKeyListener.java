/*
 * On a tap, a String of the keyboard's inputText goes to its listener, if one is set, and then the
 * popup window is dismissed.
 */
package com.lanmevia.sdk.activity.keyboard;

import android.view.View;

/**
 * Hands the field's text to the keyboard's listener and closes the popup.
 */
final class ConfirmKeyListener implements View.OnClickListener {
    private final SecureKeyboard keyboard;

    ConfirmKeyListener(SecureKeyboard keyboard) {
        this.keyboard = keyboard;
    }

    @Override
    public void onClick(View v) {
        // Without a listener the text is dropped, but the popup still closes.
        if (keyboard.listener != null) {
            keyboard.listener.onConfirm(keyboard.inputText.toString());
        }
        keyboard.popupWindow.dismiss();
    }
}

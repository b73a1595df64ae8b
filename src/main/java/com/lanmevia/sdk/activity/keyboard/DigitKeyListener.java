/*
 * The shared click handler for the digit keys. The per-digit subclasses add nothing, so any button
 * wired to one of them appends its own label.
 */
package com.lanmevia.sdk.activity.keyboard;

import android.view.View;
import android.widget.Button;

/**
 * A digit key: appends the digit that its button shows now, so the field's length filter applies.
 */
class DigitKeyListener implements View.OnClickListener {
    private final SecureKeyboard keyboard;

    DigitKeyListener(SecureKeyboard keyboard) {
        this.keyboard = keyboard;
    }

    @Override
    public void onClick(View v) {
        // v must be a Button, or the cast throws ClassCastException.
        keyboard.inputText.append(((Button) v).getText());
    }
}

/*
 * Has a single method, so a lambda can implement it. onConfirm runs before the popup is dismissed,
 * and only if a listener was set.
 */
package com.lanmevia.sdk.activity.keyboard;

/**
 * Receives the text of the secure keyboard's field when its confirm key is tapped.
 */
public interface KeyboardListener {
    void onConfirm(String text);
}

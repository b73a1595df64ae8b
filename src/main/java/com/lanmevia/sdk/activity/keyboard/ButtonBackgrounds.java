/*
 * Builds the keyboard's drawables. Each key background is a StateListDrawable that switches
 * between two rounded rectangles differing only in fill colour. The window backdrop is one flat
 * colour with its alpha in the leading byte of the #AARRGGBB string.
 */
package com.lanmevia.sdk.activity.keyboard;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import com.lanmevia.sdk.activity.utils.DensityUtil;

/**
 * Plain backgrounds of the secure keyboard: light grey digit keys, light blue function keys, each
 * darker while pressed, on a translucent dark backdrop.
 */
final class ButtonBackgrounds {

    static Drawable digitKeyBackground(Context context) {
        return keyBackground(context, "#f2f4f6", "#b8c0c8");
    }

    static Drawable functionKeyBackground(Context context) {
        return keyBackground(context, "#bcd4ec", "#7fa3c8");
    }

    static Drawable windowBackground() {
        return new ColorDrawable(Color.parseColor("#99000000"));
    }

    /**
     * The pressed entry must be added before the empty state set. A StateListDrawable uses the
     * first entry whose states match, and the empty set matches every state, so the reverse order
     * would never show the pressed colour.
     */
    private static Drawable keyBackground(Context context, String normal, String pressed) {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[] { android.R.attr.state_pressed }, roundedRect(context, pressed));
        states.addState(new int[0], roundedRect(context, normal));
        return states;
    }

    private static Drawable roundedRect(Context context, String color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.parseColor(color));
        // The radius is 4 dip converted with DensityUtil's stored density, so it is 4 px until
        // DensityUtil.init has run.
        drawable.setCornerRadius(DensityUtil.dipToPx(context, 4));
        return drawable;
    }
}

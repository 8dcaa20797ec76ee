package com.dallavan.audiovideocutter.utils;

import android.graphics.Typeface;
import android.widget.TextView;

/**
 * Small view helpers.
 */
public class ViewUtils {

    /** Sets a hint text apart from the text around it. */
    public static void applyStyle(TextView textView) {
        // Keeps the current font family and adds italic.
        textView.setTypeface(textView.getTypeface(), Typeface.ITALIC);
    }
}

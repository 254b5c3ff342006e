/*
 * Holds font asset paths under the assets fonts folder, and a loader that calls
 * Typeface.createFromAsset for a given path each time it is asked.
 */
package com.general.files;

import android.content.Context;
import android.graphics.Typeface;

public class FontManager {

    public static final String ROOT = "fonts/";
    public static final String FONTAWESOME = ROOT + "fontawesome-webfont.ttf";
    public static final String FONTYEKAN = ROOT + "yekan.ttf";

    public static Typeface getTypeface(Context context, String font) {
        return Typeface.createFromAsset(context.getAssets(), font);
    }
}

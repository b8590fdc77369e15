package com.garmeria.entekhab.util;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

public class FontSetter {

    /**
     * Puts the font from assets in place of one of Typeface's default typefaces, e.g. "SERIF".
     */
    public static void setFont(Context context, String staticTypefaceFieldName, String fontAssetName) {
        Typeface font = Typeface.createFromAsset(context.getAssets(), fontAssetName);
        try {
            Field field = Typeface.class.getDeclaredField(staticTypefaceFieldName);
            field.setAccessible(true);
            field.set(null, font);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}

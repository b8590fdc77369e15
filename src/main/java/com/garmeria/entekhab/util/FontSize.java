package com.garmeria.entekhab.util;

import com.garmeria.entekhab.R;

/**
 * The font sizes offered in settings, each with the style that sets its text sizes.
 */
public enum FontSize {
    Small(R.style.FontSizeSmall),
    Medium(R.style.FontSizeMedium),
    Large(R.style.FontSizeLarge);

    private final int styleResId;

    FontSize(int styleResId) {
        this.styleResId = styleResId;
    }

    public int getStyleResId() {
        return styleResId;
    }
}

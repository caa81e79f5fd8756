/*
 * Builds an Accept-Language header value from the device's current locale.
 */
package com.wellaren.helper;

import android.content.Context;

import java.util.Locale;

public final class LocaleHeaders {
    private LocaleHeaders() {
    }

    /** The device's locale as an Accept-Language value, e.g. "en-US,en;q=0.8". */
    public static String getAcceptLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        String tag = locale.toLanguageTag();
        // A bare language such as "fr" is returned as it is; only a longer tag gets the language
        // added as a fallback.
        return tag.equals(locale.getLanguage()) ? tag : tag + "," + locale.getLanguage() + ";q=0.8";
    }
}

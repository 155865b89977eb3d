/*
 * Formats epoch milliseconds with the given pattern, in the US locale and the default time zone.
 * It makes a new formatter on each call, so no state is shared between threads.
 */
package com.videogo.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class EZDateFormat {
    private EZDateFormat() {
    }

    public static String format(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }
}

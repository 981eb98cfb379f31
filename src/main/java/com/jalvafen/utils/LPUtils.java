package com.jalvafen.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LPUtils {

    /**
     * Formats in the pattern the service uses for dates; a null date gives null.
     */
    public static String getDateString(Date date) {
        if (date == null) {
            return null;
        }
        // Uses the default time zone; a new formatter per call keeps instances unshared across
        // threads.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }
}

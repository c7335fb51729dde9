// Stand-in for the juts utility library, which no registry serves.
package com.juts.utility;

import java.util.regex.Pattern;

public class StringUtil {

    /** Splits the text on the delimiter taken literally, e.g. "7:5" on ":" gives {"7", "5"}. */
    public static String[] toArray(String text, String delimiter) {
        return text.split(Pattern.quote(delimiter));
    }
}

/*
 * Static helpers that turn Unicode code points or a single char into CharSequence text; the
 * private constructor prevents instances.
 */
package com.mellarix.photo.andromoji;

public class Emoji {

    private Emoji() {
    }

    public static CharSequence fromCodePoint(int codePoint) {
        return new String(Character.toChars(codePoint));
    }

    /**
     * Appends each code point's chars in argument order; with no arguments it returns an empty
     * string.
     */
    public static CharSequence fromCodePoint(int... codePoints) {
        String emojiString = "";
        for (int i = 0; i < codePoints.length; i++)
            emojiString += new String(Character.toChars(codePoints[i]));
        return emojiString;
    }

    public static CharSequence fromChar(char character) {
        return Character.toString(character);
    }

}

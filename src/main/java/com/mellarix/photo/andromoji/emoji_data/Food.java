/*
 * Supplies a fixed, ordered set of 67 emoji as CharSequence values, each built through the Emoji
 * factory methods from a hexadecimal value. The one static method builds the whole array on demand
 * and keeps no state, so separate calls share nothing.
 */
package com.mellarix.photo.andromoji.emoji_data;

import com.mellarix.photo.andromoji.Emoji;

/**
 * Has no fields or instance methods and is used only through its static getData.
 */
public class Food {
    /**
     * Builds a new array and makes 67 factory calls on every invocation. A caller can reorder or
     * overwrite entries in its copy without changing what later calls return, and a caller that
     * needs the data often can keep one result instead of calling again.
     */
    public static CharSequence[] getData() {
        // Entries come back in exactly the order written here, so inserting or removing one shifts
        // the index of every later entry. All values but one are above 0xFFFF, too large for a
        // single 16-bit Java char, so they go through fromCodePoint. The one at 0x2615 fits in one
        // char and uses fromChar.
        return new CharSequence[]{
                Emoji.fromCodePoint(0x1F34F),
                Emoji.fromCodePoint(0x1F34E),
                Emoji.fromCodePoint(0x1F350),
                Emoji.fromCodePoint(0x1F34A),
                Emoji.fromCodePoint(0x1F34B),
                Emoji.fromCodePoint(0x1F34C),
                Emoji.fromCodePoint(0x1F349),
                Emoji.fromCodePoint(0x1F347),
                Emoji.fromCodePoint(0x1F353),
                Emoji.fromCodePoint(0x1F348),
                Emoji.fromCodePoint(0x1F352),
                Emoji.fromCodePoint(0x1F351),
                Emoji.fromCodePoint(0x1F34D),
                Emoji.fromCodePoint(0x1F345),
                Emoji.fromCodePoint(0x1F346),
                Emoji.fromCodePoint(0x1F336),
                Emoji.fromCodePoint(0x1F33D),
                Emoji.fromCodePoint(0x1F360),
                Emoji.fromCodePoint(0x1F36F),
                Emoji.fromCodePoint(0x1F35E),
                Emoji.fromCodePoint(0x1F9C0),
                Emoji.fromCodePoint(0x1F357),
                Emoji.fromCodePoint(0x1F356),
                Emoji.fromCodePoint(0x1F364),
                Emoji.fromCodePoint(0x1F373),
                Emoji.fromCodePoint(0x1F354),
                Emoji.fromCodePoint(0x1F35F),
                Emoji.fromCodePoint(0x1F32D),
                Emoji.fromCodePoint(0x1F355),
                Emoji.fromCodePoint(0x1F35D),
                Emoji.fromCodePoint(0x1F32E),
                Emoji.fromCodePoint(0x1F32F),
                Emoji.fromCodePoint(0x1F35C),
                Emoji.fromCodePoint(0x1F372),
                Emoji.fromCodePoint(0x1F365),
                Emoji.fromCodePoint(0x1F363),
                Emoji.fromCodePoint(0x1F371),
                Emoji.fromCodePoint(0x1F35B),
                Emoji.fromCodePoint(0x1F359),
                Emoji.fromCodePoint(0x1F35A),
                Emoji.fromCodePoint(0x1F358),
                Emoji.fromCodePoint(0x1F362),
                Emoji.fromCodePoint(0x1F361),
                Emoji.fromCodePoint(0x1F367),
                Emoji.fromCodePoint(0x1F368),
                Emoji.fromCodePoint(0x1F366),
                Emoji.fromCodePoint(0x1F370),
                Emoji.fromCodePoint(0x1F382),
                Emoji.fromCodePoint(0x1F36E),
                Emoji.fromCodePoint(0x1F36C),
                Emoji.fromCodePoint(0x1F36D),
                Emoji.fromCodePoint(0x1F36B),
                Emoji.fromCodePoint(0x1F37F),
                Emoji.fromCodePoint(0x1F369),
                Emoji.fromCodePoint(0x1F36A),
                Emoji.fromCodePoint(0x1F37A),
                Emoji.fromCodePoint(0x1F37B),
                Emoji.fromCodePoint(0x1F377),
                Emoji.fromCodePoint(0x1F378),
                Emoji.fromCodePoint(0x1F379),
                Emoji.fromCodePoint(0x1F37E),
                Emoji.fromCodePoint(0x1F376),
                Emoji.fromCodePoint(0x1F375),
                Emoji.fromChar('\u2615'),
                Emoji.fromCodePoint(0x1F37C),
                Emoji.fromCodePoint(0x1F374),
                Emoji.fromCodePoint(0x1F37D)
        };
    }
}

/*
 * Holds one tab's worth of emojis: the list shown in the grid and the emoji used as the tab's
 * icon.
 */
package com.mellarix.photo.andromoji;

import java.util.List;

public class EmojiCategory {

    private List<CharSequence> emojiList;
    private CharSequence categoryIconEmoji;

    /**
     * Both values are kept by reference, and the grid reads the list again on every count and item
     * request, so edits to the list show after a refresh.
     */
    public EmojiCategory(List<CharSequence> emojiList, CharSequence categoryIconEmoji) {
        this.emojiList = emojiList;
        this.categoryIconEmoji = categoryIconEmoji;
    }

    public void setEmojiList(List<CharSequence> emojiList) {
        this.emojiList = emojiList;
    }

    public List<CharSequence> getEmojiList() {
        return emojiList;
    }

    public void setCategoryIconEmoji(CharSequence categoryIconEmoji) {
        this.categoryIconEmoji = categoryIconEmoji;
    }

    public CharSequence getCategoryIconEmoji() {
        return categoryIconEmoji;
    }
}

/*
 * A plain holder whose goodness and text are fixed when it is made.
 */
package com.lorririo.retro;

/**
 * A header row of the search results: how good the matches under it are, and its text.
 */
class Header_Search {
    final int mGoodness;
    final String mText;

    Header_Search(int goodness, String text) {
        mGoodness = goodness;
        mText = text;
    }
}

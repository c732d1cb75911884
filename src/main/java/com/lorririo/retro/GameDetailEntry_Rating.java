/*
 * Detail entry holding one float rating fixed at construction.
 */
package com.lorririo.retro;

public final class GameDetailEntry_Rating extends GameDetailEntry {

    public final float fRating;

    public GameDetailEntry_Rating(float inRating) {
        fRating = inRating;
    }
}

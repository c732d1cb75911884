/*
 * Pairs a game with its detail map; both references are fixed at construction and kept as passed
 * in.
 */
package com.lorririo.retro;

import java.util.Map;

/**
 * A game together with its detail map, the item of a TV game details row.
 */
class GameItemWithDetail {
    final GameItem fGameItem;
    final Map<String, Object> fGameDetail;

    GameItemWithDetail(GameItem gameItem, Map<String, Object> gameDetail) {
        fGameItem = gameItem;
        fGameDetail = gameDetail;
    }
}

/*
 * Data-free detail entry; only its type tells it apart.
 */
package com.lorririo.retro;

public final class GameDetailEntry_LineBreak extends GameDetailEntry {


}

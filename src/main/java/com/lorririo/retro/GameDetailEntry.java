/*
 * Empty base type extended by the line-break and rating detail entries.
 */
package com.lorririo.retro;

public class GameDetailEntry {


}

/*
 * Enum of four status values, Unknown, Up, Down and Unsupported, with no other members.
 */
package com.lorririo.retro;

public enum GoogleSubStatus {
    Unknown,
    Up,
    Down,
    Unsupported,
}

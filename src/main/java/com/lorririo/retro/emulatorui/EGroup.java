/*
 * Lists four groups as enum constants, whose declared order fixes their ordinals.
 */
package com.lorririo.retro.emulatorui;

public enum EGroup {
    MetapadToggle,
    Touch,
    Metapad,
    Control
}

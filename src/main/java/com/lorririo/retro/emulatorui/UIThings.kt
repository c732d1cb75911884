/*
 * Optional UIThing per screen slot, all null unless set.
 */
package com.lorririo.retro.emulatorui

data class UIThings(
    val leftBottom: UIThing? = null,
    val rightBottomNormal: UIThing? = null,
    val rightBottomSolo: UIThing? = null,
    val leftTop: UIThing? = null,
    val rightTop: UIThing? = null,
    val metapad: UIThing? = null,
    val midCol: UIThing? = null,
    val midRow: UIThing? = null
    )

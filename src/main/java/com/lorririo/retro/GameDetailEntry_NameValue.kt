package com.lorririo.retro

/**
 * With clipToClipboard set, the name doubles as the clipboard label; otherwise the label is null.
 */
class GameDetailEntry_NameValue @JvmOverloads constructor(
    @JvmField val fSpanCount: Int,
    @JvmField val fName: String?,
    @JvmField val fValue: String?,
    @JvmField val fClipboardLabel: String? = null ) : GameDetailEntry() {

    // TODO: don't use secondary constructor. Move clipboardLabel to last parameter
    //       with default arg, and just pass fClipboardLabel at callsites where it's non-null.
    constructor( spanCount: Int, name: String?, value: String?, clipToClipboard:Boolean ) :
            this( spanCount, name, value, (if ( clipToClipboard ) name else null) )

    /**
     * Spans one column and has no clipboard label.
     */
    constructor( name: String?, value: String? ) : this( 1, name, value, null )
}

/*
 * Holds a game and save id, turning the save id's UTC timestamp into a relative time string.
 */
package com.lorririo.retro

class GameDetailEntry_Save( @JvmField val fGameId:String, @JvmField val fSaveId:String ) : GameDetailEntry() {

    @JvmField val fTimeString:String
    init {
        val t = Utils_GameStuff.sDateFromUTCString( fSaveId ).getTime()
        fTimeString = Utils_GameStuff.sGetRelativeDateTimeString( t );
    }
}

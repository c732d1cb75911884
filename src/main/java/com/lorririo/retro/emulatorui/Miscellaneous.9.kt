package com.lorririo.retro.emulatorui

import android.content.Context
import android.util.Log
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

@Composable private fun make_FireButtons(map: Map<String, Any>) : UIThing? {
    // Scale multipliers below replace those from the map per subtype, e.g. "Vectrex Flat" is 4.3
    // wide by 1 high.
    val thing = UIThingFromMap( map )
    when ( map["SubType"] ) {
        "None" -> { return null }
        "Atari Single" -> {
            return thing.copy(content = atariSingleContent, scaleMultW = 1f, scaleMultH = 1f)
        }
        "Vectrex Flat" -> {
            return thing.copy(content = vectrexFlatContent, scaleMultW = 4.3f, scaleMultH = 1f)
        }
        "Vectrex Stacked" -> {
            return thing.copy(content = vectrexStackedContent, scaleMultW = 1.6531249f, scaleMultH = 2.3f)
        }
        "Atari Lynx" -> {
            return thing.copy(content = atariLynxContent, scaleMultW = 2.1f, scaleMultH = 2.35f )
        }
        "B1 A2" -> {
            return thing.copy(content = b1a2Content, scaleMultW = 2.1f, scaleMultH = 1.5f)
        }
        "B2 A1" -> {
            return thing.copy(content = b2a1Content, scaleMultW = 2.1f, scaleMultH = 1.5f)
        }
        "L1 R2" -> {
            return thing.copy(content = l1r2Content, scaleMultW = 2.1f, scaleMultH = 1.5f)
        }
        "L3 R4" -> {
            return thing.copy(content = l3r4Content, scaleMultW = 2.1f, scaleMultH = 1.5f)
        }
        "Intellivision" -> {
            return thing.copy(content = intellivisionContent, scaleMultW = 1.3124999f, scaleMultH = 2.0f)
        }
        else -> {
            Log.v("make_FireButtons", "Unknown: ${map["SubType"]}")
            return null
        }
    }
}

@Composable private fun make_CirclePad_Digital(map: Map<String, Any>) : UIThing {
    val attributes = circlePadAttributesFromMap( map )
    // Absent keys default to 4 directions, zero delta and player 0.
    val directionCount = intFromAny( map["DirectionCount"] )?: 4
    val directionDelta = floatFromAny( map["DirectionDelta"] ) ?: 0f
    val player = intFromAny( map["Player"] ) ?: 0
    // The callback is remembered against the state, haptic and stick handlers and player, so it is
    // rebuilt only when one of them changes.
    return UIThingFromMap( map ).copy(
        content = { modifier ->
            val variable = remember { mutableStateOf<Float?>(null) }
            val doStick = LocalControlInfo.current.doStick
            val doHaptic = LocalControlInfo.current.doHaptic
            val doValue = remember(variable, doHaptic, doStick, player) { circlePadDigitalDoValue(doHaptic, doStick, player, variable) }
            CirclePad_Directional( modifier, attributes, directionCount, directionDelta, variable.value, doValue )
        }
    )
}

@Composable private fun make_Ribbon(map: Map<String, Any>) : UIThing {
    val attributes = ribbonAttributesFromMap( map )
    val player = intFromAny( map["Player"] ) ?: 0
    return UIThingFromMap( map ).copy(
        content = { modifier ->
            val variable = remember { mutableStateOf(0.5f) }
            val doStick = LocalControlInfo.current.doStick
            val doHaptic = LocalControlInfo.current.doHaptic
            val doValue = RibbonDoValue( doHaptic, map, attributes, doStick, player, variable )
            Ribbon( modifier, attributes, variable.value, doValue )
        }
    )
}

@Composable fun make_UIThing(map: Map<String, Any>?): UIThing? {
    // A missing map or an unrecognised "Type" yields null, leaving that slot without a control.
    if ( map == null ) return null
    return when ( map["Type"] ) {
        "Ribbon" -> make_Ribbon( map )
        "CirclePad_Analog" -> make_CirclePad_Analog( map )
        "CirclePad_Digital" -> make_CirclePad_Digital( map)
        "FireButtons" -> make_FireButtons( map )
        "Button" -> make_Button(map)
        "ButtonCluster" -> make_ButtonCluster(map)
        else -> null
    }
}

@Composable fun make_UIThings(uiLayout: Map<String, Any>) : UIThings {
    // Composed in this order; passed to UIThings in constructor order below
    val leftTop = make_UIThing( uiLayout["LeftTop"] as? Map<String, Any> )
    val rightTop = make_UIThing( uiLayout["RightTop"] as? Map<String, Any> )
    val leftBottom = make_UIThing( uiLayout["LeftBottom"] as? Map<String, Any> )
    val rightBottom = make_UIThing( uiLayout["RightBottom"] as? Map<String, Any> )
    val rightBottomSolo = make_UIThing( uiLayout["RightBottomSolo"] as? Map<String, Any> )
    val metapad = make_UIThing( uiLayout["Metapad"] as? Map<String, Any> )
    val midCol = make_UIThing( uiLayout["MidCol"] as? Map<String, Any> )
    val midRow = make_UIThing( uiLayout["MidRow"] as? Map<String, Any> )
    // Arguments follow the UIThings constructor, which takes the bottom slots before the top ones,
    // unlike the order above. A slot that is absent or not a map stays null.
    return UIThings(
        leftBottom,
        rightBottom,
        rightBottomSolo,
        leftTop,
        rightTop,
        metapad,
        midCol,
        midRow
    )
}

@Composable fun Context.resIdByName(resIdName: String?, resType: String): Int? {
    resIdName?.let {
        // getIdentifier returns 0 when no resource of that name and type exists in this package,
        // so 0 becomes null; a null name also gives null.
        return resources.getIdentifier(it, resType, packageName).takeIf { id -> id != 0 }
    }
    return null
}

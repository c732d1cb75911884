/*
 * Holds three composable lambdas in mutable fields of a singleton object, so callers read or swap
 * them by field. The second builds a preview: it parses UILayoutJSON, takes the "Vectrex" entry,
 * turns it into control groups with make_UIThings, and draws four pDrawDisplay panels anchored to
 * the corners of one Box. The first and third pass a Modifier and DisplayInfo on to drawing code
 * defined elsewhere.
 */
package com.lorririo.retro.emulatorui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import org.json.JSONObject

internal object ComposableSingletonsDrawDisplayInfo {
  /**
   * Points at DrawDisplayInfoLambda1 instead of holding an inline body.
   */
  internal var lambda_1: @Composable (Modifier, DisplayInfo) -> Unit = DrawDisplayInfoLambda1

  // Vectrex layout drawn in each corner, twice wide and twice tall
  internal var lambda_2: @Composable () -> Unit = @Composable {
    // halfHDp is 467.47827 / 2 ≈ 233.74 and wDp is 698.087 / 2 ≈ 349.04.
    val hDp = 467.47827.dp
    val halfHDp = hDp / 2
    val wDp = 698.087.dp / 2
    val mBackgroundColor = Color(0xFF222222)

    val myEmulator = "Vectrex"

    // The unchecked cast throws if the layout has no "Vectrex" key, because null cannot become a
    // non-null Map.
    val uiLayout = JSONObject(UILayoutJSON).toMap()[myEmulator] as Map<String, Any>
    val uiThings = make_UIThings(uiLayout)

    // The Box has no size of its own, so it wraps its largest child: both sides come to wDp ≈
    // 349.04, and the 349.04 × 233.74 and 233.74 × 349.04 panels overlap inside it.
    Box(
      contentAlignment = Alignment.TopStart
    ) {
      pDrawDisplay(
        Modifier
          .background(mBackgroundColor)
          .requiredSize(
            wDp,
            halfHDp
          )
          .align(Alignment.TopStart),
        false,
        false,
        false, null, null,
        uiThings.leftBottom,
        uiThings.rightBottomSolo,
        uiThings.leftTop,
        uiThings.rightTop,
        uiThings.metapad,
        uiThings.midCol,
        uiThings.midRow
      )

      // Width and height are swapped against the first panel, giving a portrait panel, and
      // rightBottomNormal replaces rightBottomSolo.
      pDrawDisplay(
        Modifier
          .background(mBackgroundColor)
          .requiredSize(
            halfHDp,
            wDp
          )
          .align(Alignment.TopEnd),
        false,
        false,
        false, null, null,
        uiThings.leftBottom,
        uiThings.rightBottomNormal,
        uiThings.leftTop,
        uiThings.rightTop,
        uiThings.metapad,
        uiThings.midCol,
        uiThings.midRow
      )
      pDrawDisplay(
        Modifier
          .background(mBackgroundColor)
          .requiredSize(
            halfHDp,
            wDp
          )
          .align(Alignment.BottomStart),
        false,
        false,
        false, null, null,
        uiThings.leftBottom,
        uiThings.rightBottomNormal,
        uiThings.leftTop,
        uiThings.rightTop,
        uiThings.metapad,
        uiThings.midCol,
        uiThings.midRow
      )
      // leftTop and rightTop fill the argument slots that the other panels give to the bottom
      // groups, so top and bottom trade places.
      pDrawDisplay(
        Modifier
          .background(mBackgroundColor)
          .requiredSize(
            wDp,
            halfHDp
          )
          .align(Alignment.BottomEnd),
        false,
        false,
        false, null, null,
        uiThings.leftTop,
        uiThings.rightTop,
        uiThings.leftBottom,
        uiThings.rightBottomNormal,
        uiThings.metapad,
        uiThings.midCol,
        uiThings.midRow
      )
    }
  }

  /**
   * Passes the modifier and display info straight to DrawPixels.
   */
  internal var lambda_3: @Composable (Modifier, DisplayInfo) -> Unit =
    @Composable { it: Modifier, displayInfo: DisplayInfo ->
      DrawPixels(it, displayInfo)
    }
}

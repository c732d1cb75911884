/*
 * Holds one composable sample lambda that lays out ten Ribbon controls: five vertical ones in a
 * Row, with five horizontal ones stacked below in the surrounding Column. Each ribbon is paired
 * with one of four DoRibbonValue handlers. One remembered MutableState<Float>, starting at 0.5f,
 * supplies every ribbon's value, and the same state object is passed to each handler's
 * constructor. Because of remember, that value survives recomposition instead of resetting to
 * 0.5f. Callers get the lambda through getRibbonSamples and invoke it inside their own
 * composition.
 */
package com.lorririo.retro.emulatorui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Keeps the sample lambda in a private var, so only this object can replace it, and outside code
 * reads it through getRibbonSamples.
 */
internal object ComposableSingletons {
  // Sample of every ribbon variant, all driven by one shared value.
  private var ribbonSamples: @Composable () -> Unit = {
    val ribbonWidth = 50.dp
    val ribbonLength = 200.dp
    val inp1State = remember { mutableStateOf(0.5f) }
    val inp1 by inp1State
    val doValueAutoCenter: DoRibbonValue = RibbonsDoValueAutoCenterLambda(inp1State)
    val doValue: DoRibbonValue = RibbonsDoValueLambda(inp1State)
    val doValueRelative: DoRibbonValue = RibbonsDoValueRelativeLambda(inp1State)
    val doValueRelativeWraps: DoRibbonValue = RibbonsDoValueRelativeWrapsLambda(inp1State)
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
      // The vertical ribbons sit side by side, each forced to exactly 50 by 200 dp by requiredSize
      // even when the parent offers less room.
      Row(
          horizontalArrangement = Arrangement.Start,
          verticalAlignment = Alignment.Top
      ) {
        // Every ribbon reads inp1 through the delegated state, so any change to inp1State
        // recomposes all ten with the new value.
        Ribbon(
            modifier = Modifier.requiredSize(
            width = ribbonWidth,
            height = ribbonLength
        ),
            attributes = RibbonAttributes(
            vertical = true
        ),
            value = inp1,
            doValue = doValueAutoCenter
        )
        // Inside a Row this 10 dp square Spacer acts as the horizontal gap between ribbons.
        Spacer(modifier = Modifier.size(10.dp))
        Ribbon(
            modifier = Modifier.requiredSize(
            width = ribbonWidth,
            height = ribbonLength
        ),
            attributes = RibbonAttributes(
            vertical = true
        ),
            value = inp1,
            doValue = doValue
        )
        Spacer(modifier = Modifier.size(10.dp))
        Ribbon(
            modifier = Modifier.requiredSize(
            width = ribbonWidth,
            height = ribbonLength
        ),
            attributes = RibbonAttributes(
            vertical = true
        ),
            value = inp1,
            doValue = doValueRelative
        )
        Spacer(modifier = Modifier.size(10.dp))
        // Only this ribbon and the next pass wraps = true or positional attributes, and both are
        // paired with the relative-wraps handler.
        Ribbon(
            modifier = Modifier.requiredSize(
            width = ribbonWidth,
            height = ribbonLength
        ),
            attributes = RibbonAttributes(
            vertical = true,
            wraps = true
        ),
            value = inp1,
            doValue = doValueRelativeWraps
        )
        Spacer(modifier = Modifier.size(10.dp))
        // Attributes are passed positionally here, with null as the third argument, while the
        // named calls above leave that parameter at its default.
        Ribbon(
            modifier = Modifier.requiredSize(
            width = ribbonWidth,
            height = ribbonLength
        ),
            attributes = RibbonAttributes(true, true, null),
            value = inp1,
            doValue = doValueRelativeWraps
        )
      }
      // Separates the vertical row from the horizontal ribbons stacked below it in the Column;
      // here only the Spacer's 10 dp height matters.
      Spacer(modifier = Modifier.size(10.dp))
      // Width and height are swapped relative to the row above, together with vertical = false.
      Ribbon(
          modifier = Modifier.requiredSize(
          width = ribbonLength,
          height = ribbonWidth
      ),
          attributes = RibbonAttributes(
          vertical = false
      ),
          value = inp1,
          doValue = doValueAutoCenter
      )
      Spacer(modifier = Modifier.size(10.dp))
      Ribbon(
          modifier = Modifier.requiredSize(
          width = ribbonLength,
          height = ribbonWidth
      ),
          attributes = RibbonAttributes(
          vertical = false
      ),
          value = inp1,
          doValue = doValue
      )
      Spacer(modifier = Modifier.size(10.dp))
      Ribbon(
          modifier = Modifier.requiredSize(
          width = ribbonLength,
          height = ribbonWidth
      ),
          attributes = RibbonAttributes(
          vertical = false
      ),
          value = inp1,
          doValue = doValueRelative
      )
      Spacer(modifier = Modifier.size(10.dp))
      Ribbon(
          modifier = Modifier.requiredSize(
          width = ribbonLength,
          height = ribbonWidth
      ),
          attributes = RibbonAttributes(
          vertical = false,
          wraps = true
      ),
          value = inp1,
          doValue = doValueRelativeWraps
      )
      Spacer(modifier = Modifier.size(10.dp))
      // Same positional form as the last ribbon in the row above, differing only in the first
      // argument: true there and false here.
      Ribbon(
          modifier = Modifier.requiredSize(
          width = ribbonLength,
          height = ribbonWidth
      ),
          attributes = RibbonAttributes(false, true, null),
          value = inp1,
          doValue = doValueRelativeWraps
      )
    }
  }

  /**
   * Returns the stored lambda without calling it, so the caller decides where in its composition
   * the samples appear.
   */
  internal fun getRibbonSamples(): @Composable () -> Unit = ribbonSamples
}

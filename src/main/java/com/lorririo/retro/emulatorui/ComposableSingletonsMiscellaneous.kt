/*
 * Holds nineteen composable lambdas, each built once when this object is first accessed by passing
 * an existing block to composableLambdaInstance under its own fixed integer key. The first nine
 * wrap blocks whose names begin with FireButtons or fireButtons, and the other ten wrap blocks
 * whose names begin with ButtonCluster or buttonCluster. Some blocks are the lambda1 member of a
 * named holder and others are top-level values. Every result is cast to a function of Modifier,
 * Composer and Int returning Unit, so a caller invokes it as a composable that takes a modifier
 * plus the composer and the Int that Compose passes alongside it.
 */
package com.lorririo.retro.emulatorui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier

/** Shared composable lambda instances used by the Miscellaneous composables. */
object ComposableSingletonsMiscellaneous {
  @JvmField
  var lambda1: Function3<Modifier, Composer, Int, Unit> =
      composableLambdaInstance(-645027147, false, FireButtonsB2A1.lambda1)
          as Function3<Modifier, Composer, Int, Unit>

  @JvmField
  var lambda2: Function3<Modifier, Composer, Int, Unit> =
      composableLambdaInstance(-1173392748, false, FireButtonsB1A2.lambda1)
          as Function3<Modifier, Composer, Int, Unit>

  @JvmField
  var lambda3: Function3<Modifier, Composer, Int, Unit> =
      composableLambdaInstance(-1701758349, false, FireButtonsL1R2.lambda1)
          as Function3<Modifier, Composer, Int, Unit>

  @JvmField
  var lambda4: Function3<Modifier, Composer, Int, Unit> =
      composableLambdaInstance(2064843346, false, FireButtonsL3R4.lambda1)
          as Function3<Modifier, Composer, Int, Unit>

  @JvmField
  var lambda5: Function3<Modifier, Composer, Int, Unit> =
      composableLambdaInstance(1536477745, false, FireButtonsAtariSingle.lambda1)
          as Function3<Modifier, Composer, Int, Unit>

  /**
   * From lambda6 through lambda17, each wrapped block is a top-level value rather than the lambda1
   * member of a holder object; all of these fields still use the same key, false flag and cast.
   */
  @JvmField
  var lambda6: Function3<Modifier, Composer, Int, Unit> =
      composableLambdaInstance(1008112144, false, fireButtonsVectrexFlat)
          as Function3<Modifier, Composer, Int, Unit>

  @JvmField
  var lambda7: Function3<Modifier, Composer, Int, Unit> =
      composableLambdaInstance(479746543, false, fireButtonsVectrexStacked)
          as Function3<Modifier, Composer, Int, Unit>

  @JvmField
  var lambda8: Function3<Modifier, Composer, Int, Unit> =
      composableLambdaInstance(-48619058, false, fireButtonsAtariLynx)
          as Function3<Modifier, Composer, Int, Unit>

  @JvmField
  var lambda9: Function3<Modifier, Composer, Int, Unit> =
      composableLambdaInstance(-576984659, false, fireButtonsIntellivision)
          as Function3<Modifier, Composer, Int, Unit>

  @JvmField
  var lambda10: Function3<Modifier, Composer, Int, Unit> =
      composableLambdaInstance(963676952, false, buttonClusterStartNumPad)
          as Function3<Modifier, Composer, Int, Unit>

  @JvmField
  var lambda11: Function3<Modifier, Composer, Int, Unit> =
      composableLambdaInstance(10475319, false, buttonClusterOptionSelectStartColumn)
          as Function3<Modifier, Composer, Int, Unit>

  @JvmField
  var lambda12: Function3<Modifier, Composer, Int, Unit> =
      composableLambdaInstance(-942726314, false, buttonClusterSelectStartColumn)
          as Function3<Modifier, Composer, Int, Unit>

  @JvmField
  var lambda13: Function3<Modifier, Composer, Int, Unit> =
      composableLambdaInstance(-1895927947, false, buttonClusterSelectStartRow)
          as Function3<Modifier, Composer, Int, Unit>

  @JvmField
  var lambda14: Function3<Modifier, Composer, Int, Unit> =
      composableLambdaInstance(1445837716, false, buttonClusterOptionSelectStartRow)
          as Function3<Modifier, Composer, Int, Unit>

  @JvmField
  var lambda15: Function3<Modifier, Composer, Int, Unit> =
      composableLambdaInstance(492636083, false, buttonClusterAtari2600)
          as Function3<Modifier, Composer, Int, Unit>

  @JvmField
  var lambda16: Function3<Modifier, Composer, Int, Unit> =
      composableLambdaInstance(-460565550, false, buttonClusterAtari5200)
          as Function3<Modifier, Composer, Int, Unit>

  @JvmField
  var lambda17: Function3<Modifier, Composer, Int, Unit> =
      composableLambdaInstance(-1413767183, false, buttonClusterAtari7800)
          as Function3<Modifier, Composer, Int, Unit>

  /**
   * lambda18 and lambda19 go back to wrapping a holder's lambda1 member, so reading that member
   * here initializes ButtonClusterColecoVision or ButtonClusterIntellivision before this field is
   * assigned.
   */
  @JvmField
  var lambda18: Function3<Modifier, Composer, Int, Unit> =
      composableLambdaInstance(1927998480, false, ButtonClusterColecoVision.lambda1)
          as Function3<Modifier, Composer, Int, Unit>

  /**
   * lambda19 ends the set, and no two fields here share a key; a new field would follow the same
   * pattern of a distinct key, the false flag and the cast.
   */
  @JvmField
  var lambda19: Function3<Modifier, Composer, Int, Unit> =
      composableLambdaInstance(798957188, false, ButtonClusterIntellivision.lambda1)
          as Function3<Modifier, Composer, Int, Unit>
}

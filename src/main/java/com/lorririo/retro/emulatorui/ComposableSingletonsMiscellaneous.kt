package com.lorririo.retro.emulatorui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier

/** Shared composable lambda instances used by the Miscellaneous composables. */
object ComposableSingletonsMiscellaneous {
  @JvmField
  var lambda1: Function3<Modifier, Composer, Int, Unit> =
      composableLambdaInstance(-645027147, false, ComposableSingletonsMiscellaneous1.lambda1)
          as Function3<Modifier, Composer, Int, Unit>

  /**
   * Field numbers and class numbers do not line up here: lambda2 to lambda9 hold
   * MiscellaneousLambda12 to MiscellaneousLambda19.
   */
  @JvmField
  var lambda2: Function3<Modifier, Composer, Int, Unit> =
      composableLambdaInstance(-1173392748, false, ComposableSingletonsMiscellaneous12.lambda1)
          as Function3<Modifier, Composer, Int, Unit>

  @JvmField
  var lambda3: Function3<Modifier, Composer, Int, Unit> =
      composableLambdaInstance(-1701758349, false, ComposableSingletonsMiscellaneous13.lambda1)
          as Function3<Modifier, Composer, Int, Unit>

  @JvmField
  var lambda4: Function3<Modifier, Composer, Int, Unit> =
      composableLambdaInstance(2064843346, false, ComposableSingletonsMiscellaneous14.lambda1)
          as Function3<Modifier, Composer, Int, Unit>

  @JvmField
  var lambda5: Function3<Modifier, Composer, Int, Unit> =
      composableLambdaInstance(1536477745, false, ComposableSingletonsMiscellaneous15.lambda1)
          as Function3<Modifier, Composer, Int, Unit>

  @JvmField
  var lambda6: Function3<Modifier, Composer, Int, Unit> =
      composableLambdaInstance(1008112144, false, MiscellaneousLambda16)
          as Function3<Modifier, Composer, Int, Unit>

  @JvmField
  var lambda7: Function3<Modifier, Composer, Int, Unit> =
      composableLambdaInstance(479746543, false, MiscellaneousLambda17)
          as Function3<Modifier, Composer, Int, Unit>

  @JvmField
  var lambda8: Function3<Modifier, Composer, Int, Unit> =
      composableLambdaInstance(-48619058, false, MiscellaneousLambda18)
          as Function3<Modifier, Composer, Int, Unit>

  @JvmField
  var lambda9: Function3<Modifier, Composer, Int, Unit> =
      composableLambdaInstance(-576984659, false, MiscellaneousLambda19)
          as Function3<Modifier, Composer, Int, Unit>

  /**
   * From here, lambda10 to lambda19 hold MiscellaneousLambda2 to MiscellaneousLambda11, so
   * renumbering either side means rechecking the other.
   */
  @JvmField
  var lambda10: Function3<Modifier, Composer, Int, Unit> =
      composableLambdaInstance(963676952, false, MiscellaneousLambda2)
          as Function3<Modifier, Composer, Int, Unit>

  @JvmField
  var lambda11: Function3<Modifier, Composer, Int, Unit> =
      composableLambdaInstance(10475319, false, MiscellaneousLambda3)
          as Function3<Modifier, Composer, Int, Unit>

  @JvmField
  var lambda12: Function3<Modifier, Composer, Int, Unit> =
      composableLambdaInstance(-942726314, false, MiscellaneousLambda4)
          as Function3<Modifier, Composer, Int, Unit>

  @JvmField
  var lambda13: Function3<Modifier, Composer, Int, Unit> =
      composableLambdaInstance(-1895927947, false, MiscellaneousLambda5)
          as Function3<Modifier, Composer, Int, Unit>

  @JvmField
  var lambda14: Function3<Modifier, Composer, Int, Unit> =
      composableLambdaInstance(1445837716, false, MiscellaneousLambda6)
          as Function3<Modifier, Composer, Int, Unit>

  @JvmField
  var lambda15: Function3<Modifier, Composer, Int, Unit> =
      composableLambdaInstance(492636083, false, MiscellaneousLambda7)
          as Function3<Modifier, Composer, Int, Unit>

  @JvmField
  var lambda16: Function3<Modifier, Composer, Int, Unit> =
      composableLambdaInstance(-460565550, false, MiscellaneousLambda8)
          as Function3<Modifier, Composer, Int, Unit>

  @JvmField
  var lambda17: Function3<Modifier, Composer, Int, Unit> =
      composableLambdaInstance(-1413767183, false, MiscellaneousLambda9)
          as Function3<Modifier, Composer, Int, Unit>

  @JvmField
  var lambda18: Function3<Modifier, Composer, Int, Unit> =
      composableLambdaInstance(1927998480, false, ComposableSingletonsMiscellaneous10.lambda1)
          as Function3<Modifier, Composer, Int, Unit>

  @JvmField
  var lambda19: Function3<Modifier, Composer, Int, Unit> =
      composableLambdaInstance(798957188, false, ComposableSingletonsMiscellaneous11.lambda1)
          as Function3<Modifier, Composer, Int, Unit>
}

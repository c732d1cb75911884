/*
 * Lays out the emulator picture and its controls inside a BoxWithConstraints scope. Top and bottom
 * strip heights come from basic scaled by the max heights. The picture is fitted to the display's
 * aspect ratio and centred between those strips. At most one middle control is then placed, in the
 * priority metapad, midRow, midCol, followed by the four corner controls. Each control goes to
 * drawMetapadSized with a position lambda that receives a dim (size plus inner and outer offsets),
 * builds the modifier, and calls the control's controlFun, so a null controlFun draws nothing.
 */
package com.lorririo.retro.emulatorui

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.max
import androidx.compose.ui.unit.min

@Composable
internal fun DrawDisplayPanel(
    basic:Dp,
    maxHeightOfTop:Float,
    maxHeightOfBot:Float,
    doPixels:@Composable ((Modifier,DisplayInfo)->Unit)?,
    displayInfo:DisplayInfo?,
    screenHeight:Dp,
    screenWidth:Dp,
    metapad:UIThing?,
    metapadPlacement:MetapadPlacement?,
    maybeFadedModifier:Modifier,
    midRow:UIThing?,
    lowerScreen:Boolean,
    screenIsLand:Boolean,
    midCol:UIThing?,
    rightTop:UIThing?,
    rightBottom:UIThing?,
    leftBottom:UIThing?,
    centerBotIfSolo:Boolean,
    boxWithConstraints:BoxWithConstraintsScope,
    leftTop:UIThing?,
    centerTopIfSolo:Boolean,
) {
    // These reserved heights fix where the picture and the metapad or midRow sit vertically.
    val topHeight = basic * maxHeightOfTop
    val bottomHeight = basic * maxHeightOfBot
    // The picture is drawn only when both a pixel drawer and display info are present.
    if((null != doPixels) && (null != displayInfo)) {
        // The ratio is used as width over height: two candidate sizes are computed, and the one
        // that fits the screen is kept.
        val aspectRatio = aspectRatioOf(displayInfo.data)
        var width = screenHeight * aspectRatio
        var height = screenWidth / aspectRatio
        // For example, on a screen 400 wide and 800 high with ratio 4/3, height is 300 (at most
        // 800), so width becomes 400. On a screen 800 wide and 400 high, height 600 exceeds 400,
        // so the size is 533 by 400.
        if(height > screenHeight) height = screenHeight
        else width = screenWidth
        val size = DpSize(width, height)
        // centre the picture between the top and bottom controls, kept inside the screen
        val pictureTop = max(
            0.dp,
            min(
                screenHeight - size.height,
                (screenHeight - topHeight - bottomHeight - size.height) / 2 + topHeight
            )
        )
        // The start padding centres the picture horizontally. For example, a screen height of 800,
        // strips of 100 and 200 and a picture of 300 give a top of (800-100-200-300)/2+100 = 200.
        // That is within 0..500, so it is kept.
        doPixels(
            Modifier
                .padding(
                    start = (screenWidth - size.width) / 2,
                    top = pictureTop
                )
                .requiredSize(size)
            ,
            displayInfo
        )
    }
    // Only one middle control is placed. The metapad wins over the others, midRow is used only on
    // a lower screen or in portrait, and midCol is the last fallback.
    if (null != metapad) {
        drawMetapadSized(basic=basic, UIThingOverAll=metapad, position={dim->
            val yPlacement = when(metapadPlacement) {
                MetapadPlacement.Top -> dim.yOuter
                // Mid centres the pad in the space between the strips, e.g. screen 800, strips 100
                // and 200, pad 200, yOuter 20 gives 100+(800-200-20-100-200)/2 = 240.
                MetapadPlacement.Mid -> topHeight + (screenHeight - dim.size.height - dim.yOuter - topHeight - bottomHeight) / 2
                MetapadPlacement.Bot -> screenHeight - dim.size.height - dim.yOuter
                // Span centres the pad over the whole height and ignores the strips; a null
                // placement puts it at the very top.
                MetapadPlacement.Span -> (screenHeight - dim.size.height - dim.yOuter) / 2
                else -> 0.dp
            }
            metapad.controlFun?.invoke(
                maybeFadedModifier
                    .padding(start=(screenWidth - dim.size.width - dim.xOuter) / 2, top = yPlacement)
                    .requiredSize(dim.size) //insert "metapad" here
            )
        })
    } else
        if (null != midRow && (lowerScreen || !screenIsLand)) {
            // midRow is centred horizontally and sits yOuter above the bottom strip.
            drawMetapadSized(basic, midRow, position = {dim->
                midRow.controlFun?.invoke(
                    maybeFadedModifier
                        .padding(
                            start = (screenWidth - dim.size.width) / 2,
                            top = screenHeight - bottomHeight - dim.size.height - dim.yOuter
                        )
                        .requiredSize(dim.size) //insert "midRow" here
                )
            })
        } else
            if(null != midCol) {
                // midCol hugs the right edge, and its vertical slot depends on the right-hand
                // corner controls, scaled by basic like the strips.
                drawMetapadSized(basic, midCol, position = {dim->
                    val rightTopHeight = basic * heightOf(rightTop)
                    val rightBottomHeight = basic * heightOf(rightBottom)
                    val topOffset = when {
                        // With no right-bottom height, midCol is pinned yOuter above the screen
                        // bottom.
                        rightBottomHeight == 0.dp ->
                            screenHeight - dim.size.height - dim.yOuter
                        // With no right-top height, midCol is pinned yOuter below the top.
                        // Otherwise it is centred between both, e.g. 800, 100, 200 and 200 give
                        // 100+(800-100-200-200)/2 = 250.
                        rightTopHeight == 0.dp ->
                            dim.yOuter
                        else ->
                            rightTopHeight + (
                                screenHeight - rightTopHeight - rightBottomHeight - dim.size.height
                            ) / 2
                    }
                    midCol.controlFun?.invoke(
                        maybeFadedModifier
                            .padding(
                                start = screenWidth - dim.size.width - dim.xOuter,
                                top = topOffset
                            )
                            .requiredSize(dim.size) //insert "midCol" here
                    )
                })
            }
    // A corner control centres only when its flag is set and the opposite corner in its row is
    // null. Centring drops the horizontal padding so the centre alignment is not shifted.
    if (null != leftBottom) {
        drawMetapadSized(basic = basic, UIThingOverAll = leftBottom, position = {dim ->
            val centered = centerBotIfSolo && (rightBottom == null)
            leftBottom.controlFun?.invoke(
                with(boxWithConstraints) {
                    // align is a Box scope extension, which is why the modifier is built inside
                    // with(boxWithConstraints). Outer offsets pad the screen edges and inner
                    // offsets pad the side facing the middle.
                    maybeFadedModifier
                        .padding(start=if(centered) 0.dp else dim.xOuter, top=dim.yInner,
                            end=if(centered) 0.dp else dim.xInner, bottom = dim.yOuter)
                        .align(
                            if(centered) Alignment.BottomCenter else Alignment.BottomStart
                        )
                }
                        .requiredSize(dim.size) //insert "leftBottom" here
            )
        })
    }
    // This mirrors leftBottom: the inner offset goes on the start side and the outer offset on the
    // end side.
    if (null != rightBottom) {
        drawMetapadSized(basic = basic, UIThingOverAll = rightBottom, position = {dim ->
            val centered = centerBotIfSolo && (leftBottom == null)
            rightBottom.controlFun?.invoke(
                with(boxWithConstraints) {
                    maybeFadedModifier
                        .padding(
                            start = if (centered) 0.dp else dim.xInner,
                            top = dim.yInner,
                            end = if (centered) 0.dp else dim.xOuter,
                            bottom = dim.yOuter)
                        .align(
                            if (centered) Alignment.BottomCenter else Alignment.BottomEnd
                        )
                }
                    .requiredSize(dim.size) //insert "rightBottom" here
            )
        })
    }
    // The top row mirrors the bottom row, with yOuter at the top edge and yInner underneath.
    if (null != leftTop) {
        drawMetapadSized(basic = basic, leftTop, position = { dim ->
            val centered = centerTopIfSolo && (rightTop == null)
            leftTop.controlFun?.invoke(
                with(boxWithConstraints) {
                    maybeFadedModifier
                        .padding(
                            start = if (centered) 0.dp else dim.xOuter,
                            top = dim.yOuter,
                            end = if (centered) 0.dp else dim.xInner,
                            bottom = dim.yInner
                        )
                        .align(
                            if (centered) Alignment.TopCenter else Alignment.TopStart
                        )
                }
                    .requiredSize(dim.size) //insert "leftTop" here
            )
        })
    }
    // let on controlFun behaves like the ?.invoke used above: a null function draws nothing.
    if (null != rightTop) {
        drawMetapadSized(basic = basic, UIThingOverAll = rightTop, position = { dim ->
            val centered = centerTopIfSolo && (leftTop == null)
            rightTop.controlFun?.let { controlFun ->
                controlFun(
                    with(boxWithConstraints) {
                        maybeFadedModifier
                            .padding(
                                start = if (centered) 0.dp else dim.xInner,
                                top = dim.yOuter,
                                end = if (centered) 0.dp else dim.xOuter,
                                bottom = dim.yInner
                            )
                            .align(
                                if (centered) Alignment.TopCenter else Alignment.TopEnd
                            )
                    }
                        .requiredSize(dim.size) //insert "rightTop" here
                )
            }
        })
    }
}

/*
 * Renders a game's poster image in Compose and can stack a premium badge onto any drawable.
 * Image_GameInList tries sources in order: a Firebase Storage object named by the poster hash,
 * loaded through Glide when FirebaseAuthManager reports availability; else the same hash as a
 * bundled asset; else a screenshot bitmap; else the platform icon. Every image it shows passes
 * through overlayPremiumDrawable, which adds the badge only for premium games. onFinished reports
 * whether a real image was shown, and on the Firebase path it fires later from Glide's listener
 * rather than during composition.
 */
package com.lorririo.retro

import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

import androidx.appcompat.content.res.AppCompatResources
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.leanback.graphics.BoundsRule.ValueRule
import androidx.leanback.graphics.CompositeDrawable

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.accompanist.drawablepainter.rememberDrawablePainter
import com.google.firebase.storage.FirebaseStorage
import com.lorririo.common.FirebaseAuthManager

@OptIn(ExperimentalGlideComposeApi::class)
@Composable
fun Image_GameInList(
    modifier: Modifier = Modifier,
    gameItem: GameItem,
    onFinished: ((Boolean) -> Unit)? = null
) {
    // Previews get a fixed red placeholder with a 3:2 ratio and report success without touching
    // assets, storage or Glide.
    if (LocalInspectionMode.current) {
        Spacer(modifier = modifier
            .aspectRatio(1.5f)
            .background(Color(0xFF880000)))
        onFinished?.invoke(true)
        return
    }

    val context = LocalContext.current
    val isPremium = gameItem.showIsPremium()
    // A null badge makes every later overlayPremiumDrawable call return its input unchanged.
    val premiumDrawable = if (isPremium) {
        AppCompatResources.getDrawable(context, R.drawable.premium_badge)
    } else null

    val platformDrawable = Utils_GameStuff.sGetIconDrawableFromPlatform(context, gameItem.mPlatform)
    // The badged platform icon doubles as Glide's placeholder and error image and as the final
    // fallback when no bitmap exists.
    val posterPlatformWithPremiumMaybe = overlayPremiumDrawable(platformDrawable, premiumDrawable)

    val posterHash = gameItem.posterHash
    if (posterHash != null) {
        if (FirebaseAuthManager.sIsAvailable()) {
            // This is a firebase hash
            val requestListener = object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    onFinished?.invoke(false)
                    // Returning false leaves Glide to show the error drawable set below.
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    if (resource == null || target == null) {
                        onFinished?.invoke(false)
                        return false
                    }
                    // The badge is drawn here and handed to the target directly; returning true
                    // stops Glide from replacing it with the plain resource.
                    val drawableMaybeWithPremium =
                        overlayPremiumDrawable(resource, premiumDrawable)
                    target.onResourceReady(drawableMaybeWithPremium, null)
                    onFinished?.invoke(true)
                    return true
                }
            }
            // Kept across recompositions for the same context.
            val requestManager = rememberRequestManager()
            val posterFirebase = FirebaseStorage
                .getInstance()
                .reference
                .child("RetroScreenshots/${posterHash}")
            // requestBuilderTransform ignores the builder it is given and returns a new one from
            // the remembered manager, which is what attaches the placeholder, error image and
            // listener.
            GlideImage(
                model = posterFirebase,
                contentDescription = null,
                modifier = modifier,
                requestBuilderTransform = {
                    requestManager
                        .asDrawable()
                        .placeholder(posterPlatformWithPremiumMaybe)
                        .error(posterPlatformWithPremiumMaybe)
                        .addListener(requestListener)
                        .load(posterFirebase)
                }
            )
            // Returning here means the asset and screenshot paths never run; onFinished comes from
            // the listener instead.
            return
        }
        // use closes the asset stream after decoding; a null bitmap from decodeStream falls
        // through to the screenshot path.
        val poster = context.assets.open("WrapArchive/Posters/${posterHash}").use {
            BitmapFactory.decodeStream(it)
        }
        if (poster != null) {
            val drawable = BitmapDrawable(poster)
            val drawableMaybeWithPremium = overlayPremiumDrawable(drawable, premiumDrawable)
            Image(
                modifier = modifier,
                painter = rememberDrawablePainter(
                    drawable = drawableMaybeWithPremium
                ),
                contentDescription = null
            )
            onFinished?.invoke(true)
            return
        }
    }

    // Reached when there is no poster hash or the bundled poster could not be decoded.
    val bitmap = Utils_GameStuff.sGetScreenshotBitmapFromGameItem(gameItem)
    if (bitmap == null) {
        Image(
            modifier = modifier,
            painter = rememberDrawablePainter(
                drawable = posterPlatformWithPremiumMaybe
            ),
            contentDescription = null
        )
        // The platform icon is shown, but false tells the caller no game image was found.
        onFinished?.invoke(false)
        return
    }
    val drawable = BitmapDrawable(bitmap)
    val drawableMaybeWithPremium = overlayPremiumDrawable(drawable, premiumDrawable)
    Image(
        modifier = modifier,
        painter = rememberDrawablePainter(
            drawable = drawableMaybeWithPremium
        ),
        contentDescription = null
    )
    onFinished?.invoke(true)
    return
}

fun overlayPremiumDrawable(
    drawable: Drawable,
    overlayDrawable: Drawable?,
): Drawable {
    if (overlayDrawable == null) {
        return drawable
    }
    // Insets are fractions of the composite's bounds, so in a square bound the poster keeps its
    // own ratio, centred: a 300x200 poster gives top 1/6 and bottom 5/6 across the full width,
    // while a 200x300 poster gives left 1/6 and right 5/6.
    val posterWidth = drawable.intrinsicWidth.toFloat()
    val posterHeight = drawable.intrinsicHeight.toFloat()
    // top lives outside the first apply so the badge layer can start at the poster's top edge.
    var top = 0f
    val layerDrawable = CompositeDrawable().apply {
        this.addChildDrawable(drawable)
        var left = 0f
        var right = 1f
        var bottom = 1f
        val posterLayer = this.getChildAt(0)
        if (posterWidth > posterHeight) {
            val w = (posterWidth - posterHeight)/2 / posterWidth
            top = w
            bottom = 1f - w
        } else {
            val h = (posterHeight - posterWidth)/2 / posterHeight
            left = h
            right = 1f - h
        }
        posterLayer.boundsRule.let {
            it.left = ValueRule.inheritFromParent(left)
            it.right = ValueRule.inheritFromParent(right)
            it.top = ValueRule.inheritFromParent(top)
            it.bottom = ValueRule.inheritFromParent(bottom)
        }
        // Applies the new rules against the composite's current bounds.
        posterLayer.recomputeBounds()
    }
    layerDrawable.apply {
        this.addChildDrawable(overlayDrawable)
        val nextLayer = getChildAt(1)
        val pW = overlayDrawable.intrinsicWidth.toFloat()
        val pH = overlayDrawable.intrinsicHeight.toFloat()
        val rW = pW / (1 - 0.25f)
        // Badge spans the left three quarters, starting at the poster's top edge
        nextLayer.boundsRule.let {
            it.left = ValueRule.inheritFromParent(0f)
            it.right = ValueRule.inheritFromParent(0.75f)
            it.top = ValueRule.inheritFromParent(top)
            // This simplifies to top + pH / rW, a height of 0.75 * pH / pW, which keeps the
            // badge's ratio over its 0.75-wide span; a 100x50 badge with top 1/6 gets height 0.375
            // and a bottom of about 0.54.
            it.bottom = ValueRule.inheritFromParent(1f - (rW - pH - top * rW) / rW)
        }
        nextLayer.recomputeBounds()
    }
    return layerDrawable
}

@Composable
private fun rememberRequestManager(): RequestManager {
    val context = LocalContext.current
    // Keyed on context so Glide.with runs once per context instead of on every recomposition.
    return remember(context) {
        Glide.with(context)
    }
}

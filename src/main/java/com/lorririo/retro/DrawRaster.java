/*
 * Turns an emulator frame into a Bitmap, a screenshot, an aspect ratio or a scaled drawing on a
 * canvas. The frame comes as an Object[] whose slot 0 is either a Bitmap or a ByteBuffer of
 * ARGB_8888 pixels, with width and height in slots 1 and 2. Optional slot 3 holds a rotation code
 * (1 turns +90 degrees, 2 turns -90) and slot 4 a float resampling scale, defaulting to 0 and 1. A
 * scale above 1 stretches width, a scale below 1 stretches height by its inverse, and rotation
 * then swaps the output axes.
 */
package com.lorririo.retro;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import java.nio.ByteBuffer;

public class DrawRaster
{
	private static final String TAG = "DrawRaster";

	// // // // // // // // // //
	// // // // // // // // // //
	//                         //
	// Bitmap                  //
	//                         //
	// // // // // // // // // //
	// // // // // // // // // //

	public static Bitmap sAsBitmap( Object[] iProps )
	{
		// A Bitmap frame is returned unchanged, while a buffer frame gets a newly allocated bitmap
		// on every call, so the buffer must hold at least width*height*4 bytes from its current
		// position.
		Object frame = iProps[0];
		if( frame instanceof Bitmap )
		{
			return (Bitmap) frame;
		}
		else
		{
			int width = (int) iProps[1];
			int height = (int) iProps[2];
			Bitmap bm = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888 );
			ByteBuffer frameBuffer = (ByteBuffer) frame;
			bm.copyPixelsFromBuffer( frameBuffer );
			// copyPixelsFromBuffer advances the buffer position, and rewinding it lets a later
			// call read the same pixels again.
			frameBuffer.position( 0 );
			return bm;
		}
	}

	public static Bitmap sAsBitmapForScreenshot( Object[] iProps )
	{
		Bitmap original = sAsBitmap( iProps );

		// A slot of any other type, or an array too short to have it, falls back to the default.
		int rotate = ((iProps.length > 3) && (iProps[3] instanceof Integer)) ? (Integer)iProps[3] : 0;
		float scale = ((iProps.length > 4) && (iProps[4] instanceof Float  )) ? (Float  )iProps[4] : 1f;

		// Here nothing is resampled, so a Bitmap frame is handed back as the caller's own object,
		// not a copy.
		if( (rotate == 0) && (scale == 1f) )
			return original;

		int fullWidth = original.getWidth(); int width = fullWidth;
		int fullHeight = original.getHeight(); int height = fullHeight;
		final Matrix iMatrix = new Matrix();

		// Apply resampling scale factor.
		if( scale > 1f )
		{
			// For a 160x192 frame, scale 2 gives width 320 with x doubled, and scale 0.5 gives
			// height 384 with y doubled.
			width = (int)(fullWidth * scale);
			iMatrix.postScale( scale, 1, 0, 0 );
		}
		else if( scale < 1f )
		{
			height = (int)(fullHeight / scale);
			iMatrix.postScale( 1f, 1f / scale, 0, 0 );
		}

		// Rotate the source as is.
		if( rotate == 1 )
		{
			// Rotating +90 about the origin moves x into [-height, 0], and the translate brings it
			// back to [0, height]; the -90 case shifts y by width in the same way.
			iMatrix.postRotate( 90 );
			iMatrix.postTranslate( height, 0 );
		}
		if( rotate == 2 )
		{
			iMatrix.postRotate( -90 );
			iMatrix.postTranslate( 0, width );
		}
		// Rotated outputs swap width and height so the turned image fits exactly.
		Bitmap output = Bitmap.createBitmap( (rotate == 0) ? width : height,
											 (rotate == 0) ? height : width,
											 Bitmap.Config.ARGB_8888 );
		final Canvas iCanvas = new Canvas( output );
		iCanvas.drawBitmap( original, iMatrix, null );

		return output;
	}

	public static float sAspectRatio( Object[] iProps )
	{
		// Repeats the size rules without building a bitmap: 160x192 at scale 2 gives 320/192,
		// about 1.67, or 0.6 when rotated.
		float width = (int) iProps[1];
		float height = (int) iProps[2];
		int rotate = ((iProps.length > 3) && (iProps[3] instanceof Integer)) ? (Integer)iProps[3] : 0;
		float scale = ((iProps.length > 4) && (iProps[4] instanceof Float  )) ? (Float  )iProps[4] : 1f;

		if( scale > 1f )
		{
			width *= scale;
		}
		else if( scale < 1f )
		{
			height /= scale;
		}

		return (rotate != 0) ? height / width : width / height;
	}

	public static void sDraw( Canvas iCanvas, Rect iBounds, Object[] iProps )
	{
		Bitmap bitmap = sAsBitmap( iProps );

		int rotate = ((iProps.length > 3) && (iProps[3] instanceof Integer)) ? (Integer)iProps[3] : 0;
		float scale = ((iProps.length > 4) && (iProps[4] instanceof Float  )) ? (Float  )iProps[4] : 1f;

		spDrawInto( iCanvas, iBounds, bitmap, rotate, scale );
	}

	private static void spDrawInto( Canvas iCanvas, Rect iBounds, Bitmap iBitmap, final int iRotate, float iScale )
	{
		// A null canvas is logged and nothing is drawn.
		if( iCanvas == null )
		{
			Log.e( TAG, "iCanvas == null" );
			return;
		}

		int widthA = iBitmap.getWidth(), widthB = widthA;
		int heightA = iBitmap.getHeight(), heightB = heightA;

		// Apply resampling scale factor.
		final Matrix iMatrix = new Matrix();
		{
			if( iScale > 1f )
			{
				widthB = (int)(widthA * iScale);
				iMatrix.postScale( iScale, 1, 0, 0 );
			}
			else if( iScale < 1f )
			{
				heightB = (int)(heightA / iScale);
				iMatrix.postScale( 1f, 1f / iScale, 0, 0 );
			}
		}

		final float iwidth = iBounds.width();
		final float iheight = iBounds.height();
		// The post-rotation size that the bounds must hold.
		final float width = (iRotate == 0) ? widthB : heightB;
		final float height = (iRotate == 0) ? heightB : widthB;

		// Rotate the source as is.
		if( iRotate == 1 )
		{
			iMatrix.postRotate( 90 );
			iMatrix.postTranslate( heightB, 0 );
		}
		if( iRotate == 2 )
		{
			iMatrix.postRotate( -90 );
			iMatrix.postTranslate( 0, widthB );
		}

		// Width is the key.  Only fall back on height if we won't fit.
		float scaleFactor = iwidth / width;
		// Bounds 1080x1920 with content 320x192 give 3.375, and 648 fits, while bounds 1080x500
		// fall back to 500/192, about 2.6.
		if( scaleFactor * height > iheight )
			scaleFactor = iheight / height;

		// Apply a scale.
		iMatrix.postScale( scaleFactor, scaleFactor, 0, 0 );
		// Apply a horizontal offset to center horizontally.
		float xoffset = (iwidth - width * scaleFactor) / 2;
		// Only x is centred, so the image stays at the top, and iBounds supplies size only because
		// its left and top are never added.
		iMatrix.postTranslate( xoffset, 0 );

		Paint iPaint = new Paint();
		// With anti-aliasing and filtering off, pixels stay hard-edged at non-integer scales.
		iPaint.setAntiAlias( false );
		iPaint.setFilterBitmap( false );

		iCanvas.drawBitmap( iBitmap, iMatrix, iPaint );
	}
}

/*
 * Renders a vector display list, either fitted to on-screen bounds or into a black 720-pixel-wide
 * screenshot. The float array starts with a bounding box (minX, minY, maxX, maxY), followed by
 * triples of x, y and intensity. spDraw strokes segments between consecutive points, optionally
 * first laying wider, dimmer passes for a glow. spDrawOneBrightness maps each intensity through
 * one of two 128-entry colour tables that are built once when the class loads.
 */
package com.lorririo.retro;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

public class DrawVectors
{
	private static final String TAG = "DrawVectors";
	/**
	 * spDraw picks this table or the gray one on each call, depending on iUseRGB.
	 */
	private static final int[] spColors_Multi = spMakeColors_Multi();
	private static final int[] spColors_Gray = spMakeColors_Gray();

	// // // // // // // // // //
	// // // // // // // // // //
	//                         //
	// Vector                  //
	//                         //
	// // // // // // // // // //
	// // // // // // // // // //

	public static Bitmap sAsBitmapForScreenshot( float[] iVectors, float iStrokeWidth, boolean iUseRGB, boolean iGlow )
	{
		// A box spanning 1024x768 gives a scale of about 0.703 and a 720x540 bitmap, whose strokes
		// are also drawn half as thick again.
		float width = 720;
		float minX = iVectors[0], minY = iVectors[1], maxX = iVectors[2], maxY = iVectors[3];
		float scale = width / (maxX - minX);
		Bitmap bm = Bitmap.createBitmap( (int)width, (int)(((maxY - minY) * scale)), Bitmap.Config.ARGB_8888 );
		Canvas iCanvas = new Canvas( bm );
		// The bitmap is filled opaque black first, because strokes use SRC mode and only cover
		// their own pixels.
		iCanvas.drawARGB( 0xff, 0, 0, 0 );

		Matrix iMatrix = new Matrix();
		iMatrix.postTranslate( -minX, -minY );
		iMatrix.postScale( scale, scale );
		iCanvas.setMatrix( iMatrix );

		// iStartAt 4 skips the bounding box.
		spDraw( iCanvas, iVectors, 4, iStrokeWidth * 3f / 2f, iUseRGB, iGlow );
		return bm;
	}

	public static float sAspectRatio( float[] iVector )
	{
		float minX = iVector[0], minY = iVector[1], maxX = iVector[2], maxY = iVector[3];
		float xWidth = maxX - minX, xHeight = maxY - minY;
		return xWidth / xHeight;
	}

	public static void sDraw( Canvas iCanvas, Rect iBounds, int iBackColor, float[] iVectors, float iStrokeWidth, boolean iUseRGB, boolean iGlow )
	{
		float minX = iVectors[0], minY = iVectors[1], maxX = iVectors[2], maxY = iVectors[3];
		float xWidth = maxX - minX, xHeight = maxY - minY;
		float iwidth = iBounds.width();
		float iheight = iBounds.height();

		// scaleFactor is content units per pixel, and the larger ratio wins so the whole box fits:
		// box 1024x768 in 1080x1920 keeps 1024/1080, because 0.948*1920 exceeds 768.
		float scaleFactor = xWidth / iwidth;
		if( scaleFactor * iheight < xHeight )
			scaleFactor = xHeight / iheight;
		float oWidth = iwidth * scaleFactor;

		Matrix iMatrix = new Matrix();
		// oWidth is the bounds width in content units, and shifting by half the surplus centres
		// the box horizontally.
		iMatrix.postTranslate( -minX + (oWidth - xWidth) / 2, -minY );
		iMatrix.postScale( 1f / scaleFactor, 1f / scaleFactor );
		// concat, not setMatrix, so the caller's canvas transform still applies beneath this one.
		iCanvas.concat( iMatrix );

		Paint iPaint = new Paint();
		iPaint.setColor( iBackColor );
		// Only the box gets the background, and the clip keeps wide glow strokes from spilling
		// outside it.
		iCanvas.drawRect( minX, minY, maxX, maxY, iPaint );
		iCanvas.clipRect( minX, minY, maxX, maxY );

		spDraw( iCanvas, iVectors, 4, iStrokeWidth, iUseRGB, iGlow );
	}

	private static void spDraw( Canvas iCanvas, float[] iVectors, int iStartAt, float iStrokeWidth, boolean iUseRGB, boolean iGlow )
	{
		Paint iPaint = new Paint();
		iPaint.setAntiAlias( true );
		// SRC mode makes each stroke replace the pixels under it, so the narrow bright core
		// overwrites the wide dim glow where they overlap.
		iPaint.setXfermode( new PorterDuffXfermode( PorterDuff.Mode.SRC ) );

		int[] iColorizationIndex = iUseRGB ? spColors_Multi : spColors_Gray;

		// Glow passes run from widest and dimmest to narrowest; only the fourth one also draws
		// dots, with radius twice the stroke.
		if( iGlow )
		{
			iPaint.setStrokeCap( Paint.Cap.ROUND );
			spDrawOneBrightness( iCanvas, iPaint, iVectors, iStartAt, iStrokeWidth * 10, 0.046875f, 0, 0, iColorizationIndex );
			spDrawOneBrightness( iCanvas, iPaint, iVectors, iStartAt, iStrokeWidth *  8, 0.078125f, 0, 0, iColorizationIndex );
			spDrawOneBrightness( iCanvas, iPaint, iVectors, iStartAt, iStrokeWidth *  5, 0.109375f, 0, 0, iColorizationIndex );
			spDrawOneBrightness( iCanvas, iPaint, iVectors, iStartAt, iStrokeWidth *  3, 0.390625f, iStrokeWidth * 2, 0.390625f, iColorizationIndex );
		}

		iPaint.setStrokeCap( Paint.Cap.BUTT );
		// The full-brightness core pass always runs last, with butt caps and dots of radius 1.2
		// times the stroke.
		spDrawOneBrightness( iCanvas, iPaint, iVectors, iStartAt, iStrokeWidth, 1, iStrokeWidth * 1.2f, 1, iColorizationIndex );
	}

	private static void spDrawOneBrightness( Canvas iCanvas, Paint iPaint, float[] iVectors, int iStartAt, float iStrokeWidth, float iBrightness, float iDotRadius, float iDotBrightness, int[] iColorizationIndex )
	{
		// At least one x,y pair is needed to seed the previous point.
		if( iVectors.length < iStartAt + 2 )
			return;

		iPaint.setStrokeWidth( iStrokeWidth );

		float prevX, prevX2, prevY, prevY2;
		int prevColor = 0;
		float lastDrawnX = 0, lastDrawnY = 0;
		boolean prevPrevArtificialDot = false;
		boolean prevArtificialDot = false;

		// Use the first point as the starting "previous" point, then continue after it.
		int startAt = iStartAt;
		prevX = prevX2 = iVectors[ startAt ];
		prevY = prevY2 = iVectors[ startAt + 1 ];
		// Skipping three values also skips the first point's intensity, which is never used.
		startAt += 3;

		int off = startAt;
		while( off < iVectors.length )
		{
			float x = iVectors[ off++ ];
			float y = iVectors[ off++ ];

			// The float is truncated before halving, so 255 gives 127 and 3.9 gives 1; negative
			// values are mirrored, as with -100 giving 50, and anything below -127 after halving
			// becomes 127.
			int color = (int)iVectors[ off++ ] / 2;
			if( color < -127 )
				color = 127;
			else if( color < 0 )
				color = -color;

			boolean artificialDot = false;
			// Only a point at exactly (150, 200) is flagged.
			if( ( x == 150f ) && ( y == 200f ) )
				artificialDot = true;

			// A repeated point draws nothing but still moves the history below.
			if( (x == prevX) && (y == prevY) )
			{
				// Don't resend the same point.
			}
			else if( prevPrevArtificialDot && !prevArtificialDot && artificialDot )
			{
				// Reached when the flags of the last three points ran flagged, unflagged, flagged;
				// a dot is drawn at the previous point with fixed table index 95, and only in
				// passes that have a dot radius.
				if( iDotRadius > 0 )
				{
					spSetPaint( iPaint, iDotBrightness, iColorizationIndex, 95 );
					iCanvas.drawCircle( prevX, prevY, iDotRadius, iPaint );
				}
			}
			else if( color != 0 )
			{
				// Recording the line end stops the dot branch below from drawing over it.
				spSetPaint( iPaint, iBrightness, iColorizationIndex, color );
				iCanvas.drawLine( prevX, prevY, x, y, iPaint );
				lastDrawnX = x;
				lastDrawnY = y;
			}
			else if( (prevColor != 0) && (prevX == prevX2) && (prevY == prevY2) && ((prevX != lastDrawnX) || (prevY != lastDrawnY)) && (iDotRadius > 0) )
			{
				// A bright point repeated in place and then followed by a dark move gets a dot,
				// unless a line already ended there.
				spSetPaint( iPaint, iDotBrightness, iColorizationIndex, prevColor );
				iCanvas.drawCircle( prevX, prevY, iDotRadius, iPaint );
			}

			// The history shifts even after a skipped repeat, which is what lets prevX2 equal
			// prevX in the dot test.
			prevColor = color;
			prevY2 = prevY;
			prevY = y;
			prevX2 = prevX;
			prevPrevArtificialDot = prevArtificialDot;
			prevX = x;
			prevArtificialDot = artificialDot;
		}
	}

	private static int[] spMakeColors_Gray()
	{
		int[] colors = new int[ 128 ];
		for( int ix = 0; ix < 128; ix++ )
		{
			// Shift one more bit of the original to expand from 7-bit to 8-bit colors.
			int c = ix << 1;
			// Add that extra bit back on.
			c |= ix >> 6;
			// For example, index 127 gives 254|1 = 255 and index 64 gives 128|1 = 129, so the
			// table spans full black to full white.
			colors[ ix ] = 0xff000000 | (c << 16) | (c << 8) | c;
		}
		return colors;
	}

	private static int[] spMakeColors_Multi()
	{
		int[] colors = new int[ 128 ];
		for( int ix = 0; ix < 128; ix++ )
		{
			int color;

			if( ix >= 115 )		// purple
				color = 0xffFF00FF;
			else if( ix >= 94 )	// white
				color = 0xffFFFFFF;
			else if( ix >= 73 )	// cyan
				color = 0xff00FFFF;
			else if( ix >= 52 )	// green
				color = 0xff00FF00;
			else if( ix >= 31 )	// yellow
				color = 0xffFFFF00;
			else if( ix >= 10 )	// red
				color = 0xffFF0000;
			else color = 0xff0000FF;	// blue

			// Each band is a pure hue at full value, so how dim a line looks comes only from the
			// pass's brightness.
			colors[ ix ] = color;
		}
		return colors;
	}

	private static void spSetPaint( Paint iPaint, float iBrightness, int[] iColorizationIndex, int iColor )
	{
		// Alpha is always opaque and each channel is scaled by the brightness: white at 0.390625
		// becomes 99 in each channel.
		int c = iColorizationIndex[ iColor ];
		int alpha = 0xff;
		int red   = (int)( iBrightness * ((c & 0x00ff0000) >> 16) );
		int green = (int)( iBrightness * ((c & 0x0000ff00) >>  8) );
		int blue  = (int)( iBrightness * ((c & 0x000000ff)) );

		iPaint.setARGB( alpha, red, green, blue );
	}
}

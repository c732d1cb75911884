/*
 * Converts a name to an EControlCode, giving null for null or unknown names.
 */
package com.lorririo.retro;

public final class EControlCodeKt
{
	public static final EControlCode EControlCodeQ( String iValue )
	{
		try
		{
			return (iValue == null) ? null : EControlCode.valueOf( iValue );
		}
		catch( Exception e )
		{
			return null;
		}
	}
}

/*
 * Holds shared property-name strings; each value equals its constant's name without the kName_
 * prefix.
 */
package com.lorririo.retro;

public class PropertyNames
{
	public static final String kName_Released		= "Released";
	public static final String kName_Updated		= "Updated";
	public static final String kName_AllAges		= "AllAges";
	public static final String kName_Hidden 		= "Hidden";

	public static final String kName_Requirements	= "Requirements";

	public static final String kName_GoogleFiles	= "GoogleFiles";

	public static final String kName_Sideloads	= "Sideloads";

	public static final String kName_ArgonDigestHex 	= "ArgonDigestHex";
}

/*
 * Six int constants cover every value from 0x7F080000 to 0x7F080005 once; as compile-time
 * constants they are copied into the code that uses them.
 */
package com.solsatra.android.GAND.GloftGRFS;

public final class ImageIds {

	public static final int imgId7F080004			= 0x7F080004;
	public static final int imgId7F080005			= 0x7F080005;
	public static final int imgId7F080000			= 0x7F080000;
	public static final int imgId7F080001			= 0x7F080001;
	public static final int imgId7F080002			= 0x7F080002;
	public static final int imgId7F080003			= 0x7F080003;
	
}

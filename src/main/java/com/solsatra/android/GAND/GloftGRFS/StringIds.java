/*
 * Declares 85 int constants that together cover every value from 0x7F050000 to 0x7F050054 exactly
 * once, listed out of numeric order in three groups separated by blank lines. Each name is only
 * its own value written in hex, so a name tells nothing beyond the number. Every field is static
 * final with a literal initializer, so the compiler copies each value into the classes that read
 * it, and changing a value here has no effect on those classes until they are recompiled too.
 */
package com.solsatra.android.GAND.GloftGRFS;

public final class StringIds {

	/**
	 * The first group's 26 constants fall between 0x7F05001B and 0x7F050040, except 0x7F05000B at
	 * its end.
	 */
	public static final int strId7F05001C			= 0x7F05001C;
	public static final int strId7F05001B			= 0x7F05001B;
	public static final int strId7F050040			= 0x7F050040;
	public static final int strId7F050030			= 0x7F050030;
	public static final int strId7F050031			= 0x7F050031;
	public static final int strId7F05001E			= 0x7F05001E;
	public static final int strId7F05002E			= 0x7F05002E;
	public static final int strId7F05002F			= 0x7F05002F;
	public static final int strId7F05003C			= 0x7F05003C;
	public static final int strId7F050033			= 0x7F050033;
	public static final int strId7F050024			= 0x7F050024;
	public static final int strId7F050025			= 0x7F050025;
	public static final int strId7F050023			= 0x7F050023;
	public static final int strId7F05002C			= 0x7F05002C;
	public static final int strId7F05002A			= 0x7F05002A;
	public static final int strId7F05002B			= 0x7F05002B;
	public static final int strId7F050034			= 0x7F050034;
	public static final int strId7F050032			= 0x7F050032;
	public static final int strId7F05002D			= 0x7F05002D;
	public static final int strId7F050027			= 0x7F050027;
	public static final int strId7F050028			= 0x7F050028;
	public static final int strId7F050029			= 0x7F050029;
	public static final int strId7F05003B			= 0x7F05003B;
	public static final int strId7F05001D			= 0x7F05001D;
	public static final int strId7F05001F			= 0x7F05001F;
	public static final int strId7F05000B			= 0x7F05000B;
	
	/**
	 * The second group has 33 constants spread from 0x7F050001 up to the top of the range,
	 * 0x7F050054.
	 */
	public static final int strId7F050006			= 0x7F050006;
	public static final int strId7F050001			= 0x7F050001;
	public static final int strId7F050008			= 0x7F050008;
	public static final int strId7F050042			= 0x7F050042;
	public static final int strId7F050041			= 0x7F050041;
	public static final int strId7F050004			= 0x7F050004;
	public static final int strId7F050018			= 0x7F050018;
	public static final int strId7F050016			= 0x7F050016;
	public static final int strId7F050015			= 0x7F050015;
	public static final int strId7F050021			= 0x7F050021;
	public static final int strId7F050022			= 0x7F050022;
	public static final int strId7F050019			= 0x7F050019;
	public static final int strId7F05001A			= 0x7F05001A;
	public static final int strId7F050037			= 0x7F050037;
	public static final int strId7F050014			= 0x7F050014;
	public static final int strId7F050038			= 0x7F050038;
	public static final int strId7F050036			= 0x7F050036;
	public static final int strId7F050035			= 0x7F050035;
	public static final int strId7F050047			= 0x7F050047;
	public static final int strId7F050048			= 0x7F050048;
	public static final int strId7F050049			= 0x7F050049;
	public static final int strId7F050046			= 0x7F050046;
	public static final int strId7F05000D			= 0x7F05000D;
	public static final int strId7F05000E			= 0x7F05000E;
	public static final int strId7F05000C			= 0x7F05000C;
	public static final int strId7F05003E			= 0x7F05003E;
	public static final int strId7F05003F			= 0x7F05003F;
	public static final int strId7F05003D			= 0x7F05003D;
	public static final int strId7F050020			= 0x7F050020;
	public static final int strId7F050026			= 0x7F050026;
	public static final int strId7F050017			= 0x7F050017;
	public static final int strId7F050053			= 0x7F050053;
	public static final int strId7F050054			= 0x7F050054;
	
	/**
	 * The third group's 26 constants run from 0x7F050000 to 0x7F050052; two names given the same
	 * value could not be told apart wherever only the int is passed.
	 */
	public static final int strId7F050043			= 0x7F050043;
	public static final int strId7F050011			= 0x7F050011;
	public static final int strId7F050012			= 0x7F050012;
	public static final int strId7F050052			= 0x7F050052;
	public static final int strId7F050051			= 0x7F050051;
	public static final int strId7F05004C			= 0x7F05004C;
	public static final int strId7F05004A			= 0x7F05004A;
	public static final int strId7F05004B			= 0x7F05004B;
	public static final int strId7F05004D			= 0x7F05004D;
	public static final int strId7F05004F			= 0x7F05004F;
	public static final int strId7F050050			= 0x7F050050;
	public static final int strId7F05004E			= 0x7F05004E;
	public static final int strId7F05000F			= 0x7F05000F;
	public static final int strId7F050013			= 0x7F050013;
	public static final int strId7F050010			= 0x7F050010;
	public static final int strId7F050039			= 0x7F050039;
	public static final int strId7F050044			= 0x7F050044;
	public static final int strId7F050045			= 0x7F050045;
	public static final int strId7F05003A			= 0x7F05003A;
	public static final int strId7F050002			= 0x7F050002;
	public static final int strId7F050007			= 0x7F050007;
	public static final int strId7F050003			= 0x7F050003;
	public static final int strId7F05000A			= 0x7F05000A;
	public static final int strId7F050009			= 0x7F050009;
	public static final int strId7F050000			= 0x7F050000;
	public static final int strId7F050005			= 0x7F050005;
}
